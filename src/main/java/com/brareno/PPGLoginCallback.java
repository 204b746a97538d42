package com.brareno;

import android.app.Activity;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;

/**
 * A global (SNS member) login answer; stored like any login.
 */
public class PPGLoginCallback extends PPLoginCallback {

    public PPGLoginCallback(Activity activity, PPCallback<LoginResult> callback) {
        super(activity, callback);
    }
}
