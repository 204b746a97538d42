/*
 * Sends the global account requests: auto login, SNS login, guest login, logout and SNS
 * unregister. Auto and guest login first fetch the advertising id through PPAnalytics and build
 * their request only inside that callback, so the id is attached whenever they send; failures in
 * the lookup are left to PPCallbackWrapped's own handling. The SNS and guest logins also carry
 * agreement flags read from PPEula as "Y"/"N" strings. Each of the five requests has its callback
 * wrapped in a PPElapseTimeCallback tagged with that request's endpoint path.
 */
package com.brareno.member.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brareno.analytics.internal.PPAnalytics;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.callback.PPElapseTimeCallback;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.sns.model.SnsProvider;

import java.lang.reflect.Type;
import java.util.Locale;

public class PPGLoginApi {

    /**
     * Prevents instances; every member is static.
     */
    private PPGLoginApi() {
    }

    /**
     * 자동로그인 요청.
     *
     * @param context
     * @param callback callback 인자: 자동로그인에 성공하면 인증토큰과 멤버아이디 등의 정보를 반환한다.
     */
    public static void requestAutoLogin(Context context, final PPCallback<LoginResult> callback) {

        // The auto-login request is built and sent only from onSuccess, once the ad id has
        // arrived.
        PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) {

            @Override
            public void onSuccess(String adid) {
                // 자동로그인을 위해 UDID 최신화
                // Request 작성
                final Type resultType = new TypeToken<JsonResult<LoginResult>>() {}.getType();
                PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(HttpScheme.HTTPS,
                                                                                      HttpMethod.POST,
                                                                                      "/accounts/global/auto_login",
                                                                                      resultType);
                request.addParam("adid", adid);
                // check_token carries the access token currently held by PPAuth. new_udid uses
                // getUdidWithNone, whereas the contact calls use getUdid.
                request.addParam("check_token", PPAuth.Factory.getInstance().getAccessToken());
                request.addParam("new_udid", PPDevice.Factory.getInstance().getUdidWithNone());

                // The result goes to mOriginal, a field of PPCallbackWrapped, rather than to the
                // wrapper itself; it is tagged with the same path as the request.
                PPNetwork.requestCallback(request, new PPElapseTimeCallback<LoginResult>(mOriginal,
                                                                                         "/accounts/global/auto_login"));
            }
        });
    }

    /**
     * PlayPlus Global SNS 로그인 요청
     *
     * @param provider
     * @param accessToken
     * @param callback callback 인자: 로그인에 성공하면 인증토큰과 멤버아이디 등의 정보를 반환한다
     */
    public static void requestSnsLogin(SnsProvider provider, String accessToken, PPCallback<LoginResult> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<LoginResult>>() {}.getType();
        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(HttpScheme.HTTPS, HttpMethod.POST,
                                                                              "/accounts/global/sns/login",
                                                                              resultType);
        // The provider's enum name is lower-cased with the device's default locale, so a constant
        // named ABC is sent as "abc".
        request.addParam("provider", provider.name().toLowerCase(Locale.getDefault()));
        request.addParam("provider_access_token", accessToken);
        // Each EULA flag becomes "Y" when true and "N" when false.
        request.addParam("ad_terms_agree_yn", PPEula.Factory.getInstance().isAdvertiseTerm() ? "Y" : "N");
        request.addParam("ad_night_yn", PPEula.Factory.getInstance().isAdvertiseNightTerm() ? "Y" : "N");
        // One mobile-service policy answer feeds both the mobile-service and the privacy
        // parameters.
        String privacyYn = PPEula.Factory.getInstance().isMobileServicePolicy() ? "Y" : "N";
        request.addParam("agree_mobile_service_yn", privacyYn);
        request.addParam("agree_privacy_yn", privacyYn);

        // The caller's callback is wrapped in a PPElapseTimeCallback tagged with the same path as
        // the request.
        PPNetwork.requestCallback(request, new PPElapseTimeCallback<LoginResult>(callback, "/accounts/global/sns/login"));
    }

    /**
     * 사용자 로그아웃을 요청합니다.
     *
     * @param callback callback 인자: 결과값을 받아 성공 실패를 판정한다.
     */
    public static void requestLogout(PPCallback<Boolean> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        // Logout is an authenticated request to the non-global /accounts/logout path and sends no
        // parameters.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST,
                                                                    "/accounts/logout",
                                                                    resultType);
        PPNetwork.requestCallback(request, new PPElapseTimeCallback<Boolean>(callback, "/accounts/logout"));
    }

    /**
     * Member 탈퇴 요청
     *
     * @param callback callback 인자: 결과값을 받아 성공 실패를 판정한다.
     */
    public static void requestSnsUnregister(PPCallback<Boolean> callback) {
        // Request 작성

        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        // Sends no parameters of its own; the member comes from the authenticated request type.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST,
                                                                    "/accounts/global/sns/unregister",
                                                                    resultType);
        PPNetwork.requestCallback(request, new PPElapseTimeCallback<Boolean>(callback,
                                                                             "/accounts/global/sns/unregister"));
    }

    /**
     * 사용자 guest 로그인 요청 -
     *
     * @param context
     * @param callback callback 인자: 로그인에 성공하면 인증토큰과 멤버아이디 등의 정보를 반환한다
     */
    public static void requestGuestLogin(Context context, final PPCallback<LoginResult> callback) {

        // Follows the same pattern as auto login: the guest request is built only once the ad id
        // is delivered.
        PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) {

            @Override
            public void onSuccess(String adid) {
                // Request 작성
                final Type resultType = new TypeToken<JsonResult<LoginResult>>() {}.getType();
                PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(HttpScheme.HTTPS,
                                                                                      HttpMethod.POST,
                                                                                      "/accounts/global/guest/login",
                                                                                      resultType);
                request.addParam("adid", adid);
                request.addParam("ad_terms_agree_yn", PPEula.Factory.getInstance().isAdvertiseTerm() ? "Y" : "N");
                request.addParam("ad_night_yn", PPEula.Factory.getInstance().isAdvertiseNightTerm() ? "Y" : "N");
                // As in the SNS login, one policy answer fills both the privacy and the
                // mobile-service parameters.
                String privacyYn = PPEula.Factory.getInstance().isMobileServicePolicy() ? "Y" : "N";
                request.addParam("agree_privacy_yn", privacyYn);
                request.addParam("agree_mobile_service_yn", privacyYn);

                // As in auto login, the result is delivered to mOriginal, tagged with the guest
                // login path.
                PPNetwork.requestCallback(request, new PPElapseTimeCallback<LoginResult>(mOriginal,
                                                                                         "/accounts/global/guest/login"));
            }
        });
    }
}
