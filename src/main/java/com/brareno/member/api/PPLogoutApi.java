/*
 * Sends two session-ending calls, logout and anonymous-account removal. Each is a parameterless
 * POST built with PPRequestAuth, whose JSON result is read as a Boolean and passed to the caller's
 * callback, and each returns the PPNetworkTask for its request.
 */
package com.brareno.member.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.task.PPNetworkTask;

public class PPLogoutApi {

    private PPLogoutApi() { }

    public static PPNetworkTask<Boolean> requestLogout(PPCallback<Boolean> callback) {
        PPRequestAuth<JsonResult<Boolean>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/logout", new TypeToken<JsonResult<Boolean>>() { }.getType());

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Posts to the anonymous unregister path; nothing here checks the current account type before
     * sending.
     */
    public static PPNetworkTask<Boolean> requestUnregisterAnonymous(PPCallback<Boolean> callback) {

        PPRequestAuth<JsonResult<Boolean>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/unregister/1/anonymous", new TypeToken<JsonResult<Boolean>>() { }.getType());

        return PPNetwork.requestCallback(request, callback);
    }

}
