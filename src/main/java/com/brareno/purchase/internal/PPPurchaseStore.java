/*
 * Defines the purchase flow shared by the store helpers and leaves the store calls to subclasses.
 * purchase first runs checkDuplicate, which looks up an unfinished purchase of the same item
 * through queryInventoryAndVerify. A found purchase fails the request, while none found starts the
 * subclass payment. Subclasses report server verification through handleVerifyResult, which turns
 * an IAPResult into a cancel, a failure or a success on a Void callback.
 */
package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPLoadDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;

import java.util.List;

/**
 * 인앱 결제 API 관련 내부 구현  클래스
 */
public abstract class PPPurchaseStore {
    /**
     * Shared logger for every store helper, whose debug lines include the item id, product type
     * and user payload.
     */
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStore.class);

    /**
     * Store reported in the duplicate-purchase exceptions built by purchase.
     */
    private final PPStore mStore;

    protected PPPurchaseStore(PPStore store){
        mStore = store;
    }

    /**
     * for staring payment sequence.
     *
     * @param activity
     * @param payPossible payment possibility object for payment.
     * @param storeInAppId internal identifier of product for payment
     * @param userPayload app developer define param
     * @param loadDialog payment progress popup destroyed after completing payment
     * @param purchaseListener response result when payment request was completed.
     */
    public final void purchase(final Activity activity, final PayPossibleResult payPossible, final String storeInAppId, final String userPayload, final PPLoadDialog loadDialog, PPCallback<IAPResult> purchaseListener){
        logger.d("Purchase - storeInAppId : %s, productType : %s, userPayload : %s", storeInAppId, payPossible.getProductType(), userPayload);

        //fails if an unfinished purchase of the item exists, otherwise starts the payment
        PPCallback<IAPResult> callback = new PPCallback<IAPResult>(purchaseListener) {
            @Override
            public void onSuccess(IAPResult result) {
                // The loading dialog closes once the duplicate check succeeds, whatever its
                // result, before payment starts.
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                // A non-null result means an unfinished purchase of this item exists, and no
                // payment starts. A consumable fails as not consumed, and any other type fails as
                // not taking effect.
                if (result != null) {
                    if (payPossible.getProductType() == PPProductType.CONSUMABLE) {
                        super.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code, payPossible.getProductType(), storeInAppId, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.name()));
                    } else {
                        super.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.code, payPossible.getProductType(), storeInAppId, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.name()));
                    }
                } else {
                    // Payment runs only when the check found nothing, and its result goes to
                    // mCallback.
                    payment(activity, storeInAppId, userPayload, payPossible, mCallback);
                }
            }
        };

        checkDuplicate(activity, storeInAppId, callback);
    }

    /**
     * Retrieve invalid payment product list
     *
     * @param context
     * @param purchaseListener response result when payment request was completed.
     */
    public final void retryUnfinishedPurchase(Context context, final PPCallback<List<IAPResult>> purchaseListener) {
        // Delegates to the list form of queryInventoryAndVerify with the listener unchanged.
        queryInventoryAndVerify(context, purchaseListener);
    }

    /**
     * Starts the store's billing for one item. purchase calls it only after the duplicate check
     * found no unfinished purchase.
     */
    protected abstract void payment(Activity activity, String storeInAppId, String userPayload, PayPossibleResult payPossible, PPCallback<IAPResult> purchaseListener);
    protected abstract void queryInventoryAndVerify(Context context, final PPCallback<List<IAPResult>> purchaseListener);
    /**
     * Single-item lookup used by checkDuplicate. Success with null means nothing is unfinished, a
     * non-null result means an unfinished purchase, and a PPCancelException is treated the same as
     * null.
     */
    protected abstract void queryInventoryAndVerify(Context context, final String storeInAppId, final PPCallback<IAPResult> purchaseListener);

    /**
     * finishing payment sequence
     *
     * @param context
     * @param payId payment sequence number
     */
    public abstract void finishPurchase(Context context, String payId, PPCallback<Boolean> purchaseListener);

    /**
     * Check duplicated payment product
     *
     * @param activity
     * @param storeInAppId internal identifier of product for payment
     * @param result purchase result
     */
    private void checkDuplicate(Activity activity, String storeInAppId, PPCallback<IAPResult> result) {
        queryInventoryAndVerify(activity, storeInAppId, new PPCallback<IAPResult>(result) {
            @Override
            public void onFail(PPException e) {
                // A PPCancelException from the lookup becomes success with null, so purchase goes
                // on to payment, while any other failure ends the purchase.
                if (e instanceof PPCancelException) {
                    //If the user canceled the payment, continue in progress.
                    super.onSuccess(null);
                } else {
                    super.onFail(e);
                }
            }
        });
    }

    /**
     * The checks run in order, so a canceled consumable is handled before the result flag is read.
     */
    protected void handleVerifyResult(Context context, IAPResult verifyData, PPCallback<Void> result) {
        // A canceled consumable is finished on the server first. It is then reported as
        // PPCancelException whether finishing succeeds or fails.
        if (PPProductType.CONSUMABLE == verifyData.getProductType() && verifyData.isCanceled()) {
            logger.d("registerMarketV3 result: already item cancel, product_id : %s", verifyData.getProductId());
            finishPurchase(context, verifyData.getPayId(), new PPCallback<Boolean>(){
                @Override
                public void onSuccess(Boolean value) {
                    result.onFail(new PPCancelException("Payment cancel"));
                }

                @Override
                public void onFail(PPException e){
                    result.onFail(new PPCancelException("Payment cancel"));
                }
            });
        } else if (!verifyData.getResult()) {
            logger.d("registerMarketV3 result error : %s", verifyData.toString());

            result.onComplete();

            // A nonzero wrong-member value is reported as a decimal string, for example 12 becomes
            // "12". Otherwise the failure is a plain verification error, and in both cases
            // onComplete has already run.
            if (verifyData.getWrongMember() != 0L) {
                result.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, verifyData.getProductType(), verifyData.getProductId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.name(), Long.toString(verifyData.getWrongMember())));
            } else {
                result.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_VERIFY.code, verifyData.getProductType(), verifyData.getProductId(), PayErrorCode.API_ERR_PAY_VERIFY.name()));
            }
        } else if (PPProductType.SUBSCRIPTION == verifyData.getProductType() && verifyData.getIsEffected()) {
            // A verified subscription that is already in effect fails as already owned instead of
            // succeeding.
            logger.d("registerMarketV3 result: already item effectuate, product_id : %s", verifyData.getProductId());

            result.onComplete();

            result.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code, verifyData.getProductType(), verifyData.getProductId(), PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.name()));
        } else {
            // Success, with no value, is reached only by a successful result that is neither a
            // canceled consumable nor a subscription already in effect.
            result.onSuccess(null);
        }
    }
}
