/*
 * Implements the PPGMember operations by delegating each one to a PPGLoginApi request. Auto-login
 * and SNS login results go through a PPGLoginCallback built from the activity and the caller's
 * callback, while logout and unregister go through a PPLogoutCallback.
 */
package com.brareno.member.internal;

import android.app.Activity;

import com.brareno.PPGLoginCallback;
import com.brareno.PPLogoutCallback;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.member.PPGMember;
import com.brareno.member.api.PPGLoginApi;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;

public class PPGMemberImpl implements PPGMember{
    @Override
    public void autoLogin(Activity activity, PPCallback<LoginResult> callback) {
        PPGLoginApi.requestAutoLogin(activity, new PPGLoginCallback(activity, callback));
    }

    @Override
    public void login(Activity activity, SnsProvider provider, PPCallback<LoginResult> callback) {
        // SNS login happens in two steps: PPSns first obtains the provider's login info, and only
        // on its success is the provider and access token sent to PPGLoginApi, reporting to the
        // caller's original callback.
        PPSns.loginSns(activity, provider, new PPCallbackWrapped<LoginResult, SnsLoginInfo>(callback) {
            @Override
            public void onSuccess(SnsLoginInfo snsLoginInfo) {
                PPGLoginApi.requestSnsLogin(snsLoginInfo.getProvider(), snsLoginInfo.getAccessToken()
                        , new PPGLoginCallback(activity, mOriginal));
            }
        });
    }

    @Override
    public void logout(Activity activity, PPCallback<Boolean> callback) {
        PPGLoginApi.requestLogout(new PPLogoutCallback(activity, callback));
    }

    @Override
    public void unregister(Activity activity, PPCallback<Boolean> callback) {
        PPGLoginApi.requestSnsUnregister(new PPLogoutCallback(activity, callback));
    }
}
