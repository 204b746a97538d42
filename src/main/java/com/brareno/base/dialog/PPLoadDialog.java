package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.brareno.R;

/**
 * The progress shown while an SDK request runs.
 */
public class PPLoadDialog extends Dialog {

    public PPLoadDialog(Context context) {
        super(context, R.style.pp_dialog_loading);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_progress);
    }
}
