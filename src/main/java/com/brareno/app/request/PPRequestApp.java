/*
 * Adds the app id, the app secret, a millisecond timestamp, a hash of that timestamp with the
 * secret, and API version "4" as headers, and the id and secret again as parameters. It then
 * returns whatever PPRequestBase builds from them.
 */
package com.brareno.app.request;

import com.brareno.app.PPApp;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

import java.lang.reflect.Type;
import java.util.Map;

public class PPRequestApp<T> extends PPRequestBase<T> {
  private static final String HEADER_NAME_API_VER = "ver";
  private static final String HEADER_NAME_PACKET_FP = "fp";
  private static final String HEADER_NAME_PACKET_TS = "ts";

  private static final String HEADER_VALUE_API_VER = "4";

  private static final String PARAM_NAME_APP_ID = "app_id";

  public PPRequestApp(HttpScheme httpScheme, HttpMethod httpMethod, String path, Type type) {
    super(httpScheme, httpMethod, path, type);
  }

  @Override
  public Map<String, Object> getHeaders() {
    addHeader(PARAM_NAME_APP_ID, PPApp.getAppId());
    addHeader("app_secret", PPApp.getAppSecret());

    // One clock reading feeds both the fp hash and the ts header, so the two always describe the
    // same instant; reading the clock twice could make them disagree.
    long time = System.currentTimeMillis();
    addHeader(HEADER_NAME_PACKET_FP, PPSecureUtil.generateTimestampHash(time, PPApp.getAppSecret()));
    addHeader(HEADER_NAME_PACKET_TS, Long.toString(time));
    addHeader(HEADER_NAME_API_VER, HEADER_VALUE_API_VER);
    return super.getHeaders();
  }

  @Override
  public Map<String, Object> getParamMap() {
    addParam(PARAM_NAME_APP_ID, PPApp.getAppId());
    addParam("app_secret", PPApp.getAppSecret());
    return super.getParamMap();
  }
}
