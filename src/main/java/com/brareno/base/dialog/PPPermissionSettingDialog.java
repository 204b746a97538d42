/*
 * Shows a modal dialog that names the denied permissions and reports the user's choice through one
 * callback. onCreate builds the view and wires the two buttons. Each button records its choice in
 * isSuccess and dismisses the dialog. onDismiss, registered as the dialog's own dismiss listener,
 * then turns that flag into onSuccess or onFail.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;

public class PPPermissionSettingDialog extends Dialog implements DialogInterface.OnDismissListener {

	private final PPCallback<Void> callback;
	private final String[] deniedPermissions;

	/**
	 * Stays false unless the settings button is pressed, so any dismissal not triggered by that
	 * button is reported as a failure.
	 */
	private boolean isSuccess;

	public PPPermissionSettingDialog(Context context, String[] deniedPermissions, PPCallback<Void> callback) {
		super(context);

		this.deniedPermissions = deniedPermissions;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pp_dialog_permission_setting);

		// With the back key and outside touches both blocked, the two buttons are the user's only
		// way to close the dialog.
		PPDialogUtil.disableBackKey(this);

		setCanceledOnTouchOutside(false);

		onInitUI();
		onInitListener();
	}

	private void onInitUI() {
		((TextView)findViewById(R.id.pp_tv_permission)).setText(PPPermissionManager.converterGroup(getContext(), deniedPermissions));
	}

	private void onInitListener() {
		setOnDismissListener(this);

		findViewById(R.id.pp_btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				isSuccess = false;
				dismiss();
			}
		});

		findViewById(R.id.pp_btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				isSuccess = true;
				dismiss();
			}
		});
	}

	@Override public void onDismiss(DialogInterface dialogInterface) {
		if(isSuccess) {
			callback.onSuccess(null);
		}else {
			callback.onFail(new PPPermissionException(deniedPermissions));
		}
	}
}
