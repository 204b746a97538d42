/*
 * Turns purchase failures into user-facing messages. For a PPPurchaseException, showErrorDialog
 * asks getErrorToString for a localized text. When one exists, it shows that text in a base error
 * dialog prefixed with the API server in brackets; other exceptions go to the network error
 * dialog. getErrorToString checks the result code against the pay and Google error codes in order,
 * and falls back to the exception's own error message.
 */
package com.brareno.purchase;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetwork;
import com.brareno.network.PPNetworkError;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.model.PPProductType;

public class PPPurchaseError {

    private PPPurchaseError() {
    }

    public static Dialog showErrorDialog(Context context, PPException ppException, PPCallback<?> callback) {
        if (ppException instanceof PPPurchaseException) {
            String purchaseError = getErrorToString(context, (PPPurchaseException) ppException);
            // When the text is empty and a callback exists, the exception goes to onFail, no
            // dialog is shown and null is returned. When the text is empty and there is no
            // callback, control falls through to the network error dialog below.
            if (!TextUtils.isEmpty(purchaseError)) {
                return PPBaseError.makeErrorDialog(context, "[" + PPNetwork.getApiServer() + "]" + purchaseError, ppException, callback);
            } else {
                if (callback != null) {
                    callback.onFail(ppException);
                    return null;
                }
            }
        }
        return PPNetworkError.showErrorDialog(context, ppException, callback);
    }

    public static String getErrorToString(Context context, PPPurchaseException ppPurchaseException) {
        // Each check calls equals on the constant's code, so a null result code matches no branch
        // and ends at the fallback message.
        if (PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_already_owned);
        } else if (PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_verify_timeout);
        } else if (PayErrorCode.API_ERR_PAY_VERIFY.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_verify);

            // Pay Error - Wrong User
        } else if (PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code.equals(ppPurchaseException.getResultCode())) {
            // Wrong-member errors choose a text by product type: CONSUMABLE gets the consumable
            // text, and any other type, including null, gets the subscription text.
            if (PPProductType.CONSUMABLE == ppPurchaseException.getProductType()) {
                return context.getString(R.string.pp_pay_error_wrong_member_consumable);
            } else {
                return context.getString(R.string.pp_pay_error_wrong_member_subscription);
            }
            // Invalid Pay Id
        } else if (PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_invalid_pay_id);

            // google billing error
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_billing_unavailable);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_item_unavailable);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_developer_error);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_error);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_item_now_owned);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code.equals(ppPurchaseException.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_error);

        }
        // A code not listed above returns the exception's own message. If that message is empty,
        // showErrorDialog takes its no-text path.
        return ppPurchaseException.getErrorMsg();
    }
}
