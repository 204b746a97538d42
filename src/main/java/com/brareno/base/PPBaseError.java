/*
 * Shows error dialogs for PPException failures: the overloads pick the default or a given string
 * resource and all end in the String overload. That overload either skips the dialog for
 * cancellations or shows a confirm dialog whose button reports the failure to the callback.
 */
package com.brareno.base;

import android.app.Dialog;
import android.content.Context;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;

public class PPBaseError {

    private PPBaseError() {}

    public static Dialog showErrorDialog(Context context, PPException e) {
        return showErrorDialog(context, e, null);
    }

    public static Dialog showErrorDialog(Context context, PPException e, final PPCallback<?> callback) {
        return makeErrorDialog(context, R.string.pp_base_error, e, callback);
    }

    public static Dialog makeErrorDialog(Context context, int messageId, final PPException e, final PPCallback<?> callback) {
        return makeErrorDialog(context, context.getString(messageId), e, callback);
    }

    public static Dialog makeErrorDialog(Context context, String message, final PPException e, final PPCallback<?> callback) {
        // A cancellation reports onFail at once and returns null with no dialog, so callers must
        // handle a null Dialog.
        if (e instanceof PPCancelException) {
            if (callback != null)
                callback.onFail(e);
            return null;
        }

        return PPDialogUtil.makeConfirmDialog(context, message,
                (dialog, which) -> {
                    if (callback != null)
                        callback.onFail(e);
                });
    }
}
