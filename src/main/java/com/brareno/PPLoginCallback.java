package com.brareno;

import android.app.Activity;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.helper.PPLoginHelper;

/**
 * A login answer: onLoginComplete may run more steps first (e.g. the post-login flow), then
 * onLoginSuccess stores the session, marks the device used and reports the result to the wrapped
 * callback.
 */
public class PPLoginCallback extends PPCallback<LoginResult> {

    protected final Activity mActivity;

    public PPLoginCallback(Activity activity, PPCallback<LoginResult> callback) {
        super(callback);
        mActivity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        onLoginComplete(loginResult);
    }

    protected void onLoginComplete(LoginResult loginResult) {
        onLoginSuccess(loginResult);
    }

    protected void onLoginSuccess(LoginResult loginResult) {
        PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
        auth.setLoginResult(loginResult);
        auth.setInstanceLogout(false);
        // the device has a login now: autoLogin no longer takes it for a new device
        PPLoginHelper.setDeviceUsed(true);
        super.onSuccess(loginResult);
    }
}
