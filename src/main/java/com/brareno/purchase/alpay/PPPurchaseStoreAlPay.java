/*
 * Runs payments for the ALPAY store. The public payment lets the user pick a PG in
 * PPPurchaseMethodDialog and opens PPPaymentAlpayFragment inside PPActivity for that PG. It then
 * verifies the returned token on the server and hands the verified IAPResult to the caller. The
 * static purchaseToken map links pay ids to purchase tokens and is shared by every instance:
 * verification and the inventory query fill it, and finishPurchase needs an entry before it can
 * close a payment, then drops that entry.
 */
package com.brareno.purchase.alpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.purchase.alpay.api.PPPurchaseAlPayApi;
import com.brareno.purchase.alpay.fragment.PPPaymentAlpayFragment;
import com.brareno.purchase.alpay.model.PPAlPayProductAndPgList;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.dialog.PPPurchaseMethodDialog;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused"})
public class PPPurchaseStoreAlPay extends PPPurchaseStore {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreAlPay.class);
    // Keyed by pay id; a later put for the same pay id replaces the earlier token.
    private static final Map<String, String> purchaseToken = new HashMap<>();

    public PPPurchaseStoreAlPay() {
        super(PPStore.ALPAY);
    }

    public void payment(Activity activity, PPAlPayProductAndPgList product, String externalTransactionToken, PPCallback<IAPResult> callback, IAPRequest iapRequest) {
        // The dialog reports the chosen PG code and stays open while the payment screen runs, so
        // after a cancel the user can pick another method.
        PPPurchaseMethodDialog dialog = new PPPurchaseMethodDialog(product);
        dialog.show((FragmentActivity) activity, new PPCallbackWrapped<IAPResult, String>(callback) {
            @Override
            public void onSuccess(String pgCode) {
                payment(activity, pgCode, iapRequest, externalTransactionToken, new PPCallbackWrapped<IAPResult, String>(mOriginal) {
                    @Override
                    public void onSuccess(String token) {
                        // The dialog closes only once a token has arrived, just before server
                        // verification starts.
                        dialog.dismiss();
                        requestVerify(activity, iapRequest, token, mOriginal);
                    }

                    @Override
                    public void onFail(PPException ppException) {
                        // a cancelled payment screen keeps the method dialog open
                        if (ppException instanceof PPCancelException) {
                            return;
                        }

                        dialog.dismiss();
                        super.onFail(ppException);
                    }
                });
            }

            @Override
            public void onFail(PPException ppException) {
                // If the method dialog itself fails, it is closed and the error goes to the caller
                // unchanged.
                dialog.dismiss();
                super.onFail(ppException);
            }
        });
    }

    @Override
    public void payment(Activity activity, String inAppId, String userPayload, PayPossibleResult payPossible, PPCallback<IAPResult> callback) {
        PPPurchaseAlPayApi.requestProduct(payPossible.getAlpayProductUrl(), inAppId,
                new PPCallbackDialog<PPAlPayProductAndPgList>(activity,
                        new PPCallbackWrapped<IAPResult, PPAlPayProductAndPgList>(callback) {
                            @Override
                            public void onSuccess(PPAlPayProductAndPgList product) {
                                // A null or empty PG list fails with the Google not-supported
                                // code, which PPPurchaseError shows as the billing-unavailable
                                // text.
                                if (product.getPgList() != null && product.getPgList().isEmpty() == false) {
                                    payment(activity, inAppId, userPayload, payPossible, callback);
                                } else {
                                    super.onFail(new PPPurchaseException(PPStore.ALPAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code));
                                }
                            }
                        }));
    }

    private void payment(Activity activity, String pgCode, IAPRequest iapRequest, String externalTransactionToken, PPCallback<String> callback) {
        Intent intent = new Intent(activity, PPActivity.class);
        // The orientation extra depends on the PG: naverPay sends 4; hectofinancial, tosspay and
        // tossquick send 7; any other PG sends no orientation extra.
        if (TextUtils.equals(pgCode, "naverPay")) {
            intent.putExtra("orientation", 4);
        } else if (TextUtils.equals(pgCode, "hectofinancial") ||
                TextUtils.equals(pgCode, "tosspay") ||
                TextUtils.equals(pgCode, "tossquick")) {
            intent.putExtra("orientation", 7);
        }
        intent.putExtra("content", PPPaymentAlpayFragment.class.getName());
        intent.putExtra("bundle", new PPArguBundle().putString("inAppId", iapRequest.getInappId())
                .putString("productType", iapRequest.getUseType().toString())
                .putString("paymentUrl", iapRequest.getPaymentUrl())
                .putString("accessToken", iapRequest.getAlpayAccessToken())
                .putString("pgCdCode", pgCode)
                .putString("externalTransactionToken", externalTransactionToken)
                .getBundle());
        // The wrapped callback is registered with PPCallbackManager, and the returned value is
        // used as the request code. The result is cast to String, so a non-string result throws
        // ClassCastException.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<String, Object>(callback) {
            @Override
            public void onSuccess(Object result) {
                super.onOriginalSuccess((String) result);
            }
        }));
    }

    @Override
    public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
        // Only pay ids recorded by verification or by the inventory query can be finished. An
        // unknown id, or one mapped to an empty token, fails with API_ERR_PAY_INVALID_PAY_ID and
        // no server call is made.
        String pToken = purchaseToken.get(payId);
        if (TextUtils.isEmpty(pToken)) {
            logger.e("finishPurchase33: " + payId + ", " + pToken);
            callback.onFail(new PPPurchaseException(PPStore.ALPAY, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }
        PPPurchaseAlPayApi.requestFinish(payId, pToken, new PPCallback<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean result) {
                // The token is dropped only after a successful finish, so a failed finish can be
                // tried again with the same pay id.
                purchaseToken.remove(payId);
                super.onSuccess(result);
            }
        });
    }

    private void requestVerify(Context context, IAPRequest iapRequest, String token, PPCallback<IAPResult> callback) {
        PPPurchaseAlPayApi.requestVerify(token, new PPCallback<IAPResult>(callback) {

            @Override
            public void onSuccess(IAPResult result) {
                // The token is stored before handleVerifyResult runs and is removed if that
                // handling fails, so only purchases that were handled successfully remain
                // finishable.
                purchaseToken.put(result.getPayId(), result.getAlpayPurchaseToken());
                handleVerifyResult(context, result, new PPCallbackWrapped<IAPResult, Void>(mCallback) {
                    @Override
                    public void onSuccess(Void v) {
                        super.onOriginalSuccess(result);
                    }

                    @Override
                    public void onFail(PPException ppException) {
                        purchaseToken.remove(result.getPayId());
                        mOriginal.onFail(ppException);
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                boolean retry = false;
                // Timeouts and network errors ask the user whether to retry; every other error
                // goes straight to the caller.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    retry = true;
                } else {
                    super.onFail(e);
                }

                if (retry) {
                    // Retry repeats verification with the same token and callback. Declining fails
                    // with API_ERR_PAY_VERIFY_TIMEOUT, carrying the request's use type and in-app
                    // id, which PPPurchaseError shows as the verify-timeout text.
                    PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(com.brareno.R.string.pp_pay_deliver_wait), com.brareno.R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestVerify(context, iapRequest, token, mCallback);
                        } else {
                            super.onFail(new PPPurchaseException(PPStore.ALPAY, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, iapRequest.getUseType(), iapRequest.getInappId(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
                        }
                    });
                }
            }

        });
    }

    @Override
    public void queryInventoryAndVerify(Context context, PPCallback<List<IAPResult>> iapPurchasesCallback) {
        logger.d("queryInventoryAndVerify");
        // Clearing first means that tokens from earlier verifications which are absent from the
        // new inventory can no longer be finished.
        purchaseToken.clear();
        PPPurchaseAlPayApi.requestInventory(new PPCallback<List<IAPResult>>(iapPurchasesCallback) {
            @Override
            public void onSuccess(List<IAPResult> value) {
                // A null list is passed on as an empty list, so the success callback never
                // receives null.
                if (value == null) {
                    super.onSuccess(new ArrayList<>());
                } else {
                    for (IAPResult iapResult : value) {
                        purchaseToken.put(iapResult.getPayId(), iapResult.getAlpayPurchaseToken());
                    }
                    super.onSuccess(value);
                }
            }
        });
    }

    @Override
    public void queryInventoryAndVerify(Context context, String inAppId, PPCallback<IAPResult> callback) {
        logger.d("queryInventoryAndVerify");

        // Reuses the inventory query and returns the first result whose in-app id equals inAppId,
        // or null when none matches. inAppId must be non-null because equals is called on it.
        queryInventoryAndVerify(context, new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> value) {
                for (IAPResult iapResult : value) {
                    if (inAppId.equals(iapResult.getInappId())) {
                        super.onOriginalSuccess(iapResult);
                        return;
                    }
                }

                // found no items
                super.onOriginalSuccess(null);
            }
        });
    }

    // True for any pay id still in the token map, meaning it was recorded by verification or the
    // inventory query and has not been finished or removed since.
    public boolean containPayId(String payId) {
        return purchaseToken.containsKey(payId);
    }

}
