/*
 * Connects Kakao sign-in to the external-provider contract by forwarding each call to PPKakaoApi
 * with wrapped callbacks. The map-based login unpacks four provider fields and delegates to the
 * positional login. That login's callback watches for the person-certification-limit result code
 * and, when it appears, runs logout handling before passing the failure on. Unregister chains into
 * this class's own logout on success, and logout skips the network call entirely when no one is
 * logged in.
 */
package com.brareno.external.internal;

import android.app.Activity;

import com.brareno.PPLoginCallback;
import com.brareno.PPLogoutCallback;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.external.PPExternal;
import com.brareno.external.api.PPKakaoApi;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import java.util.Map;

public class PPKakaoImpl implements PPExternal {

    public void login(final Activity activity, String accessToken, String providerUserSrl, String providerNickname, String providerProfileImgUrl, String invitationSenderPlayerId, PPCallback<LoginResult> callback) {
        PPKakaoApi.requestLogin(accessToken, providerUserSrl, providerNickname, providerProfileImgUrl, invitationSenderPlayerId, new PPLoginCallback(activity, callback) {

            @Override
            public void onFail(PPException ex) {
                // Only API exceptions carry a server result code; any other failure goes straight
                // to the default handling below.
                if (ex instanceof PPApiException) {
                    // 본인인증 제한에 걸린 경우 로그아웃 처리
                    if (ErrorCode.API_ERR_PERSON_CERT_LIMIT.code.equals(((PPApiException) ex).getResultCode())) {
                        // The logout callback is driven directly with success, so its logout
                        // handling runs without sending a logout request; its inner callback is a
                        // fresh PPCallback, so the caller never sees this result.
                        PPLogoutCallback logoutCallback = new PPLogoutCallback(activity, new PPCallback<Boolean>());
                        logoutCallback.onSuccess(true);
                    }
                }
                // Runs in every case, so the caller's callback still receives the original failure
                // after any logout handling.
                super.onFail(ex);
            }
        });
    }

    @Override
    public void login(Activity activity, String accessToken, Map<String, String> providerInfo, PPCallback<LoginResult> callback) {
        // A missing key yields null for that argument; the map itself must not be null.
        login(activity, accessToken, providerInfo.get("providerUserSrl"), providerInfo.get("providerNickname"), providerInfo.get("providerProfileImgUrl"), providerInfo.get("invitationSenderPlayerId"), callback);
    }

    @Override
    public void logout(final Activity activity, PPCallback<Boolean> callback) {
        // With no logged-in member, success is reported at once and no request is sent.
        if (!PPAuth.Factory.getInstance().isLogin()) {
            callback.onSuccess(true);
            return;
        }
        PPKakaoApi.requestLogout(new PPLogoutCallback(activity, callback));
    }

    @Override
    public void unregister(final Activity activity, final PPCallback<Boolean> callback) {
        PPKakaoApi.requestUnregister(new PPCallback<Boolean>(callback) {

            @Override
            public void onSuccess(Boolean token) {
                // A successful unregister continues into this class's logout, so the not-logged-in
                // shortcut above applies here too; failures use PPCallback's inherited handling.
                PPKakaoImpl.this.logout(activity, mCallback);
            }
        });
    }

    @Override
    public void revoke(PPCallback<Boolean> callback) {
        // Revoke hands the caller's callback straight through, without any wrapping.
        PPKakaoApi.requestRevoke(callback);
    }
}
