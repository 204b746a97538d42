/*
 * Runs a two-step phone number change inside a dialog. The user enters a number, and a code
 * request goes out through the inherited task machinery. When that request succeeds, the view
 * swaps to a code-entry panel with a three-minute countdown on the confirm button. Confirming
 * sends the code in a separate callback dialog: a result of 1 closes this dialog and hands the
 * phone number to the caller's callback. The countdown Timer, its TimerTask and expireTime are
 * shared state that stopTimer tears down when the user goes back, a new code is requested, or the
 * dialog is dismissed.
 */
package com.brareno.member.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.widget.PPEditItem;

import java.util.Timer;
import java.util.TimerTask;

public class PPProfilePhoneDialog extends PPTaskDialog<Boolean, String> {

    /**
     * 3 * 60 * 1000 = 180000 ms; setExportTime copies this into expireTime each time a code is
     * issued.
     */
    private static final int EXPORT_TIMER = 3 * 60 * 1000; //3분

    private LinearLayout llPhone, llCode, llCodeWarn;
    private TextView tvCodeGuide;
    private PPEditItem editPhone, editCode;
    private Button btnConfirm;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining milliseconds on the countdown; it is only changed inside runOnUiThread, so reads
     * and writes stay on the UI thread.
     */
    private long expireTime;

    public PPProfilePhoneDialog(Context context, PPCallback<String> callback) {
        super(context, callback);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_phone_change);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_phone;
    }

    @Override
    protected PPWorkTask<?, Boolean> getTask() {
        // Sends the typed number and routes the response through the inherited taskCallback, so
        // this class's onSuccess or onFail receives the result.
        return PPAuthApi.requestPhoneAuthCode(editPhone.getEditValue(), taskCallback);
    }

    @Override
    protected void onCreateView() {
        llPhone = (LinearLayout) findViewById(R.id.pp_ll_phone);
        llCode = (LinearLayout) findViewById(R.id.pp_ll_code);
        llCodeWarn = (LinearLayout) findViewById(R.id.pp_ll_code_warn);
        tvCodeGuide = (TextView) findViewById(R.id.pp_tv_code_guide);

        editPhone = (PPEditItem) findViewById(R.id.pp_edit_phone);
        editCode = (PPEditItem) findViewById(R.id.pp_edit_code);
        View sendButton = findViewById(R.id.pp_btn_send);
        btnConfirm = (Button) findViewById(R.id.pp_btn_confirm);

        editPhone.getEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        editCode.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps code input at six characters; onClick separately refuses codes shorter than three.
        editCode.getEdit().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Pressing Done on the keyboard reuses the button click path, so the same length checks
        // apply.
        editPhone.getEdit().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendButton.performClick();
                return true;
            }
            return false;
        });
        editCode.getEdit().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnConfirm.performClick();
                return true;
            }
            return false;
        });

        sendButton.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pp_btn_send) {
            // Numbers shorter than three characters are ignored silently, with no request and no
            // message.
            if (editPhone.getEditValue().length() < 3)
                return;
            // onTaskLoad skips the call while a previous request is still running, so repeated
            // taps do not stack requests.
            onTaskLoad();
        } else if (view.getId() == R.id.pp_btn_confirm) {
            if (editCode.getEditValue().length() < 3)
                return;
            // The confirm result comes back as an Integer: 1 means the code was accepted, and any
            // other value shows the warning row and keeps this dialog open.
            PPCallbackDialog dialog = new PPCallbackDialog<Integer>(getContext(), null) {
                @Override
                public void onSuccess(Integer value) {
                    if (value != 1) {
                        llCodeWarn.setVisibility(View.VISIBLE);
                    } else {
                        // Dismissing first stops the timer and, through PPTaskDialog.dismiss,
                        // sends callback.onComplete before the phone number reaches
                        // callback.onSuccess.
                        PPProfilePhoneDialog.this.dismiss();
                        PPProfilePhoneDialog.this.callback.onSuccess(editPhone.getEditValue());
                    }
                }

                @Override
                public void onFail(PPException e) {
                    PPMemberError.showErrorDialog(PPProfilePhoneDialog.this.getContext(), e);
                }
            };
            dialog.setTask(PPAuthApi.requestPhoneAuthCodeConfirm(editCode.getEditValue(), dialog));
        } else {
            super.onClick(view);
        }
    }

    /**
     * Returns to the phone-entry panel. The back arrow's listener is removed so a second press
     * does nothing, and the countdown is stopped so it cannot call this again.
     */
    private void backPhoneNumber() {
        mBarTitle.setTitle(getContext().getString(R.string.pp_phone_change));
        mBarTitle.setPrevImageListener(null);
        llPhone.setVisibility(View.VISIBLE);
        llCode.setVisibility(View.GONE);
        stopTimer();
    }

    private void setExportTime() {
        // Stopping first means that requesting a new code restarts the countdown instead of
        // running two timers at once.
        stopTimer();
        expireTime = EXPORT_TIMER;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so UI updates are posted to the Activity.
                // Without an Activity context the timer is cancelled on its first tick and the
                // button keeps its plain label.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(() -> {
                        // With delay 0 and period 1000, the first tick shows 2:59 (179000 ms) and
                        // tick 180 shows 0:00. Tick 181 drops to -1000, which returns to phone
                        // entry.
                        expireTime -= 1000;
                        if (expireTime < 0) {
                            backPhoneNumber();
                        } else {
                            String str = mContext.getString(R.string.pp_btn_confirm) + " (" + DateFormat.format("m:ss", expireTime) + ")";
                            btnConfirm.setText(str);
                        }
                    });
                } else {
                    stopTimer();
                }
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Nulls both fields so that calling it again, as dismiss and backPhoneNumber may, does
     * nothing.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onSuccess(Boolean result) {
        llPhone.setVisibility(View.GONE);
        mBarTitle.setTitle(getContext().getString(R.string.pp_phone_auth_code_insert));
        mBarTitle.setPrevImageListener(v -> backPhoneNumber());
        // The guide text embeds the number the code was sent to.
        tvCodeGuide.setText(mContext.getString(R.string.pp_phone_auth_code_guide, editPhone.getEditValue()));
        editCode.getEdit().setText("");
        llCodeWarn.setVisibility(View.GONE);
        llCode.setVisibility(View.VISIBLE);
        editCode.getEdit().requestFocus();
        btnConfirm.setText(R.string.pp_btn_confirm);
        setExportTime();
    }

    @Override
    protected void onFail(PPException e) {
        PPMemberError.showErrorDialog(getContext(), e);
    }

    @Override
    public void dismiss() {
        stopTimer();
        super.dismiss();
    }
}
