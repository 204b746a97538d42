/*
 * Shared base for the login-style screens. It finds the id, password and login button views, sets
 * their input types, and on a valid click starts the task that subclasses supply through getTask.
 * While that task runs, the button is disabled by onPrepare and re-enabled by onComplete.
 * onSuccess returns the LoginResult to the calling activity under "value" and finishes. onFail
 * routes known API result codes to captcha screens or dialogs, a merge screen, URL dialogs or the
 * unregister flow, and falls back to the generic member error; subclasses override setLastLoginId,
 * checkEditTextField and onFail to change how the id is filled and checked.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.PPMember;
import com.brareno.member.PPMemberError;
import com.brareno.member.dialog.PPLoginCaptchaDialog;
import com.brareno.member.dialog.PPLoginTurnstileDialog;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.member.widget.PPEditDropItem;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.sns.PPLoginConfig;

import java.util.List;
import java.util.Map;

public abstract class PPLoginBaseFragment extends PPTaskFragment<LoginResult>
        implements TextView.OnEditorActionListener {
    protected Button btnLogin;
    protected PPEditDropItem editId;
    protected PPEditItem editPw;

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);
        editId = layout.findViewById(R.id.pp_edit_id);
        editPw = layout.findViewById(R.id.pp_edit_pass);
        btnLogin = layout.findViewById(R.id.pp_btn_login);

        editId.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        editPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editId.selectedNextFocus(editPw);
        // The fragment itself handles Done on the password field; subclasses may replace this
        // listener.
        editPw.getEdit().setOnEditorActionListener(this);

        btnLogin.setOnClickListener(v -> {
            boolean result = checkEditTextField();

            if (result) {
                onTaskLoad();
            }
        });

        // Runs after the views are found, so overrides can use editId; an override that reads its
        // own state needs that state set earlier, e.g. in onCreate.
        setLastLoginId();

        // Hides that login button when the config disables it; the helper tolerates a layout
        // without the button.
        if (PPLoginConfig.isFacebookLoginDisabled()) {
            disableFacebookLoginButton(layout);
        }

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // btnLogin is still null if the task starts before onViewCreated has run.
        if (btnLogin != null) {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected void onComplete() {
        super.onComplete();

        if (btnLogin != null) {
            btnLogin.setEnabled(true);
        }
    }

    @Override
    protected void onSuccess(LoginResult result) {
        // The caller reads the LoginResult from the "value" extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", result));
        finish();
    }

    @Override
    protected void onFail(PPException e) {
        // Each handled code returns early; only unmatched codes and non-API exceptions reach the
        // generic error dialog at the end.
        if (e instanceof PPApiException) {
            PPApiException appE = (PPApiException) e;
            // Too many wrong passwords moves to the captcha screen, carrying the typed id so that
            // screen can show it in its locked id field.
            if (appE.getResultCode().equals(
                    ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
                // 보안문자 화면으로 전환
                addContent(PPLoginCaptchaFragment.class.getName(),
                        new PPArguBundle().putString("captchaEmail", editId.getEditValue())
                                .getBundle());
                return;
            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_REQUIRED_CHECKBOX_CAPTCHA.code)) {
                // The button stays disabled until the checkbox challenge finishes or is abandoned,
                // so no second login can start in the meantime.
                if (btnLogin != null) {
                    btnLogin.setEnabled(false);
                }
                // The challenge needs a WebView. If none is installed, the install popup is shown
                // instead; its close handler reports a cancel through onFail, which ends at the
                // generic error dialog, and re-enables the button.
                if(!PPWebUtil.checkWebViewInstalled()) {
                    PPWebUtil.openWebViewInstallPopup(context, () -> {
                        PPLoginBaseFragment.this.onFail(new PPCancelException());
                        if(btnLogin != null) {
                            btnLogin.setEnabled(true);
                        }
                    });
                    return;
                }

                // The dialog repeats the login with the same id and password and passes its result
                // back into this fragment's onSuccess or onFail.
                PPLoginTurnstileDialog dialog = new PPLoginTurnstileDialog(context, editId.getEditValue(),
                        editPw.getEditValue(), new PPCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        PPLoginBaseFragment.this.onSuccess(loginResult);
                        if (btnLogin != null) {
                            btnLogin.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPLoginBaseFragment.this.onFail(e);
                        if (btnLogin != null) {
                            btnLogin.setEnabled(true);
                        }
                    }
                });
                dialog.show();
                return;

            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_REQUIRED_CAPTCHA.code)) {
                // Unlike the checkbox branch, the button is left as onComplete set it, since this
                // branch does not disable it.
                PPLoginCaptchaDialog dialog = new PPLoginCaptchaDialog(context, editId.getEditValue(),
                        editPw.getEditValue(), new PPCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        PPLoginBaseFragment.this.onSuccess(loginResult);
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPLoginBaseFragment.this.onFail(e);
                    }
                });
                dialog.show();
                return;

            } else if (appE.getResultCode()
                    .equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                    showUrlDialogIfAvailable(appE);
                return;

            } else if (appE.getResultCode()
                    .equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                // The merge screen receives the typed id and password plus the nickname and apps
                // the server returned in the error parameters.
                Bundle bundle = new Bundle();
                bundle.putString("email", editId.getEditValue());
                bundle.putString("etc", editPw.getEditValue());
                bundle.putString("nickname",
                        (String) appE.getErrorParams().get("nickname"));
                bundle.putString("mergeApps",
                        (String) appE.getErrorParams().get("apps"));

                addContent(PPMergeConfirmFragment.class.getName(), bundle);
                return;

            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
                // Confirming the dialog opens a fixed account page in a web view.
                PPDialogUtil.makeConfirmDialog(context,
                        appE.getErrorMessageDetail(),
                        (dialog, which) -> PPWebUtil.openUrlView(context,
                                "https://secure.m.account.example/?view=user_login&hash=accountHome"));

                return;

            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_UNREGISTER_ACCOUNT.code)) {
                ((PPMemberImpl) PPMember.Factory.getInstance()).unregisterConfirm(
                        requireActivity(),
                        (String) appE.getErrorParams().get("secure_token"),
                        new PPCallback<>());

                return;
            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_BLOCK_GAME_ACCOUNT.code)) {
                showUrlDialogIfAvailable(appE);
                return;

            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_FRAUD_CHILD_ACCOUNT.code)) {
                showUrlDialogIfAvailable(appE);
                return;

            } else if (appE.getResultCode().equals(ErrorCode.API_ERR_FRAUD_ACCOUNT.code)) {
                showUrlDialogIfAvailable(appE);
                return;
            }
        }
        PPMemberError.showErrorDialog(context, e);
    }

    /**
     * Returns true without checking when the fragment is not attached, so no dialog is built
     * without a context. Otherwise both fields must be non-empty, and each case gets its own
     * message and focus: an empty id with a filled password focuses the id field and shows the
     * blank-email text.
     */
    protected boolean checkEditTextField() {
        if (!isAdded()) {
            return true;
        }
        boolean hasId = !TextUtils.isEmpty(editId.getEditValue());
        boolean hasPassword = !TextUtils.isEmpty(editPw.getEditValue());

        if (!hasId && !hasPassword) {
            editId.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_blank));
            return false;
        }
        if (!hasId) {
            editId.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_blank_email));
            return false;
        }
        if (!hasPassword) {
            editPw.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_blank_password));
            return false;
        }

        return true;
    }

    // Override: 비밀번호 변경시 이 메소드를 호출하지 않습니다.
    protected void setLastLoginId() {
        // Ids from earlier logins come from the auth implementation; with none, the field stays a
        // plain input with no dropdown arrow.
        List<String> lastLoginIdList = ((PPAuthImpl) PPAuth.Factory.getInstance())
                .getLastLoginIds();
        if (lastLoginIdList == null || lastLoginIdList.isEmpty()) {
            return;
        }

        editId.getIconArrow().setVisibility(View.VISIBLE);
        editId.getAutoCompleteTextView().setAdapter(
                new ArrayAdapter<>(context, R.layout.pp_row_dropdown, lastLoginIdList));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The enabled check blocks submits while a task runs, because onPrepare disables the
        // button; returning false leaves the event to default handling.
        if (btnLogin != null && btnLogin.isEnabled() && (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN))) {
            btnLogin.performClick();
        }
        return false;
    }

    private void disableFacebookLoginButton(View layout) {
        View facebookButton = layout.findViewById(R.id.pp_btn_facebook);
        if (facebookButton != null) {
            facebookButton.setVisibility(View.GONE);
        }
    }

    private void showUrlDialogIfAvailable(PPApiException appE) {
        Map<String, Object> errorParams = appE.getErrorParams();

        // Falls back to the generic error dialog when the server sent no url parameter; otherwise
        // confirming the detail message opens that url.
        if (errorParams == null || TextUtils.isEmpty((String) errorParams.get("url"))) {
            PPMemberError.showErrorDialog(context, appE);
        } else {
            PPDialogUtil.makeConfirmDialog(context,
                    appE.getErrorMessageDetail(),
                    (dialog, which) ->
                            PPWebUtil.openUrlView(context, (String) errorParams.get("url")));
        }
    }
}
