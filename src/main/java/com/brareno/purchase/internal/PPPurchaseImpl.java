/*
 * Implements PPPurchase by chaining a server check with a store-specific billing flow. Every
 * purchase overload ends in the seven-argument one, which shows a loading dialog and asks the
 * server through requestCheckPurchasePossible whether the item may be bought. On success it hands
 * the PayPossibleResult, the dialog and the listener to the PPPurchaseStore chosen from
 * PPPurchaseConfig.getStore(). During the check, network failures offer a retry dialog and a
 * person-certification error opens certification and repeats the check. Other API errors become
 * PPPurchaseException values carrying the product type and limits. Retry and finish calls go
 * straight to the chosen store helper.
 */
package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPLoadDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchase;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.PPPurchaseError;
import com.brareno.purchase.api.PPPurchaseApi;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.galaxystore.PPPurchaseGalaxyStore;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.onestore16.PPPurchaseStoreOnestore16;
import com.brareno.purchase.onestore21.PPPurchaseStoreOnestore21;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 인앱 결제 API 관련 내부 구현  클래스
 */
public class PPPurchaseImpl implements PPPurchase {

    /**
     * Fallback listener for retryUnfinishedPurchase, used only when that call gets a null
     * listener. It is set through setOnRetryPurchaseListener and stays null until then.
     */
    private PPCallback<List<IAPResult>> retryPurchaseListener;

    public PPPurchaseImpl() {
    }

    /**
     * In-App payment API
     *
     * @param activity
     * @param storeInAppId internal identifier of product for payment
     * @param purchaseListener response result when payment request was completed.
     */
    @Override
    public void purchase(final Activity activity, final String storeInAppId, PPCallback<IAPResult> purchaseListener) {
        // Defaults to no duplicate purchase, no user payload and no CI data.
        purchase(activity, storeInAppId, false, null, purchaseListener);
    }

    @Override
    public void purchase(final Activity activity, final String storeInAppId, boolean duplicatePurchase, PPCallback<IAPResult> purchaseListener) {
        purchase(activity, storeInAppId, duplicatePurchase, null, purchaseListener);
    }

    /**
     *
     * @param userPayload app developer define param
     */
    @Override
    public void purchase(final Activity activity, final String storeInAppId, boolean duplicatePurchase, String userPayload,
                         PPCallback<IAPResult> purchaseListener) {
        // Passes null for ci and ciIssueDate, so the possibility check is made without certified
        // identity data.
        purchase(activity, storeInAppId, duplicatePurchase, userPayload, null, null, purchaseListener);
    }

    /**
     *
     * @param ci the buyer's CI (certified identity), sent with the purchase check with its issue date
     */
    @Override
    public void purchase(final Activity activity, final String storeInAppId, boolean duplicatePurchase, String userPayload,
                         final String ci, final String ciIssueDate, PPCallback<IAPResult> purchaseListener) {
        //add loading dialog
        final PPLoadDialog loadDialog = new PPLoadDialog(activity);
        // The dialog is shown before any network call and is dismissed here only on failure. On
        // success it is handed to the store helper, which closes it.
        loadDialog.show();

        PPCallback<IAPResult> callback = new PPCallback<IAPResult>(purchaseListener) {
            @Override
            public void onFail(PPException e) {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                // Outside the REAL server, errors are shown in an error dialog that receives
                // mCallback, instead of being passed on here.
                if (PPNetwork.getApiServer() != PPApiServer.REAL) {
                    PPPurchaseError.showErrorDialog(activity, e, mCallback);
                    return;
                }
                // On the REAL server, a PPPurchaseException is rebuilt with the message
                // PPPurchaseError produces for it. If that message is empty, the exception is
                // passed on unchanged.
                if (e instanceof PPPurchaseException) {
                    final PPPurchaseException paymentException = (PPPurchaseException) e;
                    final String msg = PPPurchaseError.getErrorToString(activity, paymentException);
                    if (!TextUtils.isEmpty(msg)) {
                        super.onFail(new PPPurchaseException(paymentException, msg));
                        return;
                    }
                }
                super.onFail(e);
            }
        };

        requestCheckPurchasePossible(activity, storeInAppId, duplicatePurchase, ci, ciIssueDate, new PPCallbackWrapped<IAPResult, PayPossibleResult>(callback) {
            // Only success is overridden here, and it starts the billing flow of the currently
            // configured store. Failures of the check are left to the wrapper built on callback.
            @Override
            public void onSuccess(PayPossibleResult payPossibleResult) {
                //start the payment with the store in use
                getBillingHelperByStore().purchase(activity, payPossibleResult, storeInAppId, userPayload, loadDialog, mOriginal);
            }
        });
    }

    /**
     * Retry payment invalid item
     *
     * @param context
     */
    @Override
    public void retryUnfinishedPurchase(Context context, PPCallback<List<IAPResult>> purchaseListener) {
        // A null purchaseListener falls back to the listener set through
        // setOnRetryPurchaseListener, which may itself still be null.
        PPCallback<List<IAPResult>> callback = purchaseListener;
        if (callback == null) {
            callback = this.retryPurchaseListener;
        }
        getBillingHelperByStore().retryUnfinishedPurchase(context, callback);
    }

    /**
     * finishing payment sequence
     *
     * @param context
     * @param payId payment sequence number
     */
    @Override
    public void finishPurchase(Context context, String payId, PPCallback<Boolean> finishListener) {
        // A null listener is replaced by a plain PPCallback, so the store helper always gets a
        // non-null callback.
        if (finishListener == null) {
            finishListener = new PPCallback<>();
        }
        getBillingHelperByStore().finishPurchase(context, payId, finishListener);
    }

