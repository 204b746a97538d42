/*
 * Implements both lookups asynchronously and reports through the caller's PPCallback. The country
 * comes from an HTTPS GET to the app server via PPNetwork and is logged and forwarded unchanged.
 * The currency comes from a new Play Billing client per call: connect, query one in-app product's
 * details, and return the currency code of its one-time purchase offer. Billing failures reach the
 * callback as a PPException with code -1, and the connection is ended on setup failure and after
 * each query result.
 */
package com.brareno.country;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.reflect.TypeToken;
import com.brareno.app.request.PPRequestApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.lang.reflect.Type;
import java.util.List;

public class PPCountryImpl implements PPCountry {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPCountryImpl.class);

    @Override
    public void getCountry(PPCallback<String> callback) {

        // The anonymous TypeToken subclass keeps the generic argument, so the response can be
        // parsed as JsonResult<String> rather than a raw JsonResult.
        final Type jsonResultType = new TypeToken<JsonResult<String>>() {
        }.getType();
        final PPRequestApp<String> request = new PPRequestApp<>(HttpScheme.HTTPS, HttpMethod.GET, "/device/country_cd", jsonResultType);
        PPNetwork.requestCallback(
                request,
                new PPCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        logger.d("ip country response: " + result);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(PPException exception) {
                        logger.d("ip country failed: " + exception.getErrorMsg());
                        callback.onFail(exception);
                    }
                }
        );
    }

    @Override
    public void getCurrency(Context context, String productId, PPCallback<String> callback) {
        // Purchase updates are ignored; the listener is set only because the billing client
        // builder requires one.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        };

        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupBillingResult) {
                // A setup failure ends the connection here, because no query will follow to end
                // it.
                if (setupBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFail(new PPException(-1, "Billing Client Connection Failed."));
                    billingClient.endConnection();
                    return;
                }

                List<QueryProductDetailsParams.Product> productList = List.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                    try {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callback.onFail(new PPException(-1, "Query INAPP Product failed."));
                            return;
                        }

                        // An OK response can still carry an empty list, which is reported as a
                        // missing product.
                        if (productDetailsList.isEmpty()) {
                            callback.onFail(new PPException(-1, "Product Not Found."));
                            return;
                        }

                        // Only the first entry is read, matching the single product id queried. A
                        // null offer fails with the same message as a failed query response.
                        final ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetailsList.get(0).getOneTimePurchaseOfferDetails();

                        if (offerDetails == null) {
                            callback.onFail(new PPException(-1, "Query INAPP Product failed."));
                            return;
                        }

                        // The currency is an ISO 4217 code such as "USD", not a symbol or a price.
                        callback.onSuccess(offerDetails.getPriceCurrencyCode());
                    } finally {
                        // Runs on every path, including an exception thrown by the caller's
                        // callback, so each client is closed after its single query.
                        billingClient.endConnection();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
