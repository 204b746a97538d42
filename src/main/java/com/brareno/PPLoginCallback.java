package com.brareno;

import android.app.Activity;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.helper.PPLoginHelper;

/**
 * A login answer: the session is stored (and the device marked used) at once, then
 * onLoginComplete may run more steps (e.g. the post-login flow, which reads the session), then
 * onLoginSuccess stores the result those steps end with and reports it to the wrapped callback.
 */
public class PPLoginCallback extends PPCallback<LoginResult> {

    public PPLoginCallback(Activity activity, PPCallback<LoginResult> callback) {
        super(callback);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // the session is held from here on: the post-login steps (terms, person cert, the welcome
        // toast) read it from PPAuth
        keep(loginResult);
        onLoginComplete(loginResult);
    }

    protected void onLoginComplete(LoginResult loginResult) {
        onLoginSuccess(loginResult);
    }

    protected void onLoginSuccess(LoginResult loginResult) {
        keep(loginResult);
        super.onSuccess(loginResult);
    }

    private static void keep(LoginResult loginResult) {
        PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
        auth.setLoginResult(loginResult);
        auth.setInstanceLogout(false);
        // the device has a login now: autoLogin no longer takes it for a new device
        PPLoginHelper.setDeviceUsed(true);
    }
}
