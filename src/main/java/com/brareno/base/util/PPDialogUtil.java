/*
 * Builds and shows PPConfirmDialog instances; every makeConfirmDialog and
 * makeConfirmWithCancelDialog overload fills in defaults and ends in the seven-argument method.
 * There, 0 means "no string resource" for the title and the buttons, and all shorter overloads
 * pass Gravity.CENTER for the message. positiveButtonText alone decides whether the dialog has one
 * or two buttons. The same choice sets which button code the listener receives on cancel or when
 * the host activity is already closing.
 */
package com.brareno.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import androidx.annotation.StringRes;

import com.brareno.R;
import com.brareno.base.dialog.PPConfirmDialog;

public class PPDialogUtil {

    private PPDialogUtil() {

    }

    /**
     * With setCancelable(false) the back key no longer cancels the dialog, so it no longer
     * triggers the cancel listener set by makeConfirmWithCancelDialog.
     */
    public static void disableBackKey(Dialog dialog) {
        dialog.setCancelable(false);
    }

    /**
     * Single-button dialog with no title and no listener; the button text resolves to
     * pp_btn_confirm.
     */
    public static PPConfirmDialog makeConfirmDialog(Context context, String message) {
        return makeConfirmDialog(context, message, null);
    }

    public static PPConfirmDialog makeConfirmDialog(Context context, @StringRes int title, String message) {
        return makeConfirmDialog(context, title, message, null);
    }

    /**
     * Title 0 and positive text 0 give a single confirm button, and a cancel is reported to the
     * listener as BUTTON_POSITIVE.
     */
    public static PPConfirmDialog makeConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return makeConfirmDialog(context, 0, message, listener);
    }

    public static PPConfirmDialog makeConfirmDialog(Context context, @StringRes int title, String message, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, title, message, 0, listener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, String message, @StringRes int positiveButtonText, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, 0, message, positiveButtonText, listener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, @StringRes int title, String message, @StringRes int positiveButtonText, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, title, message, Gravity.CENTER, positiveButtonText, 0, listener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, String message, @StringRes int positiveButtonText, @StringRes int negativeButtonText, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, 0, message, Gravity.CENTER, positiveButtonText, negativeButtonText, listener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, @StringRes int title, String message, int messageGravity, @StringRes int positiveButtonText, @StringRes int negativeButtonText, DialogInterface.OnClickListener listener) {
        PPConfirmDialog dialog = new PPConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMessageGravity(messageGravity);

        // With no positive text the dialog has one button: the positive slot shows
        // negativeButtonText if given, otherwise pp_btn_confirm, and no negative text is set. With
        // a positive text, the negative button falls back to pp_btn_cancel.
        if (positiveButtonText == 0) {
            dialog.setPositiveButtonText(negativeButtonText == 0 ? R.string.pp_btn_confirm : negativeButtonText);
        } else {
            dialog.setPositiveButtonText(positiveButtonText);
            dialog.setNegativeButtonText(negativeButtonText == 0 ? R.string.pp_btn_cancel : negativeButtonText);
        }

        dialog.setOnClickListener(listener);
        // A cancel is reported as BUTTON_POSITIVE for one-button dialogs and BUTTON_NEGATIVE for
        // two-button ones, so the listener handles every way of leaving the dialog.
        dialog.setOnCancelListener(dialogInterface ->
                {
                    if (listener != null) {
                        listener.onClick(dialogInterface, positiveButtonText == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                    }

                }
        );

        // For a finishing or destroyed activity the dialog is returned unshown. The listener is
        // called at once with a null DialogInterface and the button code a cancel would use, so
        // listeners must accept null as their first argument.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (activity.isFinishing() || activity.isDestroyed()) {
                if (listener != null) {
                    listener.onClick(null, positiveButtonText == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                }

                return dialog;
            }
        }

        dialog.show();
        return dialog;
    }

}
