/*
 * Builds two authenticated HTTPS POST requests for the store purchase flow and hands each one to
 * PPNetwork together with the caller's callback. requestIapPayload asks the server for an
 * IAPRequest for one store item, sending the item id, a transaction id and the user payload.
 * requestVerify sends completed purchases as one JSON array string and expects a list of IAPResult
 * back. Its input entries are OnePurchaseVerify objects, which are built from an IAPRequest.
 */
package com.brareno.purchase.onestore.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.onestore.model.OnePurchaseVerify;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPurchaseOnestoreApi {

    /**
     * Private constructor: the class only holds static request methods and is never instantiated.
     */
    private PPPurchaseOnestoreApi() {
    }

    public static void requestIapPayload(String storeInAppId, String userPayload, PPCallback<IAPRequest> callback) {
        // The path keeps a {storeInAppId} placeholder, and a param of the same name is added
        // below. The TypeToken tells the response parser to read a JsonResult that wraps one
        // IAPRequest.
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/sid/{storeInAppId}/payload", new TypeToken<JsonResult<IAPRequest>>() {
        }.getType());
        request.addParam("storeInAppId", storeInAppId);
        // The tid comes from PPPurchaseUtil on every call, not from the caller.
        request.addParam("tid", PPPurchaseUtil.generateTransactionId());
        request.addParam("userPayload", userPayload);
        PPNetwork.requestCallback(request, callback);
    }

    public static void requestVerify(String onestoreAppId, List<OnePurchaseVerify> verifyList, PPCallback<List<IAPResult>> callback) {
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/verify",
                new TypeToken<JsonResult<List<IAPResult>>>() {
                }.getType());
        request.addParam("onestore_app_id", onestoreAppId);

        // Each verify entry becomes one JSON object, and the whole array goes out as a single
        // string param rather than as separate params.
        JSONArray signedDataList = new JSONArray();
        for (OnePurchaseVerify verify : verifyList) {
            try {
                JSONObject signedData = new JSONObject();
                signedData.put("pay_id", verify.getPayId());
                signedData.put("pay_dt", verify.getPayDt());
                signedData.put("inapp_id", verify.getInappId());
                // Only CONSUMABLE maps to "inapp". Every other type, including a null use type, is
                // sent as "subs".
                signedData.put("product_type", (verify.getUseType() == PPProductType.CONSUMABLE) ? "inapp" : "subs");
                // tx_id and receipt are left out when null or empty, so an entry that never had
                // setPurchaseReceipt called still goes out with the four base fields.
                if (!TextUtils.isEmpty(verify.getTxId()))
                    signedData.put("tx_id", verify.getTxId());
                if (!TextUtils.isEmpty(verify.getReceipt()))
                    signedData.put("receipt", verify.getReceipt());
                signedDataList.put(signedData);
            } catch (JSONException e) {
                // A JSONException drops only that entry and the loop continues. An empty list
                // sends "[]".
                e.printStackTrace();
            }
        }
        request.addParam("signed_data", signedDataList.toString());
        PPNetwork.requestCallback(request, callback);
    }
}
