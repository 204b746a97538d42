/*
 * Static calls that build HTTPS GET requests for promotional banners, a game maintenance banner
 * and the platform maintenance status, and pass each one with the caller's callback to
 * PPNetwork.requestCallback. Each request declares its response type as a Gson TypeToken of
 * JsonResult wrapping the model.
 */
package com.brareno.banner.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.banner.api.model.Banner;
import com.brareno.banner.api.model.Inspection;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.request.PPRequestBase;

import java.util.List;

/**
 * 배너시스템을 위한 API 클래스
 */
public class PPBannerApi {
    /**
     * No instances; every call is static.
     */
    private PPBannerApi() {
    }

    public static void requestPmangMaintenance(PPCallback<Inspection> callback ){
        // Unlike the other two calls, this uses PPRequest with an extra true argument, and its
        // path has no placeholder or params.
        PPRequest<JsonResult<Inspection>> request = new PPRequest<JsonResult<Inspection>>(HttpScheme.HTTPS,
                HttpMethod.GET, "/inspection/status.json", new TypeToken<JsonResult<Inspection>>() {}.getType(), true);
        PPNetwork.requestCallback(request, callback);
    }

    public static void requestGameMaintenance(PPCallback<Banner> callback) {
        PPRequestBase<JsonResult<Banner>> request = new PPRequestBase<JsonResult<Banner>>(HttpScheme.HTTPS,
                HttpMethod.GET, "/apps/{app_id}/maintenance_banner", new TypeToken<JsonResult<Banner>>() {}.getType());
        // Supplies the value for the {app_id} segment in the path.
        request.addParam("app_id", PPApp.getAppId());
        PPNetwork.requestCallback(request, callback);
    }

    public static void requestBanner(String payload, PPCallback<List<Banner>> callback) {
        PPRequestBase<JsonResult<List<Banner>>> request = new PPRequestBase<JsonResult<List<Banner>>>(HttpScheme.HTTPS,
                HttpMethod.GET, "/apps/{app_id}/banners", new TypeToken<JsonResult<List<Banner>>>() {}.getType());
        // requestBanner is the only call here that sends the access token header.
        request.addHeader("access_token", PPAuth.Factory.getInstance().getAccessToken());
        request.addParam("app_id", PPApp.getAppId());
        // A null or empty payload leaves the param out entirely.
        if(!TextUtils.isEmpty(payload)) {
            request.addParam("payload", payload);
        }

        PPNetwork.requestCallback(request, callback);
    }

}
