/*
 * Login request that adds device and app details to the parameter map each time it is asked for:
 * app key, udid, OS release, app locale, a rooted flag, the app version name and a fixed API
 * version, then returns the base class map.
 */
package com.brareno.auth.request;

import android.os.Build;

import com.brareno.app.PPApp;
import com.brareno.app.request.PPRequestApp;
import com.brareno.device.PPDevice;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.lang.reflect.Type;
import java.util.Map;

public class PPRequestLogin<T> extends PPRequestApp<T> {
    private static final String PARAM_NAME_APP_KEY = "app_key";
    private static final String PARAM_NAME_UDID = "udid";
    private static final String PARAM_NAME_OS_VER = "os_ver";
    private static final String PARAM_NAME_LOCALE = "locale";
    private static final String PARAM_NAME_JAILBREAK = "jailbreak_yn";
    private static final String PARAM_NAME_APP_VER = "app_ver";
    private static final String PARAM_NAME_API_VERSION = "version";

    /**
     * Sent as the version param; every login call uses the value 2.
     */
    private static final String PARAM_VALUE_API_VERSION = "2";

    public PPRequestLogin(HttpScheme scheme, HttpMethod method, String uri, Type type) {
        super(scheme, method, uri, type);
    }

    @Override
    public Map<String, Object> getParamMap() {
        // The values are read when the map is built, not when the request is constructed, so they
        // reflect the device and app state at send time.
        addParam(PPRequestLogin.PARAM_NAME_APP_KEY, PPApp.getAppKey());
        addParam(PPRequestLogin.PARAM_NAME_UDID, PPDevice.Factory.getInstance().getUdid());
        addParam(PPRequestLogin.PARAM_NAME_OS_VER, Build.VERSION.RELEASE);
        addParam(PPRequestLogin.PARAM_NAME_LOCALE, PPDeviceUtil.getAppLocale());
        // A rooted device sends "Y", any other sends "N".
        addParam(PPRequestLogin.PARAM_NAME_JAILBREAK, PPDeviceUtil.isRootedDevice() ? "Y" : "N");
        addParam(PPRequestLogin.PARAM_NAME_APP_VER, PPApp.getAppVersionName());
        addParam(PPRequestLogin.PARAM_NAME_API_VERSION, PPRequestLogin.PARAM_VALUE_API_VERSION);
        return super.getParamMap();
    }
}
