/*
 * Shows the denied permissions as grouped text and lets the user choose between exiting and
 * opening settings. The choice is reported through the callback when the dialog closes. The back
 * key and outside touches are disabled, which leaves the two buttons as the user's controls. Each
 * button sets isSuccess before dismissing, and onDismiss turns that flag into onSuccess or a
 * PPPermissionException failure.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;

import java.util.List;

public class PPPermissionExplainDialog extends Dialog implements DialogInterface.OnDismissListener {
    private final List<String> deniedPermissions;
    private final PPCallback<Void> callback;
    /**
     * Defaults to false, so any dismissal that does not come from the settings button, including
     * one triggered from outside, reports failure.
     */
    private boolean isSuccess;

    public PPPermissionExplainDialog(Context context, List<String> deniedPermissions, PPCallback<Void> callback) {
        super(context);
        this.deniedPermissions = deniedPermissions;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pp_dialog_permission_setting);
        PPDialogUtil.disableBackKey(this);
        setCanceledOnTouchOutside(false);

        onInitUI();
        onInitListener();

    }

    private void onInitUI() {
        TextView tvPermission = findViewById(R.id.pp_tv_permission);
        tvPermission.setText(PPPermissionManager.converterGroup(getContext(), deniedPermissions));
    }

    private void onInitListener() {
        // The dialog registers itself, so the callback runs after every dismiss, whatever caused
        // it.
        setOnDismissListener(this);

        findViewById(R.id.pp_btn_exit).setOnClickListener(view -> {
            isSuccess = false;
            dismiss();
        });
        findViewById(R.id.pp_btn_setting).setOnClickListener(view -> {
            isSuccess = true;
            dismiss();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isSuccess) {
            callback.onSuccess(null);
        } else {
            callback.onFail(new PPPermissionException(deniedPermissions));
        }
    }
}
