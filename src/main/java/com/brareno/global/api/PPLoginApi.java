/*
 * Builds one HTTPS POST request per account endpoint, adds its form parameters, and passes it to
 * PPNetwork.requestCallback. That call returns the running AsyncTask and delivers the decoded
 * JsonResult payload to the given callback. Login calls use PPRequestLogin and decode a
 * LoginResult, while logout, unregister and revoke use PPRequestAuth and decode a Boolean. The
 * class keeps no state of its own; the SNS and guest logins read the agreement flags from the
 * PPEula singleton at the moment each request is built.
 */
package com.brareno.global.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

public class PPLoginApi {

    /**
     * Adds no parameters here, so the body contains only what PPRequestLogin itself contributes.
     */
    public static AsyncTask<?, ?, ?> requestAutoLogin(PPCallback<LoginResult> callback) {
        final PPRequest request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/2/auto_login",
                new TypeToken<JsonResult<LoginResult>>() {
                }
        );
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestLogin(String provider, String providerAccessToken, PPCallback<LoginResult> callback) {
        PPRequest request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/2/login",
                new TypeToken<JsonResult<LoginResult>>() {
                }
        );

        // Provider name and token are forwarded as received, with no checks on empty or null
        // values at this level.
        request.addParam("provider", provider);
        request.addParam("provider_access_token", providerAccessToken);


        /**
         * login 호출시 eula값들 입력
         */
        PPEula eula = PPEula.Factory.getInstance();
        // Each agreement flag is sent as "Y" or "N". For example, if isPrivacyPolicy() returns
        // true, privacy_yn=Y is sent. The flags are read now, so the agreement state must be set
        // before this method is called.
        request.addParam("mob_svc_yn", eula.isMobileServicePolicy() ? "Y" : "N");
        request.addParam("privacy_yn", eula.isPrivacyPolicy() ? "Y" : "N");
        request.addParam("ad_terms_agree_yn", eula.isAdvertiseTerm() ? "Y" : "N");
        request.addParam("ad_night_yn", eula.isAdvertiseNightTerm() ? "Y" : "N");

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Guest login sends only the four agreement flags and no provider credentials.
     */
    public static AsyncTask<?, ?, ?> requestLoginByGuest(PPCallback<LoginResult> callback) {
        PPRequest request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/2/login/guest",
                new TypeToken<JsonResult<LoginResult>>() {
                }
        );


        /**
         * login 호출시 eula값들 입력
         */
        PPEula eula = PPEula.Factory.getInstance();
        request.addParam("mob_svc_yn", eula.isMobileServicePolicy() ? "Y" : "N");
        request.addParam("privacy_yn", eula.isPrivacyPolicy() ? "Y" : "N");
        request.addParam("ad_terms_agree_yn", eula.isAdvertiseTerm() ? "Y" : "N");
        request.addParam("ad_night_yn", eula.isAdvertiseNightTerm() ? "Y" : "N");


        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Member-choice login re-sends the provider credentials together with chosen_member_id and,
     * unlike the other two logins, no agreement flags.
     */
    public static AsyncTask<?, ?, ?> requestLoginByMemberChoice(String provider, String providerAccessToken, long targetMemberId,
                                                                PPCallback<LoginResult> callback) {
        PPRequest request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/2/login/choice",
                new TypeToken<JsonResult<LoginResult>>() {
                }
        );
        request.addParam("provider", provider);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("chosen_member_id", targetMemberId);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestLoginByAccessToken(String accessToken, PPCallback<LoginResult> callback) {
        // This endpoint, unregister and revoke sit under the sns/1 path while the others use
        // sns/2, so editing one version segment affects only that call. Only access_token is
        // posted.
        PPRequest request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/1/login/token",
                new TypeToken<JsonResult<LoginResult>>() {
                }
        );
        request.addParam("access_token", accessToken);

        return PPNetwork.requestCallback(request, callback);
    }


    public static AsyncTask<?, ?, ?> requestLogout(PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/2/logout",
                new TypeToken<JsonResult<Boolean>>() {
                }
        );

        // Logout identifies the device by the UDID taken from the PPDevice singleton.
        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Unregister and revoke post no parameters; success is reported as the decoded Boolean.
     */
    public static AsyncTask<?, ?, ?> requestUnregister(PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/1/unregister",
                new TypeToken<JsonResult<Boolean>>() {
                }
        );
        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestRevoke(PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/v2/sns/1/revoke",
                new TypeToken<JsonResult<Boolean>>() {
                }
        );
        return PPNetwork.requestCallback(request, callback);
    }
}
