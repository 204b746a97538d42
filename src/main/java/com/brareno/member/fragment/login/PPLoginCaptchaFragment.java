/*
 * Captcha login screen, opened by the base when too many wrong passwords were entered. It shows
 * the id passed as "captchaEmail" in a disabled field and loads a captcha image for that id. On
 * submit, getTask sends the id, password and captcha text together. Failures that still call for a
 * captcha show the error and load a fresh image rather than opening another captcha screen; other
 * failures get the base handling and then a new image. The window's no-limits layout flag is
 * cleared while the screen is shown and set again on detach.
 */
package com.brareno.member.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.util.PPUriUtil;

import java.util.Map;

public class PPLoginCaptchaFragment extends PPLoginBaseFragment {
    private PPEditItem editCaptcha;
    private ImageView ivCaptcha;

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_captcha);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login_captcha;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        return PPLoginApi.requestLoginCaptcha(context, editId.getEditValue(),
                editPw.getEditValue(), editCaptcha.getEditValue(), ppCallback);
    }

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);
        editCaptcha = layout.findViewById(R.id.pp_edit_captcha);
        ivCaptcha = layout.findViewById(R.id.pp_iv_captchar);

        // The id was fixed when this screen opened, so it cannot be edited here.
        editId.setEnabled(false);

        TextView tvCaptcha = layout.findViewById(R.id.pp_tv_captcha);
        tvCaptcha.setText(PPWebUtil.fromHtml(getString(R.string.pp_login_captcha_guide)));

        layout.findViewById(R.id.pp_btn_refresh).setOnClickListener(v -> updateCaptchaImage());

        editId.getAutoCompleteTextView()
                .setText(requireArguments().getString("captchaEmail"));

        // Cleared so the window layout stays within the screen bounds while this screen is up;
        // onDetach sets it back.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Only a fresh view loads the image; a restored state skips the load.
        if (savedInstanceState == null) {
            updateCaptchaImage();
        }
    }

    @Override public void onDetach() {
        Window window = requireActivity().getWindow();
        // Sets the flag again whether or not it was set before this screen opened.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onDetach();
    }

    /**
     * Left empty so the base's last-login dropdown is not attached; the id comes from the
     * arguments instead.
     */
    @Override
    protected void setLastLoginId() {
        // Intentionally left empty to prevent the overridden behavior
        // 보안문자 화면에서는 이메일을 변경할수 없음.
    }

    @Override
    protected void onFail(PPException e) {
        if (e instanceof PPApiException) {
            PPApiException appE = (PPApiException) e;
            // Handled here rather than in the base, which for these codes would open another
            // captcha screen or dialog on top of this one.
            if (appE.getResultCode().equals(
                    ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)
                    || appE.getResultCode().equals(
                    ErrorCode.API_ERR_REQUIRED_CAPTCHA.code)) {

                PPMemberError.showErrorDialog(context, e);
                updateCaptchaImage();
                return;

            } else if (appE.getResultCode()
                    .equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                Map<String, Object> errorParams = appE.getErrorParams();

                // With a url, the page opens and the content is replaced by the regular login
                // screen; without one, the code falls through to the base handling below.
                if (!(errorParams == null || TextUtils.isEmpty((String) errorParams.get("url")))) {
                    PPWebUtil.openUrlView(context, (String) errorParams.get("url"));
                    setContent(PPLoginFragment.class.getName(), null);
                    return;
                }
            }
        }

        super.onFail(e);
        // Reloading after every other failure gives the next attempt a new image and an empty
        // captcha field.
        updateCaptchaImage();
    }

    @Override
    protected boolean checkEditTextField() {
        // The captcha is checked before the base id and password checks, so an empty captcha is
        // reported first.
        if (TextUtils.isEmpty(editCaptcha.getEditValue())) {
            editCaptcha.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_captcha_error));
            return false;
        }
        return super.checkEditTextField();
    }

    private void updateCaptchaImage() {
        // The id is URI-encoded into the query, e.g. a "+" in the address becomes %2B. Loading
        // without cache fetches a new image on each call, and the old answer is then cleared.
        String url = PPUriUtil
                .makeApiUrl("/accounts/captcha?email=" + Uri.encode(editId.getEditValue()));

        PPImageUtil.displayImageNoCache(url, ivCaptcha);

        editCaptcha.getEdit().setText("");
    }
}
