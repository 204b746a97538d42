/*
 * Sets a new password for an account picked from the auth info passed in the arguments under
 * "authInfo", then logs in with it. onCreate reads that AuthInfo before the base onViewCreated
 * calls setLastLoginId, which fills the disabled id field's dropdown from it. onViewCreated then
 * wires a confirm field and a live format warning, and replaces the base button handler. A click
 * checks the id, the password format and the confirmation, then sends the reset with the auth
 * token. On a true result it starts the base login task from getTask, whose outcome goes through
 * the base onSuccess and onFail.
 */
package com.brareno.member.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.AuthId;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.api.model.MemberAttribute;
import com.brareno.member.fragment.login.PPLoginBaseFragment;
import com.brareno.member.util.PPValidatorUtil;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;

public class PPPasswordResetFragment extends PPLoginBaseFragment {
    private LinearLayout llPassWarn;
    private PPEditItem editPwConfirm;

    private AuthInfo authInfo;

    @Override
    public String getTitle() {
        return getString(R.string.pp_reset_password);
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_reset_password;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // Runs only after a successful reset, so the login uses the password just set.
        return PPLoginApi.requestLogin(context, editId.getEditValue(),
                editPw.getEditValue(), ppCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 33 added the typed getSerializable overload; older releases need the untyped call
        // and a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            authInfo = requireArguments().getSerializable("authInfo", AuthInfo.class);
        } else {
            authInfo = (AuthInfo) requireArguments().getSerializable("authInfo");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without auth info there is no token to reset with, so the screen backs out before
        // touching any of its own views.
        if (authInfo == null) {
            onBackPressed();
            return;
        }

        llPassWarn = view.findViewById(R.id.pp_ll_reset_password_warn);
        editPwConfirm = view.findViewById(R.id.pp_edit_pass_confirm);

        // The warning starts visible because the password field starts empty; PasswordListener
        // hides it once the text passes the password format check.
        llPassWarn.setVisibility(View.VISIBLE);

        // Same masking and input type the base applies to the first password field, so both fields
        // behave alike.
        editPwConfirm.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        editPwConfirm.getEdit().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        PasswordListener pwListener = new PasswordListener();
        // Setting an editor listener here replaces the one the base put on the same field, so Done
        // submits without the base's enabled-button check.
        editPw.getEdit().addTextChangedListener(pwListener);
        editPw.getEdit().setOnEditorActionListener(pwListener);

        // Replaces the base click handler, which would start the login task directly; here the
        // reset has to succeed first.
        btnLogin.setOnClickListener(v -> {
            if (!checkEditTextField()) {
                return;
            }
            resetPasswordProcess();
        });
    }

    @Override
    protected boolean checkEditTextField() {
        if (TextUtils.isEmpty(editId.getEditValue())) {
            // The id field is disabled and can only be filled from the dropdown, so the dialog's
            // button opens that list.
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_select_email),
                    (dialog, which) -> editId.getAutoCompleteTextView().showDropDown());
            return false;
        }

        if (!PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD,
                editPw.getEditValue())) {
            editPw.requestFocus();
            PPDialogUtil.makeConfirmDialog(context,
                    getString(R.string.pp_signup_pass_wrong_detail));
            return false;
        }

        // Exact string comparison, e.g. "abc123!" against "abc123" fails and focuses the confirm
        // field.
        if (!editPw.getEditValue().equals(editPwConfirm.getEditValue())) {
            editPwConfirm.requestFocus();
            PPDialogUtil.makeConfirmDialog(context,
                    getString(R.string.pp_reset_error_password_confirm));
            return false;
        }
        return true;
    }

    /**
     * Sends the reset request through a callback dialog and handles its outcome; after result code
     * 107 it refreshes the auth info and calls itself again.
     */
    private void resetPasswordProcess() {
        PPCallbackDialog<Boolean> callbackDialog = new PPCallbackDialog<>(context,
                new PPCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        // A false or a null result both count as failure and show the generic
                        // error.
                        if (isSuccess != null && isSuccess) {
                            onTaskLoad();
                        } else {
                            PPDialogUtil.makeConfirmDialog(context,
                                    getString(R.string.pp_base_error));
                        }
                    }

                    @Override
                    public void onFail(PPException e) {
                        // On result code 107 the auth info is fetched again and the reset is
                        // retried with the new token; any other failure goes to the shared member
                        // error dialog.
                        if (e instanceof PPApiException
                                && "107".equals(
                                        ((PPApiException) e).getResultCode())) {
                            PPAuthApi.requestMemberAuthInfo(
                                    new PPCallbackWrapped<Boolean, AuthInfo>(this) {
                                        @Override
                                        public void onSuccess(
                                                AuthInfo authInfo) {
                                            // Written back to the arguments so onCreate reads the
                                            // refreshed value if the fragment is recreated, and to
                                            // the field so the retry sends its token.
                                            requireArguments().putSerializable("authInfo",
                                                    authInfo);
                                            PPPasswordResetFragment.this.authInfo = authInfo;
                                            resetPasswordProcess();
                                        }
                                    });
                        } else {
                            PPMemberError.showErrorDialog(context, e);
                        }
                    }
                });
        // The dialog both holds the task and serves as its callback, so the outcome reaches the
        // PPCallback given to the dialog above.
        callbackDialog.setTask(PPAuthApi.requestPasswordReset(authInfo.getToken(),
                editId.getEditValue(), editPw.getEditValue(), callbackDialog));
    }

    // Override: 로그인 화면과 달리 비밀번호 변경시에는 Auth 서버에서 받아온 필요한 리스트를 제공합니다. (이메일 드롭다운 리스트 제공)
    @Override
    protected void setLastLoginId() {
        // Disabled before any early return, so the id can only come from the auth server's list.
        editId.setEnabled(false);

        // runs from super.onViewCreated, before onViewCreated leaves a screen without AuthInfo
        if (authInfo == null) {
            return;
        }
        if (authInfo.getPmangids() == null || authInfo.getPmangids().isEmpty()) {
            // 목록 없음.
            return;
        }

        editId.getIconArrow().setVisibility(View.VISIBLE);
        // The adapter is attached empty and then filled in the loop; only entries whose SNS code
        // equals the literal below are added.
        ArrayAdapter<String> AA = new ArrayAdapter<>(context, R.layout.pp_row_dropdown);
        editId.getAutoCompleteTextView().setAdapter(AA);
        for (AuthId authId : authInfo.getPmangids()) {
            // 간편 로그인 아이디는 제외한다.
            if ("PMANG".equals(authId.getSnsCd())) {
                AA.add(authId.getPmangId());
            }
        }
        // A threshold of 100 typed characters keeps typing from triggering the list, so it opens
        // through explicit showDropDown calls.
        editId.getAutoCompleteTextView().setThreshold(100);
        // Posted to the main looper so the dropdown opens after the current view setup finishes;
        // skipped when no entry passed the filter.
        if (!AA.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(
                    () -> editId.getAutoCompleteTextView().showDropDown());
        }
    }

    // 비밀번호 실시간 유효성 검사 리스너 클래스
    private class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated on every edit, so the warning follows the current text rather than only
            // the last submit.
            if (PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, s.toString())) {
                llPassWarn.setVisibility(View.GONE);
            } else {
                llPassWarn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done from the soft keyboard, or an Enter key-down from a hardware key, submits;
            // returning false lets the default editor action run as well.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                btnLogin.performClick();
            }
            return false;
        }
    }
}
