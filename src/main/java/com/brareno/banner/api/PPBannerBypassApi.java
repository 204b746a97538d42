/*
 * Asks the server whether a given udid may bypass maintenance, sending app_id and udid as params
 * on a GET to /apps/{app_id}/bypass. The Boolean result is handed to the caller's callback through
 * PPNetwork.requestCallback.
 */
package com.brareno.banner.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

/**
 * 점검패스를 위한 API 클래스
 */
public class PPBannerBypassApi {

    private PPBannerBypassApi() {
    }

    public static void checkInspectionBypass(String udid, PPCallback<Boolean> callback) {
        PPRequestBase<JsonResult<Boolean>> request = new PPRequestBase<JsonResult<Boolean>>(HttpScheme.HTTPS,
                HttpMethod.GET, "/apps/{app_id}/bypass", new TypeToken<JsonResult<Boolean>>() {}.getType());
        request.addParam("app_id", PPApp.getAppId());
        // The udid is sent exactly as given, with no empty check.
        request.addParam("udid", udid);
        PPNetwork.requestCallback(request, callback);
    }

}
