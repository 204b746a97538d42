/*
 * Implements Google Play billing for the purchase module. A purchase first gets a payload from the
 * server, then opens a fresh BillingClient, looks up the product, launches the billing flow and
 * sends the signed purchase to the server for verification. Each verified purchase leaves a
 * payId-to-purchase-token entry in a static map. finishPurchase later uses that entry to consume
 * or acknowledge the matching store purchase, and containPayId reports on it. The inventory
 * methods query owned in-app and subscription purchases in turn and verify them. Every flow builds
 * its own client through setupIap and wraps its callback in SetupCallback, so the connection ends
 * when the flow completes.
 */
package com.brareno.purchase.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UserChoiceDetails;
import com.brareno.analytics.PPTracking;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.purchase.alpay.PPPurchaseStoreAlPay;
import com.brareno.purchase.alpay.api.PPPurchaseAlPayApi;
import com.brareno.purchase.alpay.model.PPAlPayProductAndPgList;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.api.PPPurchaseGoogleApi;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.google.model.GooglePurchase;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPurchaseStoreGoogle extends PPPurchaseStore {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreGoogle.class);

    /**
     * Maps a server pay id to the Google purchase token of its verified purchase. Entries are
     * added after each server verification and removed when local verify handling fails or when
     * finishPurchase succeeds. The whole map is cleared at the start of a batch verification.
     * Being static, it is shared by every instance of this class.
     */
    private static final Map<String, String> purchaseToken = new HashMap<>();

    /**
     * Registers this store with the base class as PPStore.GOOGLEPLAY.
     */
    public PPPurchaseStoreGoogle() {
        super(PPStore.GOOGLEPLAY);
    }

    /**
     * Buys one product in three chained steps: server payload, then Google billing, then server
     * verification. Each step wraps the caller's callback. payPossible decides whether Google's
     * user choice billing may hand the purchase to AlPay.
     */
    @Override
    public void payment(Activity activity, String inAppId, final String userPayload, PayPossibleResult payPossible, final PPCallback<IAPResult> callback) {
        // Last link of the chain: the GooglePurchase returned by billing is verified with the
        // server, and the resulting IAPResult goes to the caller's callback through mOriginal.
        final PPCallbackWrapped<IAPResult, GooglePurchase> verifyCallback = new PPCallbackWrapped<IAPResult, GooglePurchase>(callback) {
            @Override
            public void onSuccess(GooglePurchase googlePurchase) {
                requestVerify(activity, googlePurchase, mOriginal);
            }
        };

        // The payload request runs first because its IAPRequest carries the product id, use type
        // and payload that the billing flow needs.
        requestDeveloperPayload(activity, inAppId, userPayload, new PPCallbackWrapped<GooglePurchase, IAPRequest>(verifyCallback) {
            @Override
            public void onSuccess(IAPRequest iapRequest) {
                // Subscriptions are recognised by the product type name "subs". They never take
                // the AlPay branch, even when the AlPay flag is Y.
                boolean isSubscription = "subs".equals(payPossible.getProductType().getName());
                if (!isSubscription && YN.Y.equals(payPossible.getAlpayYn())) {
                    // Here Google billing runs with user choice enabled. If the user picks the
                    // alternative, the external transaction token goes to the AlPay flow, and that
                    // flow reports straight to the caller's callback instead of going through
                    // server verification here.
                    payment(activity, iapRequest, mOriginal, new PPCallback<UserChoiceDetails>() {
                        @Override
                        public void onSuccess(UserChoiceDetails userChoiceDetails) {
                            goAlpayFlow(activity, payPossible.getAlpayProductUrl(), iapRequest, userChoiceDetails.getExternalTransactionToken(), callback);
                        }
                    });
                } else {
                    // Without a user choice callback this is plain Google billing, and its
                    // purchase flows into verifyCallback.
                    payment(activity, iapRequest, mOriginal, null);
                }
            }
        });
    }

    /**
     * Opens a BillingClient, queries the product and opens the purchase screen. The purchase
     * itself arrives later through the purchases-updated listener, not as the return value of
     * launchBillingFlow. SetupCallback ends the connection as soon as a result or an error is
     * delivered.
     */
    private void payment(Activity activity, IAPRequest iapRequest, PPCallback<GooglePurchase> callback, PPCallback<UserChoiceDetails> userChoiceCallback) {
        SetupCallback<GooglePurchase> setupCallback = new SetupCallback<>(callback);

        // Only the first purchase in the list is used. Its product type comes from the request,
        // not from the purchase: a CONSUMABLE request gives INAPP, and any other use type gives
        // SUBS.
        setupIap(activity, (billingResult, purchases) -> {
            logger.i(String.format(Locale.getDefault(), "onPurchasesUpdated-2, responseCode: %d, debugMsg: %s",
                    billingResult.getResponseCode(), billingResult.getDebugMessage()));

            // Updates that arrive after a result has been delivered are ignored; by then the
            // client has already been ended.
            if (setupCallback.isCompleted()) {
                return;
            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && !purchases.isEmpty()) {
                    Purchase purchase = purchases.get(0);
                    String data = "{\"order_id\":\"" + purchase.getOrderId() + "\"}";
                    // A purchase_tracking event carrying the order id is logged before the
                    // purchase is handed on.
                    PPTracking.Factory.getInstance().logTrackingEvent(activity, "purchase_tracking", data);
                    String productType = iapRequest.getUseType() == PPProductType.CONSUMABLE ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
                    setupCallback.onSuccess(covertPurchase2(purchase, productType));
                } else {
                    // An OK response with no purchases is reported as item unavailable, keeping
                    // the store's debug message.
                    PPException error = new PPPurchaseException(PPStore.GOOGLEPLAY,
                            GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code, iapRequest.getUseType(),
                            iapRequest.getInappId(), billingResult.getDebugMessage());
                    setupCallback.onFail(error);
                }
            } else {
                // Every other response code is mapped by handleError; for example, USER_CANCELED
                // becomes a PPCancelException.
                setupCallback.onFail(handleError(billingResult, iapRequest.getUseType(), List.of(iapRequest.getInappId())));
            }
        }, new PPCallbackWrapped<GooglePurchase, BillingClient>(setupCallback) {
            @Override
            public void onSuccess(final BillingClient billingClient) {
                // Registering the client lets SetupCallback end this connection when the purchase
                // completes or fails.
                setupCallback.setBillingClients(billingClient);
                // Only the single requested product is queried, with the Google type matching the
                // request's use type.
                getProductDetail(billingClient, iapRequest.getUseType(), iapRequest.getInappId(), new PPCallbackWrapped<GooglePurchase, List<ProductDetails>>(mOriginal) {
                    @Override
                    public void onSuccess(List<ProductDetails> productDetails) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
                        for (ProductDetails productDetail : productDetails) {
                            BillingFlowParams.ProductDetailsParams.Builder productDetailsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetail);
                            // Subscriptions are given an offer token, and the first offer is
                            // always the one chosen. A subscription that lists no offers is sent
                            // without a token.
                            if (BillingClient.ProductType.SUBS.equals(productDetail.getProductType())) {
                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetail.getSubscriptionOfferDetails();
                                if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                                    productDetailsBuilder.setOfferToken(subscriptionOfferDetails.get(0).getOfferToken());
                                }
                            }
                            productDetailsParams.add(productDetailsBuilder.build());
                        }

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParams)
                                .setObfuscatedAccountId(iapRequest.getPayload())
                                .build();
                        // A non-OK result means the purchase screen did not open.
                        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
                        logger.d(String.format(Locale.getDefault(), "launchBillingFlow, responseCode: %d, debugMsg: %s",
                                billingResult.getResponseCode(), billingResult.getDebugMessage()));
                        // The completion check keeps an error from being reported after the
                        // listener has already delivered a result.
                        if (!mOriginal.isCompleted() && billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            super.onFail(handleError(billingResult, iapRequest.getUseType(), List.of(iapRequest.getInappId())));
                        }
                    }
                });
            }
        }, userChoiceCallback);
    }

    /**
     * Finishes a verified purchase identified by its server pay id. It finds the owned store
     * purchase holding the stored token, then consumes it if it is in-app or acknowledges it if it
     * is a subscription. The result is true once the store confirms, and false when there is
     * nothing left to finish.
     */
    @Override
    public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
        String token = purchaseToken.get(payId);
        // A missing token fails at once with API_ERR_PAY_INVALID_PAY_ID, without opening a billing
        // connection. This covers a pay id that was never verified, one whose verify handling
        // failed, and one that was already finished.
        if (TextUtils.isEmpty(token)) {
            callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }

        SetupCallback<Boolean> callbackWrapper = new SetupCallback<>(callback);

        setupIap(context, null, new PPCallbackWrapped<Boolean, BillingClient>(callbackWrapper) {
            @Override
            public void onSuccess(final BillingClient billingClient) {
                callbackWrapper.setBillingClients(billingClient);

                // The pay id is removed on every success, including a false result, so a later
                // call with the same id fails as invalid. A failure keeps the entry so the call
                // can be retried.
                PPCallback<Boolean> finishCallback = new PPCallback<Boolean>(mOriginal) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        purchaseToken.remove(payId);
                        super.onSuccess(aBoolean);
                    }
                };

                queryInventory(billingClient, new PPCallbackWrapped<Boolean, List<GooglePurchase>>(finishCallback) {
                    @Override
                    public void onSuccess(List<GooglePurchase> googlePurchaseList) {
                        // With no owned purchases there is nothing to consume or acknowledge, so
                        // the result is false.
                        if (googlePurchaseList.isEmpty()) {
                            mOriginal.onSuccess(false);
                            return;
                        }

                        // Only the purchase whose token equals the stored one is finished, and the
                        // loop stops after it.
                        for (final GooglePurchase googlePurchase : googlePurchaseList) {
                            if (!token.equals(googlePurchase.getPurchaseToken())) {
                                continue;
                            }

                            if (BillingClient.ProductType.INAPP.equals(googlePurchase.getProductType())) {
                                // The server finish request is sent alongside the store call with
                                // an empty callback, so its outcome never changes what the caller
                                // receives; the caller's result comes from consume.
                                final PPCallback<Boolean> finishCallback = new PPCallback<Boolean>() {
                                };
                                PPPurchaseGoogleApi.requestFinishV3(payId, finishCallback);
                                consume(billingClient, googlePurchase, mOriginal);
                            } else {
                                // Subscriptions are acknowledged instead of consumed
                                if (!googlePurchase.isAcknowledged()) {
                                    final PPCallback<Boolean> finishCallback = new PPCallback<Boolean>() {
                                    };
                                    PPPurchaseGoogleApi.requestFinishV3(payId, finishCallback);
                                    acknowledge(billingClient, googlePurchase, mOriginal);
                                } else {
                                    // An already acknowledged subscription needs no store call,
                                    // sends no server finish request and reports false.
                                    mOriginal.onSuccess(false);
                                }
                            }
                            break;
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Verifies one Google purchase with the server, records its pay id and token, and then runs
     * the shared handleVerifyResult step before delivering the IAPResult. Both payment and the
     * single-product inventory check use it.
     */
    private void requestVerify(final Context context, final GooglePurchase p, final PPCallback<IAPResult> callback) {
        String json = convertToGoogleOrder(List.of(p));

        PPPurchaseGoogleApi.requestVerifyV3(json, new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> iapResults) {
                // Only the first result is read, since exactly one order was sent.
                final IAPResult iapResult = iapResults.get(0);
                // The token is stored before local handling so finishPurchase can find it, and it
                // is removed again if that handling fails.
                purchaseToken.put(iapResult.getPayId(), iapResult.getGooglePurchaseToken());
                handleVerifyResult(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // onOriginalSuccess delivers the verified IAPResult in place of the Void
                        // result of the handling step.
                        super.onOriginalSuccess(iapResult);
                    }

                    @Override
                    public void onFail(PPException e) {
                        purchaseToken.remove(iapResult.getPayId());
                        super.onFail(e);
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                // On a timeout or network error the user is asked to choose. Retry repeats the
                // verification with the same purchase and callback, while cancel fails with
                // API_ERR_PAY_VERIFY_TIMEOUT. Other errors are passed on unchanged.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(com.brareno.R.string.pp_pay_deliver_wait), com.brareno.R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Retry
                            requestVerify(context, p, mOriginal);
                        } else {
                            // Cancel
                            PPProductType productType = BillingClient.ProductType.INAPP.equals(p.getProductType()) ? PPProductType.CONSUMABLE : PPProductType.SUBSCRIPTION;
                            // The product type for the error is rebuilt from the Google type:
                            // INAPP gives CONSUMABLE, and anything else gives SUBSCRIPTION.
                            PPException error = new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code,
                                    productType, p.getProducts(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name());
                            mOriginal.onFail(error);
                        }
                    });
                } else {
                    super.onFail(e);
                }
            }
        });
    }

    /**
     * Batch verification: all purchases go to the server in one request, and each returned result
     * is then handled one at a time. A result whose local handling fails is dropped and its token
     * removed, so the caller gets only the results that were handled. For example, three results
     * where the second fails give a list of the first and third.
     */
    private void requestVerify(final Context context, final List<GooglePurchase> purchaseList, final PPCallback<List<IAPResult>> callback) {

        String json = convertToGoogleOrder(purchaseList);
        // The map is rebuilt from this batch: every earlier entry is dropped before the new
        // results are stored.
        purchaseToken.clear();

        PPPurchaseGoogleApi.requestVerifyV3(json, new PPCallback<List<IAPResult>>(callback) {
            // Collects the results that passed handleVerifyResult. It lives on this one anonymous
            // callback, which is reused for every step.
            private final List<IAPResult> mVerifyList = new ArrayList<>();

            @Override
            public void onSuccess(final List<IAPResult> iapResults) {
                // An empty remainder ends the recursion and delivers the collected list. An empty
                // server answer therefore gives an empty list.
                if (iapResults.isEmpty()) {
                    super.onSuccess(mVerifyList);
                    return;
                }

                // Takes the head of the server's list, which shrinks that same list, and then
                // re-enters this callback with the remainder.
                final IAPResult iapResult = iapResults.remove(0);
                purchaseToken.put(iapResult.getPayId(), iapResult.getGooglePurchaseToken());
                // Captured because, inside the nested callback, this refers to the inner object.
                final PPCallback<List<IAPResult>> verifyCallback = this;
                handleVerifyResult(context, iapResult, new PPCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mVerifyList.add(iapResult);
                        verifyCallback.onSuccess(iapResults);
                    }

                    @Override
                    public void onFail(PPException e) {
                        // A failed item is skipped instead of failing the whole batch, and
                        // processing carries on with the rest.
                        purchaseToken.remove(iapResult.getPayId());
                        verifyCallback.onSuccess(iapResults);
                    }
                });
            }
        });
    }

    /**
     * Asks the server for an IAPRequest for the product and user payload. On a timeout or network
     * error a retry dialog is shown: retry repeats the request with the same arguments and
     * callback, and cancel fails with PPCancelException. Any other error goes through the dialog
     * callback's normal failure path.
     */
    private void requestDeveloperPayload(final Activity activity, final String inappId, final String userPayload, final PPCallback<IAPRequest> callback) {
        logger.d("Generate Developer Payload");
        PPPurchaseGoogleApi.requestIapPayloadV3(inappId, userPayload, new PPCallbackDialog<IAPRequest>(activity, callback) {
            @Override
            public void onFail(PPException e) {
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(com.brareno.R.string.pp_network_error), com.brareno.R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Retry
                            requestDeveloperPayload(activity, inappId, userPayload, mCallback);
                        } else {
                            // Cancel
                            mCallback.onFail(new PPCancelException());
                        }
                    });
                } else {
                    super.onFail(e);
                }
            }
        });
    }

    /**
     * Gathers every owned in-app and subscription purchase and verifies them with the server in
     * one batch. With no owned purchases the result is an empty list, and no server call is made.
     */
    @Override
    public void queryInventoryAndVerify(final Context context, final PPCallback<List<IAPResult>> callback) {
        logger.d("queryInventoryAndVerify");
        SetupCallback<List<IAPResult>> callbackWrapper = new SetupCallback<>(callback);
        setupIap(context, null, new PPCallbackWrapped<List<IAPResult>, BillingClient>(callbackWrapper) {
            @Override
            public void onSuccess(final BillingClient billingClient) {
                callbackWrapper.setBillingClients(billingClient);

                queryInventory(billingClient, new PPCallbackWrapped<List<IAPResult>, List<GooglePurchase>>(mOriginal) {
                    @Override
                    public void onSuccess(List<GooglePurchase> googlePurchaseList) {
                        if (googlePurchaseList == null || googlePurchaseList.isEmpty()) {
                            super.onOriginalSuccess(new ArrayList<>());
                            return;
                        }
                        // The client stays open until server verification finishes, because the
                        // result reaches callbackWrapper only then.
                        requestVerify(context, googlePurchaseList, mOriginal);
                    }
                });
            }
        }, null);
    }

    /**
     * Looks for one owned purchase that includes the given product id and verifies only that
     * purchase. When none matches, success is reported with null rather than an error.
     */
    @Override
    public void queryInventoryAndVerify(Context context, String inAppId, PPCallback<IAPResult> callback) {
        logger.d("queryInventoryAndVerify");
        SetupCallback<IAPResult> callbackWrapper = new SetupCallback<>(callback);
        setupIap(context, null, new PPCallbackWrapped<IAPResult, BillingClient>(callbackWrapper) {
            @Override
            public void onSuccess(final BillingClient billingClient) {
                callbackWrapper.setBillingClients(billingClient);

                queryInventory(billingClient, new PPCallbackWrapped<IAPResult, List<GooglePurchase>>(mOriginal) {
                    @Override
                    public void onSuccess(List<GooglePurchase> googlePurchaseList) {
                        for (GooglePurchase googlePurchase : googlePurchaseList) {
                            // The first matching purchase wins, and any later ones are left
                            // untouched.
                            if (googlePurchase.getProducts().contains(inAppId)) {
                                requestVerify(context, googlePurchase, mOriginal);
                                return;
                            }
                        }

                        super.onOriginalSuccess(null);
                    }
                });
            }
        }, null);
    }

    /**
     * Queries Google for one product's details, mapping CONSUMABLE to INAPP and any other type to
     * SUBS. The answer is posted to the main looper before the callback runs. A non-OK code goes
     * through handleError, and an OK answer with no details becomes ITEM_UNAVAILABLE, so onSuccess
     * always receives a non-empty list.
     */
    public void getProductDetail(BillingClient billingClient, PPProductType type, String inappId, final PPCallback<List<ProductDetails>> callback) {
        logger.d("getProductDetail");
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(inappId).setProductType(type == PPProductType.CONSUMABLE ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS).build();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(List.of(product)).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {
            logger.d(String.format(Locale.getDefault(), "onSkuDetailsResponse, responseCode: %d, debugMsg: %s, productSize: %d",
                    billingResult.getResponseCode(), billingResult.getDebugMessage(), list.size()));

            new Handler(Looper.getMainLooper()).post(() -> {
                int code = billingResult.getResponseCode();

                if (code != BillingClient.BillingResponseCode.OK) {
                    callback.onFail(handleError(billingResult, type, List.of(inappId)));
                } else {
                    if (list.isEmpty()) {
                        PPException error = new PPPurchaseException(PPStore.GOOGLEPLAY,
                                GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code, type, inappId, billingResult.getDebugMessage());
                        callback.onFail(error);
                    } else {
                        callback.onSuccess(list);
                    }
                }
            });
        });
    }

    /**
     * Acknowledges a purchase by its token, and non-OK codes are mapped by handleError. Unlike
     * consume and the queries, the result is not posted to the main looper, so the callback runs
     * on the thread the library uses for this listener.
     */
    private void acknowledge(BillingClient billingClient, GooglePurchase purchase, PPCallback<Boolean> callback) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            logger.i(String.format(Locale.getDefault(), "onAcknowledgePurchaseResponse, resCode: %d, debugMsg: %s",
                    billingResult.getResponseCode(), billingResult.getDebugMessage()));
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onFail(handleError(billingResult, purchase.getPPProductType(), purchase.getProducts()));
            } else {
                callback.onSuccess(true);
            }
        });
    }

    /**
     * Consumes an in-app purchase by its token so it can be bought again. The response is posted
     * to the main looper, and non-OK codes are mapped by handleError.
     */
    private void consume(BillingClient billingClient, GooglePurchase purchase, PPCallback<Boolean> callback) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, (billingResult, token) -> {
            logger.i(String.format(Locale.getDefault(), "onConsumeResponse, resCode: %d, debugMsg: %s, token: %s",
                    billingResult.getResponseCode(), billingResult.getDebugMessage(), token));

            new Handler(Looper.getMainLooper()).post(() -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    callback.onFail(handleError(billingResult, purchase.getPPProductType(), purchase.getProducts()));
                } else {
                    callback.onSuccess(true);
                }
            });
        });
    }

    /**
     * Returns all owned purchases: in-app first, then subscriptions, queried one after the other
     * and appended to one list. For example, two in-app purchases and one subscription give a list
     * of three with the in-app ones first.
     */
    private void queryInventory(BillingClient billingClient, final PPCallback<List<GooglePurchase>> callback) {
        final List<GooglePurchase> purchaseList = new ArrayList<>();
        queryInventory(billingClient, BillingClient.ProductType.INAPP, new PPCallback<List<GooglePurchase>>(callback) {
            @Override
            public void onSuccess(List<GooglePurchase> inAppList) {
                purchaseList.addAll(inAppList);
                queryInventory(billingClient, BillingClient.ProductType.SUBS, new PPCallback<List<GooglePurchase>>(mCallback) {
                    @Override
                    public void onSuccess(List<GooglePurchase> subList) {
                        purchaseList.addAll(subList);
                        super.onSuccess(purchaseList);
                    }
                });
            }
        });
    }

    /**
     * Queries owned purchases of one Google product type. A non-OK response is treated as an empty
     * list, so this method never reports a failure. Purchases that covertPurchase2 cannot wrap are
     * logged there and then skipped.
     */
    private void queryInventory(BillingClient billingClient, String productType, PPCallback<List<GooglePurchase>> callback) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            logger.d(String.format(Locale.getDefault(), "queryPurchases, resCode: %d, debugMsg: %s, purchaseList: %s",
                    billingResult.getResponseCode(), billingResult.getDebugMessage(), list));
            // Results move to the main looper before any callback runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                int responseCode = billingResult.getResponseCode();

                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess(new ArrayList<>());
                } else {
                    if (list.isEmpty()) {
                        callback.onSuccess(new ArrayList<>());
                    } else {
                        List<GooglePurchase> purchaseList = new ArrayList<>();
                        for (Purchase purchase : list) {
                            logger.i(String.format(Locale.getDefault(), "query inventory, productType: %s, productType: %s, state: %d",
                                    productType, purchase.getProducts(), purchase.getPurchaseState()));
                            GooglePurchase p = covertPurchase2(purchase, productType);
                            if (p != null) {
                                purchaseList.add(p);
                            }
                        }
                        callback.onSuccess(purchaseList);
                    }
                }
            });
        });
    }

    /**
     * Hands a user choice purchase to the AlPay store. It fetches the AlPay product info for the
     * product from the URL supplied by the server, then starts an AlPay payment carrying Google's
     * external transaction token and the original IAPRequest.
     */
    private void goAlpayFlow(Activity activity, String alPayProductUrl, IAPRequest iapRequest, String externalTransactionToken, PPCallback<IAPResult> callback) {
        PPPurchaseAlPayApi.requestProduct(alPayProductUrl, iapRequest.getInappId(), new PPCallbackWrapped<IAPResult, PPAlPayProductAndPgList>(callback) {
            @Override
            public void onSuccess(PPAlPayProductAndPgList alPayProductInfo) {
                new PPPurchaseStoreAlPay().payment(activity, alPayProductInfo, externalTransactionToken, mOriginal, iapRequest);
            }
        });
    }

    /**
     * Ends the registered BillingClient connection before passing on a success or a failure, so
     * each flow releases its own client. Until setBillingClients is called, completion ends
     * nothing.
     */
    private static class SetupCallback<T> extends PPCallback<T> {

        private BillingClient billingClients;

        public SetupCallback(PPCallback<T> p) {
            super(p);
        }

        public void setBillingClients(BillingClient billingClients) {
            this.billingClients = billingClients;
        }

        @Override
        public void onFail(PPException e) {
            close();
            super.onFail(e);
        }

        @Override
        public void onSuccess(T t) {
            close();
            super.onSuccess(t);
        }

        /**
         * Only a client that reports ready is ended; one that never connected is left as it is.
         */
        private void close() {
            if (billingClients != null && billingClients.isReady()) {
                billingClients.endConnection();
            }
        }
    }

    /**
     * Builds a new BillingClient for one flow and connects it. Purchase updates are logged and
     * forwarded to the given listener, if there is one. With a user choice callback, user choice
     * billing is enabled and the details arrive through a SetupCallback that ends this same
     * client. setupCallback receives the connected client, or a mapped error if setup fails.
     */
    private void setupIap(Context context, PurchasesUpdatedListener purchasesUpdatedListener, final PPCallback<BillingClient> setupCallback, final PPCallback<UserChoiceDetails> userChoiceCallback) {
        com.android.billingclient.api.PurchasesUpdatedListener purchasesUpdatedListener1 = (billingResult, purchases) -> {
            // A null purchase list is logged as size -1.
            logger.d(String.format(Locale.getDefault(), "onPurchasesUpdated-1, responseCode: %d, debugMsg: %s, purchaseListSize: %d",
                    billingResult.getResponseCode(), billingResult.getDebugMessage(), (purchases == null ? -1 : purchases.size())));

            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
            }
        };

        // Pending purchases are enabled on every client built here.
        BillingClient.Builder builder = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener1)
                .enablePendingPurchases();

        SetupCallback<UserChoiceDetails> callbackWrapper = null;
        if (userChoiceCallback != null) {
            callbackWrapper = new SetupCallback<>(userChoiceCallback);
            // The details go to the wrapper's onSuccess, which ends the connection before
            // forwarding them.
            builder.enableUserChoiceBilling(callbackWrapper::onSuccess);
        }

        BillingClient billingClient = builder.build();

        // The wrapper needs the built client so it can end that connection when the details
        // arrive.
        if (callbackWrapper != null) {
            callbackWrapper.setBillingClients(billingClient);
        }

        // A client that already reports ready is handed over at once, without starting a
        // connection.
        if (billingClient.isReady()) {
            setupCallback.onSuccess(billingClient);
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logger.d(String.format(Locale.getDefault(), "onBillingSetupFinished, responseCode: %d, debugMsg: %s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage()));

                // A setup result that arrives after the flow has completed is ignored.
                if (setupCallback.isCompleted()) {
                    return;
                }

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Setup errors carry no product type and no product ids.
                    setupCallback.onFail(handleError(billingResult, null, null));
                } else {
                    setupCallback.onSuccess(billingClient);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logger.d("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Builds the verification request body: an object whose orders array holds, for each purchase,
     * its original JSON as signedData and its signature. Two purchases give
     * {"orders":[{...},{...}]}. A JSONException yields an empty string.
     */
    private String convertToGoogleOrder(List<GooglePurchase> purchases) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (GooglePurchase p : purchases) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("signedData", p.getOriginalJson());
                jsonObject1.put("signature", p.getSignature());
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("orders", jsonArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Wraps a library Purchase as a GooglePurchase with the given product type. If construction
     * throws, a warning is logged and null is returned.
     */
    private GooglePurchase covertPurchase2(Purchase purchase, String productType) {
        GooglePurchase p = null;
        try {
            p = new GooglePurchase(purchase.getOriginalJson(), purchase.getSignature(), productType);
        } catch (Exception e) {
            logger.w("json parse error", e);
        }
        return p;
    }

    /**
     * True while a token is held for the pay id. Entries are added after server verification and
     * removed by a successful finish, by failed verify handling or by a batch verification
     * clearing the map.
     */
    public boolean containPayId(String payId) {
        return purchaseToken.containsKey(payId);
    }

    /**
     * Maps a BillingResult to the module's exception. USER_CANCELED becomes PPCancelException, and
     * FEATURE_NOT_SUPPORTED and BILLING_UNAVAILABLE share the not-supported code. Item, developer
     * and general errors each get their own code, and unlisted codes get the unknown code with the
     * debug message. A null result gives the unknown code with its name as the message.
     */
    private PPException handleError(BillingResult billingResult, PPProductType productType, List<String> productIds) {
        if (billingResult == null) {
            return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, productType, productIds, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.name());
        }

        int code = billingResult.getResponseCode();
        switch (code) {
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                return new PPCancelException();
            }

            // SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and NETWORK_ERROR break out of the switch.
            // They reach the final return, which gives the unknown code without product type, ids
            // or debug message.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                // Do nothing.
                break;
            }

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                // Do nothing.
                break;
            }

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code, productType, productIds, billingResult.getDebugMessage());
            }

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code, productType, productIds, billingResult.getDebugMessage());
            }

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER.code, productType, productIds, billingResult.getDebugMessage());
            }

            case BillingClient.BillingResponseCode.ERROR: {
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR.code, productType, productIds, billingResult.getDebugMessage());
            }

            // A CONSUMABLE request gets API_ERR_PAY_ITEM_NOT_CONSUME. Any other type, including
            // null, gets API_ERR_PAY_ITEM_NOT_EFFECT.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                // 이미 구매한 상품
                if (productType == PPProductType.CONSUMABLE) {
                    return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code, productType, productIds, billingResult.getDebugMessage());
                } else {
                    return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.code, productType, productIds, billingResult.getDebugMessage());
                }
            }

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.code, productType, productIds, billingResult.getDebugMessage());
            }

            case BillingClient.BillingResponseCode.NETWORK_ERROR: {
                // Do nothing.
                break;
            }

            default: {
                return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, productType, productIds, billingResult.getDebugMessage());
            }
        }

        // Reached only by the three cases that break out of the switch.
        return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code);
    }
}
