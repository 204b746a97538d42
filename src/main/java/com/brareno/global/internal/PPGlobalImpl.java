/*
 * Implements PPGlobal by delegating each operation to PPLoginApi. Logins wrap the caller's
 * callback together with the Activity in a PPLoginCallback, and logout uses a PPLogoutCallback,
 * while unregister and revoke pass the callback through unchanged. The "snsOAuthProvider" entry in
 * PPDataCacheManager ties several calls together: guest login writes "guest",
 * isAvailableGuestLogin is true only while it is empty, and member choice needs it along with
 * "snsOAuthProviderAccessToken". SNS login runs in two steps: PPSns obtains a provider token, then
 * the three-argument loginBySns posts it.
 */
package com.brareno.global.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.brareno.PPLoginCallback;
import com.brareno.PPLogoutCallback;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.global.PPGlobal;
import com.brareno.global.api.PPLoginApi;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;

import java.util.Locale;

public class PPGlobalImpl implements PPGlobal {
    /**
     * The logger is created for the PPGlobal interface, so its messages appear under that name.
     */
    private static PPLogger logger = PPLoggerFactory.getLogger(PPGlobal.class);


    @Override
    public boolean isAvailableGuestLogin() {
        // TextUtils.isEmpty treats null and "" alike, so any cached provider, including "guest",
        // makes this return false.
        return TextUtils.isEmpty(PPDataCacheManager.getString("snsOAuthProvider", null));
    }

    @Override
    public void autoLogin(Activity activity, final PPCallback<LoginResult> callback) {
        PPLoginApi.requestAutoLogin(new PPLoginCallback(activity, callback));

    }

    @Override
    public void loginBySns(final Activity activity, final String provider, final PPCallback<LoginResult> callback) {
        // Only onSuccess is overridden; the wrapper keeps the caller's callback as mOriginal, and
        // the second step reports to it directly.
        PPSns.loginSns(activity, provider, new PPCallbackWrapped<LoginResult, SnsLoginInfo>(callback) {
            @Override
            public void onSuccess(SnsLoginInfo result) {
                // The provider enum's name is lowercased to form the request value, so a constant
                // named GOOGLE would be sent as "google".
                loginBySns(activity, result.getProvider().name().toLowerCase(Locale.getDefault()),
                        result.getAccessToken(), mOriginal);
            }
        });
    }

    @Override
    public void loginBySns(Activity activity, String provider, String providerAccessToken,
                           PPCallback<LoginResult> callback) {
        PPLoginApi.requestLogin(provider, providerAccessToken, new PPLoginCallback(activity, callback));
    }

    @Override
    public void loginByGuest(Activity activity, PPCallback<LoginResult> callback) {
        PPLoginApi.requestLoginByGuest(new PPLoginCallback(activity, callback) {
            @Override
            protected void onLoginSuccess(LoginResult result) {
                // The cache is written only when the guest login succeeds, and before
                // super.onLoginSuccess runs; a failed guest login leaves the cache unchanged.
                PPDataCacheManager.putString("snsOAuthProvider", "guest");
                super.onLoginSuccess(result);
            }
        });
    }

    @Override
    public void loginByAccessToken(Activity activity, String accessToken, PPCallback<LoginResult> callback) {
        PPLoginApi.requestLoginByAccessToken(accessToken, new PPLoginCallback(activity, callback));
    }

    @Override
    public void loginByMemberChoice(Activity activity, long targetMemberId, PPCallback<LoginResult> callback) {
        String provider = PPDataCacheManager.getString("snsOAuthProvider", null);
        String providerAccessToken = PPDataCacheManager.getString("snsOAuthProviderAccessToken",
                null);
        // Both cached values must be non-empty. Otherwise no request is sent, and the callback
        // fails at once with the API_ERR_AUTH_SSN_PROVIDER_FAULT code and that enum's name as the
        // message.
        if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(providerAccessToken)) {
            PPLoginApi.requestLoginByMemberChoice(provider, providerAccessToken, targetMemberId, new PPLoginCallback(
                    activity, callback));
        } else {
            logger.d("fail to call loginByMemberChoice: no provider or provider access token!");
            callback.onFail(new PPApiException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT.code,
                    ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT.name()));
        }
    }

    @Override
    public void logout(final Activity activity, final PPCallback<Boolean> callback) {
        // No request is sent in this case, and onSuccess runs synchronously on the calling thread.
        if (!PPAuth.Factory.getInstance().isLogin()) {// 이미 로그아웃 되어있는 경우 로그아웃 성공.
            callback.onSuccess(true);
        } else {
            PPLoginApi.requestLogout(new PPLogoutCallback(activity, callback));
        }
    }

    @Override
    public void unregister(PPCallback<Boolean> callback) {
        // Unregister and revoke pass the caller's callback unwrapped, so no Activity is involved
        // in handling their result.
        PPLoginApi.requestUnregister(callback);
    }

    @Override
    public void revoke(PPCallback<Boolean> callback) {
        PPLoginApi.requestRevoke(callback);
    }

}
