/*
 * Builds authenticated HTTPS POST requests for the Galaxy Store payment endpoints and passes them
 * to PPNetwork with the caller's callback, which receives the JSON result parsed to the TypeToken
 * type. requestIapPayload fetches an IAPRequest for one store item before billing starts.
 * requestVerify sends the purchase IDs of completed store purchases so the server can check them.
 */
package com.brareno.purchase.galaxystore.api;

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
import com.brareno.purchase.galaxystore.model.GalaxyItem;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

public class PPPurchaseGalaxyStoreApi {
    /**
     * Private constructor, so the class only offers static request methods.
     */
    private PPPurchaseGalaxyStoreApi() {}

    /**
     * Retrieve order number.
     * This order number will be passed to In-App Billing.
     * <p/>
     *
     * @param storeInAppId
     * @param listener
     */
    public static void requestIapPayload(String storeInAppId, final PPCallback<IAPRequest> listener) {
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/pay/galaxy" + "/sid/{inappId}/payload",
                new TypeToken<JsonResult<IAPRequest>>() {}.getType());
        request.addParam("inappId", storeInAppId);
        // Each payload request carries a new transaction id from PPPurchaseUtil.
        request.addParam("tid", PPPurchaseUtil.generateTransactionId());

        PPNetwork.requestCallback(request, listener);
    }

    /**
     * Verify payment
     *
     * @param galaxyItemList purchase item list
     * @param listener
     */
    public static void requestVerify(List<GalaxyItem> galaxyItemList, final PPCallback<List<IAPResult>> listener) {
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/pay/galaxy" + "/verify",
                new TypeToken<JsonResult<List<IAPResult>>>() {}.getType());

        // Each purchase ID is followed by a comma, so items a and b give "a,b,".
        StringBuilder purchaseIds = new StringBuilder();
        for (GalaxyItem item : galaxyItemList) {
            purchaseIds.append(item.getPurchaseId()).append(",");
        }

        // Dropping the last character removes the trailing comma, so "a,b," is sent as "a,b". The
        // list must hold at least one item, because an empty builder makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        request.addParam("purchaseIDs", purchaseIds.substring(0, purchaseIds.length() - 1));

        PPNetwork.requestCallback(request, listener);
    }

}
