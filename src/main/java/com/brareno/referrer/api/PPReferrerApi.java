/*
 * Builds the two HTTPS POST requests behind the referrer flow and hands each to PPNetwork together
 * with the caller's callback. registerReferrer first asks PPAnalytics for the adid and builds the
 * /referrer/save request only inside that callback, so the request is sent only after an adid
 * arrives. registerInvitationReferrer sends immediately through PPRequestAuth with the Android id
 * and the referrer string.
 */
package com.brareno.referrer.api;

import android.content.Context;

import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.reflect.TypeToken;
import com.brareno.analytics.internal.PPAnalytics;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

import java.lang.reflect.Type;
import java.util.Map;

public class PPReferrerApi {

    private PPReferrerApi() {}

    /**
     * /referrer/save
     */
    public static void registerReferrer(final Context context, final ReferrerDetails referrerDetails, final PPCallback<String> callback) {
        // Only onSuccess is overridden here; the network request is built and sent only once an
        // adid has been delivered.
        PPAnalytics.requestAdid(context, new PPCallback<String>(callback) {
            @Override
            public void onSuccess(String adid) {

                // The TypeToken captures the generic JsonResult<String> type, which erasure would
                // otherwise lose, so the response can be parsed into it.
                Type type = new TypeToken<JsonResult<String>>() {}.getType();
                PPRequestBase<String> request = new PPRequestBase<String>(HttpScheme.HTTPS, HttpMethod.POST, "/referrer/save", type);
                request.addParam("adid", adid);
                request.addParam("app_id", PPApp.getAppId());

                request.addParam("referrer", referrerDetails.getInstallReferrer());
                // Both times are in seconds, as returned by the ReferrerDetails getters, and come
                // from the same lookup as the referrer string.
                request.addParam("referrer_click_time", referrerDetails.getReferrerClickTimestampSeconds());
                request.addParam("install_begin_time", referrerDetails.getInstallBeginTimestampSeconds());
                PPNetwork.requestCallback(request, callback);
            }
        });
    }

    /**
     * /contact/invitations/incoming
     */
    public static void registerInvitationReferrer(Context context, String referrer, PPCallback<Map<String, Object>> callback) {

        Type type = new TypeToken<JsonResult<Map<String, Object>>>() {}.getType();
        PPRequestAuth<Map<String, Object>> request = new PPRequestAuth<Map<String, Object>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/contact/invitations/incoming", type);
        request.addParam("device_id", PPDeviceUtil.getAndroidId(context));
        request.addParam("referrer", referrer);
        PPNetwork.requestCallback(request, callback);
    }

    
}
