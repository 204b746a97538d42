/*
 * Builds authenticated HTTPS POST requests to the pmp server for the OneStore v2 flow and passes
 * them to PPNetwork, which reports the parsed JsonResult body to the caller's PPCallback.
 * requestIapPayload asks for a payment record for one in-app product before a purchase.
 * requestVerify later sends the store's purchase records back so their receipts can be checked.
 * The class holds no state and cannot be instantiated, so the two calls are independent static
 * helpers.
 */
package com.brareno.purchase.onestore16.api;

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
import com.brareno.purchase.onestore16.model.OnePurchaseVerify;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pmp API
 */
public class PPPurchaseOnestoreApi {

    private PPPurchaseOnestoreApi() {
        // DO NOTHING
    }

    /**
     * pmp에 결제 정보 요청을 한다.
     */
    public static void requestIapPayload(String productId, String user_payload, PPCallback<IAPRequest> listener) {
        PPRequest request = new PPRequestAuth<IAPRequest>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/sid/{storeInAppId}/payload", new TypeToken<JsonResult<IAPRequest>>() {
        }.getType());
        request.addParam("storeInAppId", productId);
        // The transaction id is generated here for each call rather than supplied by the caller.
        request.addParam("tid", PPPurchaseUtil.generateTransactionId());
        request.addParam("userPayload", user_payload);
        PPNetwork.requestCallback(request, listener);
    }

    /**
     * pmp에 영수증을 Verify한다.
     */
    public static void requestVerify(String one_app_id, List<OnePurchaseVerify> payload, PPCallback<List<IAPResult>> listener) {
        PPRequest request = new PPRequestAuth<List<IAPResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/verify", new TypeToken<JsonResult<List<IAPResult>>>() {
        }.getType());
        request.addParam("onestore_app_id", one_app_id);

        JSONArray jsonArray = new JSONArray();
        // Each verify entry becomes one JSON object, and the whole array is sent as the single
        // string parameter signed_data.
        for (OnePurchaseVerify onePurchaseVerify : payload) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pay_id", onePurchaseVerify.getPayId());
                jsonObject.put("pay_dt", onePurchaseVerify.getPayDt());
                jsonObject.put("inapp_id", onePurchaseVerify.getInappId());
                // Only CONSUMABLE maps to "inapp"; every other use type is sent as "subs".
                jsonObject.put("product_type", onePurchaseVerify.getUseType() == PPProductType.CONSUMABLE ? "inapp" : "subs");
                // tx_id and receipt are optional keys: a null or empty value leaves the key out
                // instead of sending it blank.
                if (!TextUtils.isEmpty(onePurchaseVerify.getTxId())) {
                    jsonObject.put("tx_id", onePurchaseVerify.getTxId());
                }
                if (!TextUtils.isEmpty(onePurchaseVerify.getReceipt())) {
                    jsonObject.put("receipt", onePurchaseVerify.getReceipt());
                }
                jsonArray.put(jsonObject);

            } catch (JSONException e) {
                // A failing put skips only this entry, because the object is added to the array as
                // the last step of the try; the other entries are still sent.
                e.printStackTrace();
            }
        }
        request.addParam("signed_data", jsonArray.toString());
        PPNetwork.requestCallback(request, listener);
    }

}
