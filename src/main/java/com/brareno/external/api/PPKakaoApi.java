/*
 * Builds the HTTPS POST requests for the Kakao external account login, logout, unregister and
 * revoke endpoints and hands each one to PPNetwork.requestCallback along with the caller's
 * callback. Every request sets the provider parameter to kakao. Login uses PPRequestLogin and adds
 * the provider token and profile fields plus the user's advertising consent. The other three use
 * PPRequestAuth and carry only the provider.
 */
package com.brareno.external.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.eula.PPEula;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

public class PPKakaoApi {

    /**
     * Sent as the provider parameter on every request; each request path contains a {provider}
     * placeholder.
     */
    private final static String PROVIDER = "kakao";

    private PPKakaoApi() {
    }

    public static void requestLogin(String providerAccessToken,
                                    String providerUserSrl,
                                    String providerNickName,
                                    String providerProfileImgUrl,
                                    String invitationSenderPlayerId,
                                    PPCallback<LoginResult> loginCallback) {

        // The anonymous TypeToken subclass captures the generic type JsonResult<LoginResult> at
        // runtime, which Gson needs because generic type arguments are otherwise erased.
        PPRequestLogin<LoginResult> request = new PPRequestLogin<>(HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/extern/{provider}/3/login",
                new TypeToken<JsonResult<LoginResult>>() {
                }.getType());

        request.addParam("provider", PROVIDER);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_user_srl", providerUserSrl);
        request.addParam("provider_nickname", providerNickName);
        request.addParam("provider_profile_img_url", providerProfileImgUrl);
        // None of these values is checked here before it is added.
        request.addParam("invitation_sender_player_id", invitationSenderPlayerId);

        final PPEula eulaManager = PPEula.Factory.getInstance();
        // Advertising and night-advertising consent are read from the shared PPEula instance at
        // call time and encoded as Y or N. For example, an accepted advertising term with the
        // night term declined gives ad_terms_agree_yn=Y and ad_night_yn=N.
        request.addParam("ad_terms_agree_yn", eulaManager.isAdvertiseTerm() ? "Y" : "N");
        request.addParam("ad_night_yn", eulaManager.isAdvertiseNightTerm() ? "Y" : "N");

        PPNetwork.requestCallback(request, loginCallback);
    }

    public static void requestLogout(PPCallback<Boolean> logoutCallback) {
        PPRequestAuth<Boolean> request = new PPRequestAuth<>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/extern/{provider}/3/logout",
                new TypeToken<JsonResult<Boolean>>() {
                }.getType());
        request.addParam("provider", PROVIDER);
        PPNetwork.requestCallback(request, logoutCallback);
    }

    public static void requestUnregister(PPCallback<Boolean> unregisterCallback) {
        PPRequestAuth<Boolean> request = new PPRequestAuth<>(HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/extern/{provider}/3/unregister",
                new TypeToken<JsonResult<Boolean>>() {
                }.getType());
        request.addParam("provider", PROVIDER);

        PPNetwork.requestCallback(request, unregisterCallback);
    }

    /**
     * Same request shape as logout and unregister, differing only in the revoke path.
     */
    public static void requestRevoke(PPCallback<Boolean> unregisterCallback) {
        PPRequestAuth<Boolean> request = new PPRequestAuth<>(
                HttpScheme.HTTPS,
                HttpMethod.POST,
                "/accounts/extern/{provider}/3/revoke",
                new TypeToken<JsonResult<Boolean>>() {
                }.getType());
        request.addParam("provider", PROVIDER);

        PPNetwork.requestCallback(request, unregisterCallback);
    }
}
