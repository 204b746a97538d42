/*
 * Implements the OneStore 21 purchase store on top of PPOneStore and the server API. A purchase
 * first fetches a payment record and developer payload from the server, then runs the OneStore
 * purchase flow with it, then sends the resulting purchase data back for verification. Inventory
 * queries list owned purchases and verify them the same way. Each result that passes
 * handleVerifyResult has its pay id mapped to the OneStore purchase token in a static map, and
 * finishPurchase consumes through that map, so it works only for pay ids verified earlier in the
 * same process. Timeout and network failures on the payload request and on single-purchase
 * verification offer a retry dialog.
 */
package com.brareno.purchase.onestore21;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.gaa.sdk.iap.PurchaseData;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.onestore21.api.PPPurchaseOnestoreApi;
import com.brareno.purchase.onestore21.model.OnePurchaseVerifyParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class PPPurchaseStoreOnestore21 extends PPPurchaseStore {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreOnestore21.class);
    /**
     * This map is static, so all instances share it. It gains a payId-to-token entry after each
     * successfully handled verification and is cleared whenever a list verification starts;
     * finishPurchase needs an entry to be present.
     */
    private static final Map<String, String> payIdToPurchaseTokenMap = new HashMap<>();

    public PPPurchaseStoreOnestore21() {
        super(PPStore.TSTORE21);
        PPOneStore.setLogLevel(PPLoggerImpl.getLogLevel());
        // The OneStore application id from PPPurchaseConfig is installed as the SDK public key for
        // every PurchaseClient.
        PPOneStore.setPublicKey(getApplicationId());
    }

    private String getApplicationId() {
        String onestoreAppId = PPPurchaseConfig.getOnestoreAppId();
        if (TextUtils.isEmpty(onestoreAppId)) {
            // Construction fails with PPInitException when the id is missing or empty, so the
            // store cannot exist without it.
            throw new PPInitException(String.format("if you want use OneStore21, set %s in the PPConfig", "android_tstore_application_id"));
        }

        return onestoreAppId;
    }

    @Override
    protected void payment(Activity activity, String inAppProductId, String userPayload, PayPossibleResult payablePurchase, PPCallback<IAPResult> callback) {
        requestDeveloperPayload(activity, inAppProductId, userPayload, new PPCallback<IAPRequest>() {
            @Override
            public void onFail(PPException e) {
                // Each failing stage of payment is reported the same way: a PPPurchaseException
                // with the TSTORE error code, the caller's product id and the underlying message.
                callback.onFail(new PPPurchaseException(PPStore.TSTORE21, ErrorCode.API_ERR_PAY_TSTORE_ERROR.code, null, inAppProductId, e.getMessage()));
            }

            @Override
            public void onSuccess(IAPRequest iapRequest) {
                // The product type is "inapp" for CONSUMABLE and "subscription" otherwise. The
                // product id and payload come from the server's IAPRequest, not from the caller's
                // arguments.
                PPOneStore.purchase(activity, iapRequest.getInappId(), iapRequest.getUseType() == PPProductType.CONSUMABLE ? "inapp" : "subscription", iapRequest.getPayload(), new PPOneStore.Callback<PurchaseData>() {
                    @Override
                    public void onSuccess(PurchaseData purchase) {
                        // The store's purchase data and the app package name together form the
                        // verification parameter.
                        OnePurchaseVerifyParameter parameter = new OnePurchaseVerifyParameter(activity.getPackageName(), purchase);
                        requestVerifyToServer(activity, parameter, new PPCallback<IAPResult>() {
                            @Override
                            public void onSuccess(IAPResult iapResult) {
                                callback.onSuccess(iapResult);
                            }

                            @Override
                            public void onFail(PPException e) {
                                callback.onFail(new PPPurchaseException(PPStore.TSTORE21, ErrorCode.API_ERR_PAY_TSTORE_ERROR.code, null, inAppProductId, e.getMessage()));
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(new PPPurchaseException(PPStore.TSTORE21, ErrorCode.API_ERR_PAY_TSTORE_ERROR.code, null, inAppProductId, e.getMessage()));
                    }
                });
            }
        });
    }

    private void requestDeveloperPayload(Activity activity, String inAppProductId, String userPayload, PPCallback<IAPRequest> callback) {
        logger.d("Generate Developer Payload");
        PPPurchaseOnestoreApi.requestIapPayload(inAppProductId, userPayload, new PPCallback<IAPRequest>(callback) {
            @Override
            public void onFail(PPException e) {
                // Only timeout and network errors show the retry dialog. The positive button
                // repeats the whole request with mCallback, and any other button fails it with
                // PPCancelException. All other errors go straight to super.onFail.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(com.brareno.R.string.pp_network_error), com.brareno.R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestDeveloperPayload(activity, inAppProductId, userPayload, mCallback);
                        } else {
                            mCallback.onFail(new PPCancelException());
                        }
                    });
                } else {
                    super.onFail(e);
                }
            }
        });
    }

    @Override
    public void queryInventoryAndVerify(Context context, PPCallback<List<IAPResult>> callback) {
        PPOneStore.queryPurchase(context, new PPOneStore.Callback<List<PurchaseData>>() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseList) {
                // Every owned purchase is verified, whatever its product.
                List<OnePurchaseVerifyParameter> parameters = purchaseList.stream()
                        .map(purchase -> new OnePurchaseVerifyParameter(context.getPackageName(), purchase))
                        .collect(Collectors.toList());

                // With no purchases, the server is not called and the caller gets an empty list.
                if (parameters.isEmpty()) {
                    callback.onSuccess(new ArrayList<>());
                    return;
                }

                requestVerifyToServer(context, parameters, new PPCallback<List<IAPResult>>(callback) {
                    @Override
                    public void onSuccess(List<IAPResult> iapResults) {
                        mCallback.onSuccess(iapResults);
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(new PPPurchaseException(new PPPurchaseException(PPStore.TSTORE21, ErrorCode.API_ERR_PAY_TSTORE_ERROR.code), e.getMessage()));
            }
        });
    }

    private void requestVerifyToServer(Context context, List<OnePurchaseVerifyParameter> purchaseList, PPCallback<List<IAPResult>> callback) {
        // Clearing here drops tokens recorded by earlier verifications, so a pay id verified
        // before this call can no longer be finished unless this pass verifies it again.
        payIdToPurchaseTokenMap.clear();
        PPPurchaseOnestoreApi.requestVerify(purchaseList, new PPCallback<List<IAPResult>>(callback) {
            // Collects the results whose handling succeeded across the repeated onSuccess calls
            // below; it belongs to this one anonymous callback instance.
            private final List<IAPResult> handledResult = new ArrayList<>();

            @Override
            public void onSuccess(List<IAPResult> verifiedResultListToHandle) {
                // Results are handled one at a time: each pass removes the head, handles it, then
                // calls this same onSuccess with the shorter list. The empty list ends the loop by
                // delivering handledResult. For example, three results where the second fails
                // handling end with a list of the first and third.
                if (verifiedResultListToHandle.isEmpty()) {
                    super.onSuccess(handledResult);
                    return;
                }

                // remove changes the list received from the server, and that shrinking is what
                // ends the recursion.
                IAPResult verifiedResult = verifiedResultListToHandle.remove(0);
                PPCallback verifyCallback = this;
                handleVerifyResult(context, verifiedResult, new PPCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        payIdToPurchaseTokenMap.put(verifiedResult.getPayId(), verifiedResult.getOneStorePurchaseToken());
                        handledResult.add(verifiedResult);

                        verifyCallback.onSuccess(verifiedResultListToHandle);
                    }

                    @Override
                    public void onFail(PPException e) {
                        // A result that fails handling is skipped rather than reported, and
                        // processing continues with the rest.
                        verifyCallback.onSuccess(verifiedResultListToHandle);
                    }
                });
            }
        });
    }

    @Override
    protected void queryInventoryAndVerify(Context context, String inAppProductId, PPCallback<IAPResult> callback) {
        PPOneStore.queryPurchase(context, new PPOneStore.Callback<List<PurchaseData>>() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseList) {
                List<OnePurchaseVerifyParameter> parameters = purchaseList.stream()
                        .filter(o -> Objects.equals(o.getProductId(), inAppProductId))
                        .map(purchase -> new OnePurchaseVerifyParameter(context.getPackageName(), purchase))
                        .collect(Collectors.toList());

                // If no owned purchase of this product exists, the caller gets success with null
                // rather than an error.
                if (parameters.isEmpty()) {
                    callback.onSuccess(null);
                    return;
                }

                requestVerifyToServer(context, parameters.get(0), callback);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(new PPPurchaseException(new PPPurchaseException(PPStore.TSTORE21, ErrorCode.API_ERR_PAY_TSTORE_ERROR.code), e.getMessage()));
            }
        });
    }

    /**
     * Unlike the list variant, this does not clear the token map, and it reads only the first
     * server result.
     */
    private void requestVerifyToServer(Context context, OnePurchaseVerifyParameter purchase, PPCallback<IAPResult> callback) {
        PPPurchaseOnestoreApi.requestVerify(List.of(purchase), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> results) {
                IAPResult iapResult = results.get(0);

                handleVerifyResult(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The token is recorded before the original callback succeeds, so
                        // finishPurchase can be called from inside that callback.
                        payIdToPurchaseTokenMap.put(iapResult.getPayId(), iapResult.getOneStorePurchaseToken());
                        super.onOriginalSuccess(iapResult);
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                // Timeout or network errors show a delivery-wait retry dialog. Retry sends the
                // same parameter again with the original callback; any other button fails with
                // API_ERR_PAY_VERIFY_TIMEOUT for the product.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(com.brareno.R.string.pp_pay_deliver_wait), com.brareno.R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestVerifyToServer(context, purchase, mOriginal);
                        } else {
                            mOriginal.onFail(new PPPurchaseException(PPStore.TSTORE21, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, null, purchase.getProductId(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
                        }
                    });

                } else {
                    super.onFail(e);
                }
            }
        });
    }

    @Override
    public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
        // A token exists only if this pay id was verified and handled in this process since a list
        // verification last cleared the map.
        String purchaseToken = payIdToPurchaseTokenMap.get(payId);
        // A missing or empty token fails with API_ERR_PAY_INVALID_PAY_ID without contacting the
        // store.
        if (TextUtils.isEmpty(purchaseToken)) {
            callback.onFail(new PPPurchaseException(PPStore.TSTORE21, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }

        PPOneStore.consumePurchase(context, purchaseToken, new PPOneStore.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // false means the token was not among the owned purchases or the consume did not
                // succeed; it is not turned into an error.
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(new PPPurchaseException(new PPPurchaseException(PPStore.TSTORE21, ErrorCode.API_ERR_PAY_TSTORE_ERROR.code), e.getMessage()));
            }
        });
    }
}