    /**
     * Retrieve possibility of payment request and product type
     *
     */
    private void requestCheckPurchasePossible(final Activity activity, final String storeInAppId, final boolean duplicatePurchase, final String ci, final String ciIssueDate, final PPCallback<PayPossibleResult> mListener) {

        final PPCallback<PayPossibleResult> callback = mListener;
        // Only onFail is overridden, so a successful check result is left to the PPCallback base
        // built on callback.
        PPPurchaseApi.requestCheckPurchasePossible(storeInAppId, duplicatePurchase, ci, ciIssueDate, new PPCallback<PayPossibleResult>(callback) {
            @Override
            public void onFail(PPException e) {
                // Timeouts and network failures ask the user whether to retry. The positive button
                // repeats the whole check with the same arguments, and any other button fails with
                // PPCancelException.
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(
                            activity,
                            activity.getString(com.brareno.R.string.pp_network_error),
                            com.brareno.R.string.pp_btn_retry,
                            (dialog, which) -> {
                                //When click retry button
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    requestCheckPurchasePossible(activity, storeInAppId, duplicatePurchase, ci, ciIssueDate, mCallback);
                                } else {
                                    mCallback.onFail(new PPCancelException());
                                }
                            }
                    );
                } else if (e instanceof PPApiException) {
                    final PPApiException apiException = (PPApiException) e;
                    @SuppressWarnings("unchecked") Map<String, Object> params = apiException.getErrorParams();
                    // A person-certification error that comes with error params opens the
                    // certification page from the cert_url param under the "pay" type. Once
                    // certification succeeds, the check runs again from the start with mOriginal
                    // as its listener.
                    if (params != null && apiException.getResultCode().equals(ErrorCode.API_ERR_NEED_PERSON_CERT.code)) {
                        PPAuth auth = PPAuth.Factory.getInstance();
                        ((PPAuthImpl) auth).openPersonCert(activity, "pay", (String) params.get("cert_url"), null, false, new PPCallbackWrapped<PayPossibleResult, Void>(mCallback) {
                                    @Override
                                    public void onSuccess(Void result) {
                                        requestCheckPurchasePossible(activity, storeInAppId, duplicatePurchase, ci, ciIssueDate, mOriginal);
                                    }
                                }
                        );
                        // Returning here keeps the certification case from also being reported as
                        // a PPPurchaseException.
                        return;
                    }

                    // Both values stay null when the exception has no error params. For example,
                    // "subscription" upper-cases to SUBSCRIPTION.
                    PPProductType ppProductType = null;
                    String productType = null;
                    if (params != null) {
                        productType = (String) params.get("product_type");
                    }

                    // The server's product_type is upper-cased and matched to a PPProductType
                    // name. A value with no matching constant leaves the product type null.
                    if (productType != null && !TextUtils.isEmpty(productType)) {
                        try {
                            ppProductType = PPProductType.valueOf(productType.toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException ignored) {
                            ppProductType = null;
                        }
                    }

                    // For a pay-limit error both amounts start at 0. Each is replaced by the
                    // pay_limit or remaining_limit param when that param is present and non-empty,
                    // for example "50000" becomes 50000L, and both are passed on in the exception.
                    if (params != null && apiException.getResultCode().equals(ErrorCode.API_ERR_PAY_LIMIT_EXCEED.code)) {
                        Long payLimitSettingAmount = 0L;
                        Long remainingPurchasableAmount = 0L;

                        String pay_limit = (String) params.get("pay_limit");
                        if (pay_limit != null && !TextUtils.isEmpty(pay_limit)) {
                            payLimitSettingAmount = Long.parseLong(pay_limit);
                        }

                        String remaining_limit = (String) params.get("remaining_limit");
                        if (remaining_limit != null && !TextUtils.isEmpty(remaining_limit)) {
                            remainingPurchasableAmount = Long.parseLong(remaining_limit);
                        }
                        mCallback.onFail(new PPPurchaseException(PPPurchaseConfig.getStore(), apiException.getResultCode(), ppProductType, storeInAppId, apiException.getErrorMessageDetail(), payLimitSettingAmount, remainingPurchasableAmount));
                    } else {
                        // Any other API error carries the result code, product type, item id and
                        // the server's detail message, with the store taken from PPPurchaseConfig.
                        mCallback.onFail(new PPPurchaseException(PPPurchaseConfig.getStore(), apiException.getResultCode(), ppProductType, storeInAppId, apiException.getErrorMessageDetail()));
                    }
                } else {
                    // Errors that are neither network nor API errors pass through unchanged.
                    super.onFail(e);
                }
            }
        });
    }

    /**
     * Registers the fallback listener for retryUnfinishedPurchase, and a later call replaces the
     * earlier one.
     */
    public void setOnRetryPurchaseListener(PPCallback<List<IAPResult>> retryPurchaseListener) {
        this.retryPurchaseListener = retryPurchaseListener;
    }

    /**
     * A new helper is created on every call, based on the store configured at that moment.
     * TSTORE21, TSTORE16 and GALAXY get their own helpers, and any other value, null included,
     * falls back to PPPurchaseStoreGoogleAlPay.
     */
    private PPPurchaseStore getBillingHelperByStore() {
        if (PPStore.TSTORE21 == PPPurchaseConfig.getStore()) {
            return new PPPurchaseStoreOnestore21();
        } else if (PPStore.TSTORE16 == PPPurchaseConfig.getStore()) {
            return new PPPurchaseStoreOnestore16();
        } else if (PPStore.GALAXY == PPPurchaseConfig.getStore()) {
            return new PPPurchaseGalaxyStore();
        } else {
            return new PPPurchaseStoreGoogleAlPay();
        }
    }
}
