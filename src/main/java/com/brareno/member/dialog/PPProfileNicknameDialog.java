/*
 * Lets the user enter a new nickname and submit it with the confirm button or the keyboard's Done
 * key. Both routes lead to onTaskLoad, and getTask sends the field's current text. On success the
 * new nickname is written to the logged-in member and to the last-login record before the dialog
 * closes. On failure an error dialog is shown and this dialog stays open so the user can retry.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.widget.PPEditItem;

public class PPProfileNicknameDialog extends PPTaskDialog<Boolean, String> implements TextView.OnEditorActionListener {

    private Button btnConfirm;
    private PPEditItem editNickname;

    public PPProfileNicknameDialog(Context context, PPCallback<String> callback) {
        super(context, callback);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_nickname);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_nickname;
    }

    @Override
    protected PPWorkTask<?, Boolean> getTask() {
        return PPMemberApi.requestNicknameUpdate(editNickname.getEditValue(), taskCallback);
    }

    @Override
    protected void onCreateView() {
        editNickname = (PPEditItem) findViewById(R.id.pp_edit_nickname);
        // Keeps editing inside the dialog rather than in the full-screen editor the keyboard can
        // switch to in landscape.
        editNickname.getEdit().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editNickname.getEdit().setInputType(EditorInfo.TYPE_CLASS_TEXT);
        editNickname.getEdit().setOnEditorActionListener(this);

        btnConfirm = (Button) findViewById(R.id.pp_btn_confirm);
        btnConfirm.setOnClickListener(v -> onTaskLoad());
    }

    @Override
    protected void onSuccess(Boolean result) {
        // The field is read again here, so the stored nickname is whatever text the field holds
        // when the success arrives. The cast assumes the factory returns PPAuthImpl.
        PPAuth auth = PPAuth.Factory.getInstance();
        auth.getLoginMember().setNickname(editNickname.getEditValue());
        ((PPAuthImpl) auth).setLastLoginMemberNickname(editNickname.getEditValue());

        // The local records are updated before the dialog closes and before the caller is
        // notified.
        dismiss();

        callback.onSuccess(editNickname.getEditValue());
    }

    @Override
    protected void onFail(PPException caughtException) {
        // The dialog is not dismissed, so the typed nickname stays in place for another attempt.
        PPMemberError.showErrorDialog(getContext(), caughtException);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done goes through the confirm button, so both routes share one submit path; other
        // actions are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnConfirm.performClick();
            return true;
        }
        return false;
    }

}
