package com.brareno.network.request;

import com.brareno.app.PPApp;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 서버 연결을 위한 PPBase Request 정보
 * 
 * @param <T> 응답 타입
 */
public class PPRequestBase<T> extends PPRequest<T> {

    /**
     * @param scheme http scheme
     * @param method http method
     * @param url 호출할 API URL
     * @param responseType 응답 받을 type
     */
    public PPRequestBase(HttpScheme scheme, HttpMethod method, String url, Type responseType) {
        // Never uses the static address.
        super(scheme, method, url, responseType, false);
    }

    @Override
    public Map<String, Object> getHeaders() {
        // Added before the defaults. app_id is not among them, so it survives super.getHeaders().
        addHeader("app_id", PPApp.getAppId());
        return super.getHeaders();
    }

    @Override
    public Map<String, Object> getParamMap() {
        // Put on every call, overwriting any caller value for these keys.
        addParam("device_cd", "ANDROID");
        addParam("local_cd", PPDeviceUtil.getLocaleCode().name());
        return super.getParamMap();
    }
}
