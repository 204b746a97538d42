/*
 * Builds authenticated HTTPS POST requests for the Google Play payment endpoints under /market/v3
 * and sends them through PPNetwork. Each method builds its path string once and uses it both for
 * the request and for the PPElapseTimeCallback that wraps the caller's listener.
 * requestIapPayloadV3 obtains an IAPRequest before billing starts. requestVerifyV3 submits the
 * store's signed purchase data, and requestFinishV3 closes a payment by its id.
 */
package com.brareno.purchase.google.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPElapseTimeCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

/**
 * Google Open API
 */
public class PPPurchaseGoogleApi {
    /**
     * Not instantiable, so every request goes through the static methods.
     */
    private PPPurchaseGoogleApi() {}

    /**
     * Retrieve order number.
     * This order number and user payload will be passed to Google Play Billing.
     *
     * @param storeInAppId internal identifier of product for payment
     */
    public static void requestIapPayloadV3(String storeInAppId, String userPayload, final PPCallback<IAPRequest> listener) {
        String path = "/market/v3/sid/{storeInAppId}/payload";
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, path, new TypeToken<JsonResult<IAPRequest>>(){}.getType());
        request.addParam("storeInAppId", storeInAppId);
        // A new transaction id is generated for each call and sent with the caller-defined
        // userPayload.
        request.addParam("tid", PPPurchaseUtil.generateTransactionId());
        request.addParam("userPayload", userPayload);

        PPNetwork.requestCallback(request, new PPElapseTimeCallback<>(listener, path));
    }

    /**
     * Verify payment
     *
     * @param signedData signed data
     */
    public static void requestVerifyV3(String signedData, final PPCallback<List<IAPResult>> listener) {
        String path = "/market/v3/verify";
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, path, new TypeToken<JsonResult<List<IAPResult>>>(){}.getType());
        // The verify call pairs the signed data with this app's id from PPApp.
        request.addParam("appId", PPApp.getAppId());
        request.addParam("signedData", signedData);

        PPNetwork.requestCallback(request, new PPElapseTimeCallback<>(listener, path));
    }

    /**
     * Finish payment sequence
     *
     * @param payId payment sequence number
     */
    public static void requestFinishV3(String payId, final PPCallback<Boolean> listener) {
        String path = "/market/v3/finish";
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, path, new TypeToken<JsonResult<Boolean>>(){}.getType());
        // The payment id is sent under the snake_case key pay_id.
        request.addParam("pay_id", payId);

        PPNetwork.requestCallback(request, new PPElapseTimeCallback<>(listener, path));
    }

}
