package com.fendabex.adiscope.core.helper;

import android.app.DialogFragment;

/** Told when a dialog was closed. */
public interface DialogListener {
    void onDialogClosed(DialogFragment dialog);
}
