package com.fendabex.adiscope.core.cache;

import android.app.DialogFragment;

/** Told when the user confirms a dialog. */
public interface DialogActionListener {
    void onConfirm(DialogFragment dialog);
}
