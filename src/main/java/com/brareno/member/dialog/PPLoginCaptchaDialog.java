/*
 * Shows the captcha step of an email login and resubmits the email and password together with the
 * characters the user types. The captcha image is loaded from the API for the given email when the
 * view is created, and again on each refresh or rejected answer. Submit checks that the field is
 * not empty before calling onTaskLoad, and getTask builds the login request from the current
 * input. A rejected captcha keeps the dialog open with a new image, while any other failure or a
 * success closes it and passes the outcome to the caller's callback.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.util.PPUriUtil;

public class PPLoginCaptchaDialog extends PPTaskDialog<LoginResult, LoginResult> {

    private final String email;
    private final String password;
    private PPEditItem captchaText;
    private ImageView captchaImageView;
    private TextView guideText;
    /**
     * Kept separately from getContext() and used for the guide-text strings and the login request.
     */
    private final Context context;

    public PPLoginCaptchaDialog(Context context, String email, String password, PPCallback<LoginResult> callback) {
        super(context, callback);
        this.context = context;
        this.email = email;
        this.password = password;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_login_captcha);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_login_captcha;
    }

    @Override
    protected void onCreateView() {
        // The listeners are registered before the view fields below are assigned, which works only
        // because they run on later clicks, after onCreateView has finished.
        findViewById(R.id.pp_login_captcha_dialog_refresh_button).setOnClickListener(view -> {
            refreshCaptcha(email, captchaImageView);
            // Any earlier message described the previous image, so it is hidden along with it.
            guideText.setVisibility(View.INVISIBLE);
        });

        findViewById(R.id.pp_login_captcha_dialog_submit_button).setOnClickListener(view -> {
            // An empty answer never reaches the server; the user sees the error text instead.
            if (captchaText.getEditValue().isEmpty()) {
                guideText.setText(context.getText(R.string.pp_login_captcha_error));
                guideText.setVisibility(View.VISIBLE);
            } else {
                guideText.setVisibility(View.INVISIBLE);
                onTaskLoad();
            }
        });

        captchaImageView = (ImageView) findViewById(R.id.pp_login_captcha_dialog_captcha_image_view);

        captchaText = (PPEditItem) findViewById(R.id.pp_login_captcha_dialog_captcha_text_edit);
        // Without suggestions the keyboard does not offer words or corrections for the captcha's
        // characters.
        captchaText.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        guideText = findViewById(R.id.pp_login_captcha_dialog_guide_text);
        guideText.setVisibility(View.INVISIBLE);

        // Loads the first image; until this runs the image view is blank.
        refreshCaptcha(email, captchaImageView);
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // Reads the field when the task is built, so the request carries whatever is typed at
        // submit time.
        return PPLoginApi.requestLoginCaptcha(context, email, password, captchaText.getEditValue(), taskCallback);
    }

    @Override
    protected void onFail(PPException caughtException) {
        // Only an API error whose result code equals the required-captcha code counts as a wrong
        // answer that the user may retry.
        if (caughtException instanceof PPApiException && ErrorCode.API_ERR_REQUIRED_CAPTCHA.code.equals(((PPApiException) caughtException).getResultCode())) {
            guideText.setText(context.getText(R.string.pp_login_captcha_wrong));
            guideText.setVisibility(View.VISIBLE);
            // The old answer is cleared because it belonged to the image being replaced.
            captchaText.getEdit().setText("");
            refreshCaptcha(email, captchaImageView);
        } else {
            // The dialog closes before the caller hears about the error, so the caller can open
            // its own error handling on top.
            dismiss();
            callback.onFail(caughtException);
        }
    }

    @Override
    protected void onSuccess(LoginResult loginResult) {
        dismiss();
        callback.onSuccess(loginResult);
    }

    /**
     * For a given email the URL is the same on every call, so the no-cache load is what makes a
     * refresh fetch a new image instead of showing a stored one.
     */
    private void refreshCaptcha(String email, ImageView captchaImageView) {
        PPImageUtil.displayImageNoCache(PPUriUtil.makeApiUrl("/accounts/captcha?email=" + Uri.encode(email)), captchaImageView);
    }

}
