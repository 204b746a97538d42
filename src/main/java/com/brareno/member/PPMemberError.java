/*
 * Builds error dialogs for member operations. An API failure whose result code has a
 * member-specific message gets a dialog with that text; every other error falls back to the
 * network module's generic dialog.
 */
package com.brareno.member;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkError;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

public class PPMemberError {

    private PPMemberError() {
    }

    public static Dialog showErrorDialog(Context context, PPException e) {

        // Same as the three-argument form, with null as the dismiss callback.
        return showErrorDialog(context, e, null);
    }

    public static Dialog showErrorDialog(Context context, PPException e, PPCallback<?> dismissCallback) {

        if (e instanceof PPApiException) {
            final PPApiException apiException = (PPApiException) e;
            String resultCodeError = getErrorToString(context, apiException);
            // A null or empty message means no member-specific text exists, so the generic network
            // dialog is used instead.
            if (!TextUtils.isEmpty(resultCodeError)) {
                return PPBaseError.makeErrorDialog(context, resultCodeError, e, dismissCallback);
            }
        }

        return PPNetworkError.showErrorDialog(context, e, dismissCallback);
    }

    private static String getErrorToString(Context context, PPApiException apiException) {
        String resultCode = apiException.getResultCode();

        // Only the access-token auth error has its own string here; a null result code would throw
        // on this equals call.
        if (resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
            return context.getString(R.string.pp_auth_error_auth_member);
        } else {
            return null;
        }
    }
}
