/*
 * Static network calls for policy consent. Each builds an authenticated PPRequestAuth POST, adds
 * its parameters and passes it to PPNetwork.requestCallback, which delivers the typed JsonResult
 * payload to the callback. requestEulaState fetches the server's consent state, and
 * registerAdvertisePolicy sends the advertising and night advertising choices as Y/N flags.
 */
package com.brareno.eula.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.eula.api.model.PolicyStatus;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

/**
 * PPEulaApi 는 EULA 동의/거부 업데이트, 이력 조회 등을 위한 Api이다.
 */
public class PPEulaApi {

  private PPEulaApi() {
  }

  /**
   * 현재 최신 및 나의 정책동의 여부를 조회한다.
   * 해당 Api는 로그인 되어 있어야 정상적으로 호출 된다. (Token)
   */
  public static void requestEulaState(PPCallback<PolicyStatus> callback) {
    PPRequestAuth<JsonResult<PolicyStatus>> request =
        new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/eula/3/status", new TypeToken<JsonResult<PolicyStatus>>() {
        }.getType());
    request.addParam("platform_cd", "ANDROID");

    PPNetwork.requestCallback(request, callback);
  }

  public static void registerAdvertisePolicy(boolean isAgree, boolean isAgreeNight, PPCallback<Boolean> callback) {
    // The path holds an {appId} placeholder, and a parameter with the same name is added below.
    PPRequestAuth<JsonResult<Boolean>> request =
        new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/eula/{appId}/agree", new TypeToken<JsonResult<Boolean>>() {
        }.getType());
    request.addParam("platform_cd", "ANDROID");
    request.addParam("appId", PPApp.getAppId());
    // Booleans travel as the strings Y or N: isAgree=true with isAgreeNight=false sends
    // ad_terms_agree_yn=Y and ad_night_agree_yn=N.
    request.addParam("ad_terms_agree_yn", isAgree ? "Y" : "N");
    request.addParam("ad_night_agree_yn", isAgreeNight ? "Y" : "N");
    PPNetwork.requestCallback(request, callback);
  }
}
