/*
 * Builds SNS-related account requests: provider OAuth authorization, login by auth code, login and
 * registration with provider tokens, and fetching SSO provider info. Each method fills a POST or
 * GET request with provider fields and sends it through PPNetwork.requestCallback, so the caller's
 * callback receives the JSON-parsed result. No state is kept between calls. NAVER is always sent
 * as "nopenid", but other provider names are produced differently. The authorize call lowercases
 * an SnsProvider enum name, while the other calls pass a String through unchanged.
 */
package com.brareno.member.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.member.api.model.OAuthProviderResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.task.PPNetworkTask;
import com.brareno.sns.model.SnsProvider;

import java.util.Locale;

public class PPLoginSnsApi {

    private PPLoginSnsApi() { }

    /**
     * snsProvider must not be null. The == check passes for null, but then name() is called on it
     * and throws NullPointerException.
     */
    public static PPNetworkTask<OAuthAuthorizeResult> requestAuthorizeByGPMOauth(SnsProvider snsProvider, String providerClientId, String providerAuthCode, String providerAccessToken,
                                                                                 String providerRefreshToken, String offline, PPCallback<OAuthAuthorizeResult> callback) {

        PPRequestLogin<JsonResult<OAuthAuthorizeResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/gpmoauth/authorize", new TypeToken<JsonResult<OAuthAuthorizeResult>>() {}.getType());

        if (snsProvider == SnsProvider.NAVER) {
            request.addParam("provider", "nopenid");
        } else {
            // Any other provider is sent as its enum name lowercased with the default locale; for
            // example, a constant FOO would go out as foo.
            request.addParam("provider", snsProvider.name().toLowerCase(Locale.getDefault()));
        }
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_auth_code", providerAuthCode);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Exchanges a game player code and account serial for a login. merge_yn carries
     * merge.toString(), so the YN value's string form is what the server receives.
     */
    public static PPNetworkTask<LoginResult> requestLoginByAuthCode(YN merge, String gamePlayerCode, String accountSrl,
                                                                    PPCallback<LoginResult> callback) {

        PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/login/code",
                new TypeToken<JsonResult<LoginResult>>() { }.getType());

        request.addParam("merge_yn", merge.toString());
        request.addParam("code", gamePlayerCode);
        request.addParam("account_srl", accountSrl);

        return PPNetwork.requestCallback(request, callback);
    }


    public static PPNetworkTask<LoginResult> requestLoginBySSO(YN merge, String username, String passwd, String provider,
                                                               String providerClientId, String providerAccessToken, String providerRefreshToken, String offline, PPCallback<LoginResult> callback) {

        PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/login/sso",
                new TypeToken<JsonResult<LoginResult>>() { }.getType());

        // Matching ignores case, so "naver", "Naver" and "NAVER" all become "nopenid". Any other
        // string goes out as given, not lowercased, and a null provider throws
        // NullPointerException here.
        String _provider = provider.equalsIgnoreCase( SnsProvider.NAVER.name()) ? "nopenid" : provider;

        request.addParam("merge_yn", merge.toString());
        request.addParam("username", username);
        request.addParam("passwd", passwd);
        request.addParam("provider", _provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);

        return PPNetwork.requestCallback(request, callback);
    }



    /**
     * Returns void, so the caller gets no task handle. isForce goes out as is_force Y or N; for
     * example, true gives Y.
     */
    public static void requestRegister(String provider, String providerClientId, String providerAccessToken,
                                       String providerRefreshToken, String offline, boolean isForce, PPCallback<LoginResult> callback) {
        PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/register",
                new TypeToken<JsonResult<LoginResult>>() { }.getType());

        String _provider = provider.equalsIgnoreCase(SnsProvider.NAVER.name()) ? "nopenid" : provider;

        request.addParam("provider", _provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);
        request.addParam("is_force", isForce ? "Y" : "N");

        PPNetwork.requestCallback(request, callback);
    }

    /**
     * Posts to the same path that requestProviderBySSO reads with GET; only the HTTP method and
     * request class separate the two calls.
     */
    public static void requestRegisterBySSO(String provider, String providerClientId, String providerAccessToken,
                                            String providerRefreshToken, String offline, PPCallback<LoginResult> callback) {

        PPRequestLogin<JsonResult<LoginResult>> request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/ssotoken",
                new TypeToken<JsonResult<LoginResult>>() { }.getType());

        String _provider = provider.equalsIgnoreCase(SnsProvider.NAVER.name()) ? "nopenid" : provider;

        request.addParam("provider", _provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);

        PPNetwork.requestCallback(request, callback);
    }

    /**
     * Uses PPRequestAuth instead of PPRequestLogin and adds no parameters of its own.
     */
    public static PPNetworkTask<OAuthProviderResult> requestProviderBySSO(PPCallback<OAuthProviderResult> callback) {

        PPRequestAuth<JsonResult<OAuthProviderResult>> request = new PPRequestAuth<>(
                HttpScheme.HTTPS, HttpMethod.GET, "/accounts/sns/ssotoken", new TypeToken<JsonResult<OAuthProviderResult>>() {
        }.getType());

        return PPNetwork.requestCallback(request, callback);
    }

}
