package com.brareno;

import android.app.Activity;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.external.PPExternalConfig;

/**
 * A logout answer: on success the local session (login and external platform data) is cleared,
 * then the wrapped callback, if any, is told.
 */
public class PPLogoutCallback extends PPCallback<Boolean> {

    public PPLogoutCallback(Activity activity, PPCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    public void onSuccess(Boolean result) {
        ((PPAuthImpl) PPAuth.Factory.getInstance()).logout();
        PPExternalConfig.clean();
        super.onSuccess(result);
    }
}
