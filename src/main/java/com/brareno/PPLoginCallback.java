package com.brareno;

import android.app.Activity;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;

/**
 * A login answer: onLoginComplete may run more steps first (e.g. the post-login flow), then
 * onLoginSuccess stores the session and reports the result to the wrapped callback.
 */
public class PPLoginCallback extends PPCallback<LoginResult> {

    public PPLoginCallback(Activity activity, PPCallback<LoginResult> callback) {
        super(callback);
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
        super.onSuccess(loginResult);
    }
}
