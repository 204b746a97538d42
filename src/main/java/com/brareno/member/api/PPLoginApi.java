/*
 * Builds and sends account requests for login, signup, guest login, email duplicate checks and
 * device-use lookups. Each one is a typed HTTPS request whose JSON body is parsed through a Gson
 * TypeToken into a JsonResult. Most methods first ask PPAnalytics for the advertising id. They
 * build the request only inside that lookup's onSuccess, add the adid as a parameter and hand the
 * request to PPNetwork.requestCallback, so the server call always follows the adid step. The merge
 * call skips that step and sends at once. Results reach the caller's PPCallback either directly or
 * through the mOriginal field of the PPCallbackWrapped that wraps it.
 */
package com.brareno.member.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brareno.analytics.internal.PPAnalytics;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.task.PPWorkTask;
import com.brareno.device.PPDevice;
import com.brareno.member.api.model.DeviceUsed;
import com.brareno.member.api.model.MemberAttirbuteDupCheckResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.task.PPNetworkTask;

public class PPLoginApi {

    /**
     * Private so the class is used only through its static methods.
     */
    private PPLoginApi() { }

    /**
     * Re-authenticates with whatever access token PPAuth currently holds, sent as check_token. It
     * returns nothing, so the caller gets no task handle and learns the outcome only through
     * callback.
     */
    public static void requestAutoLogin(Context context, final PPCallback<LoginResult> callback) {
        // 1. adid 값을 얻어온다.
        PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) {
            @Override
            public void onSuccess(String adid) {
                // Built only here, so if the adid lookup does not report success, this method
                // sends no auto-login request.
                PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                        "/accounts/3/auto_login", new TypeToken<JsonResult<LoginResult>>() { }.getType());

                request.addParam("adid", adid);
                request.addParam("check_token", PPAuth.Factory.getInstance().getAccessToken());
                // Auto-login sends getUdidWithNone as new_udid, while requestDeviceUsed sends
                // getUdid; the two device id calls are kept distinct.
                request.addParam("new_udid", PPDevice.Factory.getInstance().getUdidWithNone());

                // The response goes to mOriginal, the wrapper's LoginResult callback, not to this
                // String-typed adid wrapper, so the caller receives a LoginResult rather than the
                // adid.
                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * Returns the task that PPAnalytics.requestAdid gives back for the adid step. The login
     * request started later in onSuccess is not handed back, so the caller holds no direct handle
     * on it.
     */
    public static PPWorkTask<Context, String> requestLogin(Context context, final String email, final String password, final PPCallback<LoginResult> callback) {
        // 1. adid 값을 얻어온다.
        return PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) {
            @Override
            public void onSuccess(String adid) {
                PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                        "/accounts/3/login", new TypeToken<JsonResult<LoginResult>>() { }.getType());

                request.addParam("adid", adid);
                request.addParam("email", email);
                request.addParam("passwd", password);

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * Same flow as requestLogin, but posts to the captcha login endpoint with the captcha argument
     * as an extra parameter.
     */
    public static PPWorkTask<Context, String> requestLoginCaptcha(Context context, final String email, final String password, final String captcha, final PPCallback<LoginResult> callback) {
        return PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) {
            @Override
            public void onSuccess(String adid) {
                PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                        "/accounts/captcha_login", new TypeToken<JsonResult<LoginResult>>() { }.getType());

                request.addParam("adid", adid);
                request.addParam("email", email);
                request.addParam("passwd", password);
                request.addParam("captcha", captcha);

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * Takes no Context; the adid lookup uses the application context from PPBase, so callers need
     * none. The token goes to the checkbox captcha endpoint as captcha_token.
     */
    public static PPWorkTask<Context, String> requestLoginTurnstile(final String email, final String password, final String captchaToken, final PPCallback<LoginResult> callback) {
        return PPAnalytics.requestAdid(PPBase.Factory.getInstance().getAppContext(), new PPCallbackWrapped<LoginResult, String>(callback) {
            @Override
            public void onSuccess(String adid) {
                PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                        "/accounts/checkbox/captcha_login", new TypeToken<JsonResult<LoginResult>>() { }.getType());

                request.addParam("adid", adid);
                request.addParam("email", email);
                request.addParam("passwd", password);
                request.addParam("captcha_token", captchaToken);

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * The only method here that skips the adid step. It sends email and passwd to the merge
     * endpoint immediately and returns the network task itself, whose result goes straight to
     * callback.
     */
    public static PPNetworkTask<LoginResult> requestLoginMerge(final String email, final String password, final PPCallback<LoginResult> callback) {
        PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/2/merge", new TypeToken<JsonResult<LoginResult>>() { }.getType());

        request.addParam("email", email);
        request.addParam("passwd", password);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Each consent flag becomes Y or N. For example, agreePrivacy true gives agree_privacy_yn=Y
     * and adNightAgree false gives ad_night_yn=N. There is no parameter for marketing consent.
     */
    public static PPWorkTask<Context, String> requestSignup(Context context, final String email, final String password,
                                                            final boolean agreeMobileService, final boolean agreePmang, final boolean agreePrivacy, final boolean adDayAgree, final boolean adNightAgree,
                                                            final PPCallback<LoginResult> callback) {
        // 1. adid 값을 얻어온다.
        return PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) {

            @Override
            public void onSuccess(String adid) {
                PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                        "/accounts/2/register", new TypeToken<JsonResult<LoginResult>>() { }.getType());

                request.addParam("adid", adid);
                request.addParam("email", email);
                request.addParam("passwd", password);
                // nickname is always sent as an empty string; the method takes no nickname
                // argument.
                request.addParam("nickname", "");
                request.addParam("agree_mobile_service_yn", agreeMobileService ? "Y" : "N");   // 모바일 서비스 약관
                request.addParam("agree_marketing_yn", "Y");    // 마케팅 수신동의 -> 무조건 Y
                request.addParam("agree_pmang_yn", agreePmang ? "Y" : "N");  // 회원약관
                request.addParam("agree_privacy_yn", agreePrivacy ? "Y" : "N");   // 개인정보 처리방침
                request.addParam("ad_terms_agree_yn", adDayAgree ? "Y" : "N");   // 광고성 정보 수신동의(주간)
                request.addParam("ad_night_yn", adNightAgree ? "Y" : "N");   // 광고성 정보 수신동의(야간)

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * Unlike the login calls, this uses a GET through PPRequestApp, and it returns nothing to the
     * caller.
     */
    public static void checkEmailDuplicate(Context context, final String email, final PPCallback<MemberAttirbuteDupCheckResult> callback) {
        PPAnalytics.requestAdid(context, new PPCallbackWrapped<MemberAttirbuteDupCheckResult, String>(callback) {
            @Override
            public void onSuccess(String adid) {
                PPRequestApp<JsonResult<MemberAttirbuteDupCheckResult>> request =
                        new PPRequestApp<>(HttpScheme.HTTPS, HttpMethod.GET, "/accounts/2/email/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() { }.getType());
                request.addParam("email", email);
                request.addParam("adid", adid);
                PPNetwork.requestCallback(request, callback);
            }
        });
    }

    /**
     * Posts the adid together with PPDevice's getUdid value, not the getUdidWithNone form used by
     * auto-login. It returns nothing, so the result arrives only through callback.
     */
    public static void requestDeviceUsed(Context context, final PPCallback<DeviceUsed> callback) {
        PPAnalytics.requestAdid(context, new PPCallbackWrapped<DeviceUsed, String>(callback) {
            @Override
            public void onSuccess(String adid) {
                PPRequestApp<JsonResult<DeviceUsed>> request = new PPRequestApp<>(
                        HttpScheme.HTTPS, HttpMethod.POST, "/device/used/2", new TypeToken<JsonResult<DeviceUsed>>() { }.getType());

                request.addParam("adid", adid);
                request.addParam("udid", PPDevice.Factory.getInstance().getUdid());

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * Guest login sends the adid as its only parameter, with no email, password or token.
     */
    public static void requestAnonymous(Context context, final PPCallback<LoginResult> callback) {
        PPAnalytics.requestAdid(context, new PPCallbackWrapped<LoginResult, String>(callback) { // 1. adid 값을 얻어온다.
            @Override
            public void onSuccess(String adid) { // 2. adid로 로그인 요청을 한다
                PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                        "/accounts/login/guest", new TypeToken<JsonResult<LoginResult>>() { }.getType());
                request.addParam("adid", adid);

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

}
