/*
 * Describes one HTTP call: its scheme, method, path template, the reflective type the reply is
 * parsed into, and whether it goes to the static host. Headers and parameters collect in two maps
 * until clear() empties them. A network task reads these properties and maps, sends the call, then
 * passes the reply text to handleResponse, which turns it into T or throws. getHeaders refills the
 * standard headers on every call, and the User-Agent is built once and reused by all requests.
 */
package com.brareno.network.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brareno.base.PPBase;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.purchase.PPPurchaseConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 서버 연결을 위한 Request 정보
 * 
 * @param <T> 응답 타입
 */
public class PPRequest<T> {
    /**
     * Built on first use by makePmangAgent and shared by every request in the process.
     */
    private static String userAgent;

    /**
     * Keys are unique, so adding a key again replaces its value; both maps are emptied by clear().
     */
    private final Map<String, Object> mHeader = new HashMap<String, Object>();
    private final Map<String, Object> mParamMap = new HashMap<String, Object>();

    private final HttpScheme mScheme;
    private final HttpMethod mMethod;
    private final String mUrl;
    private final Type mType;
    /**
     * When true, the task sends the request to the environment's static host instead of its API
     * host.
     */
    private final boolean mStaticAt;

    public PPRequest(HttpScheme scheme, HttpMethod method, String url, Type responseType, boolean staticAt) {
        this.mScheme = scheme;
        this.mMethod = method;
        this.mUrl = url;
        this.mType = responseType;
        this.mStaticAt = staticAt;
    }

    /**
     * Gson parses res into mType. If the result is a JsonResult, the raw body is stored on it.
     * Only a non-null result code equal to API_OK returns its value; a null or any other code
     * becomes an exception built by handleResponseError. Any other parsed type is returned as is,
     * with an unchecked cast to T.
     */
    public T handleResponse(String res) throws PPException {
        Object value = PPGsonManager.getInstance().fromJson(res, mType);

        if (value instanceof JsonResult<?>) {
            JsonResult<?> jsonBase = (JsonResult<?>) value;
            jsonBase.setRespBody(res);
            // json response 후 처리(응답 코드)
            if (jsonBase.getResultCode() != null && jsonBase.getResultCode().equals(ErrorCode.API_OK.code)) {
                return (T) jsonBase.getValue();
            } else {
                throw handleResponseError(jsonBase);
            }
        }

        return (T) value;
    }

    /**
     * Subclasses can override this to map an error result to their own exception type;
     * handleResponse throws whatever it returns.
     */
    protected PPException handleResponseError(JsonResult<?> jsonBase) {
        return new PPApiException(jsonBase);
    }

    /**
     * The fixed headers are put after any that callers added, so a caller header with one of these
     * keys is overwritten. Date and Device-Date are regenerated on each call.
     */
    public Map<String, Object> getHeaders() {
        addHeader("Accept", "*/*");
        addHeader("Accept-Charset", "utf-8");
        addHeader("Accept-Encoding", "gzip"); // Gzip 적용을 위한 헤더
        addHeader("Accept-Language", PPDeviceUtil.getAcceptLanguage());
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        addHeader("Date", PPDateUtil.generateRfc7231GmtDate());
        addHeader("Device-Date", PPDateUtil.generateRfc7231Date());
        addHeader("User-Agent", makePmangAgent());
        addHeader("locale", PPDeviceUtil.getAppLocale().toString());
        return mHeader;
    }

    public void addHeader(String key, Object value) {
        mHeader.put(key, value);
    }

    /**
     * Returns the live map rather than a copy. When the task formats the path it removes bound
     * path variables from this map, which changes this request's parameters.
     */
    public Map<String, Object> getParamMap() {
        return mParamMap;
    }

    public void addParam(String key, Object value) {
        mParamMap.put(key, value);
    }

    public HttpScheme getScheme() {
        return mScheme;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Type getType() {
        return mType;
    }

    public boolean isStaticAt() {
        return mStaticAt;
    }

    /**
     * The task calls this after every attempt, so parameters added through addParam are gone and
     * must be added again before the request is reused.
     */
    public void clear() {
        mHeader.clear();
        mParamMap.clear();
    }

    /**
     * SIM operator and country are appended only when non-empty, e.g. "BrareNo SDK <version>
     * (ANDROID <release>, <model>, <maker>, <store>, <operator>, <iso>)". Because the result is
     * cached, later SIM changes are not reflected.
     */
    private static String makePmangAgent() {
        if (userAgent == null) {
            TelephonyManager telMgr = (TelephonyManager) PPBase.Factory.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            StringBuilder sb = new StringBuilder();
            sb.append("BrareNo SDK ");
            sb.append(PPBase.Factory.getInstance().getSdkVersion());
            sb.append(" (ANDROID ");
            sb.append(Build.VERSION.RELEASE);
            sb.append(", ");
            sb.append(Build.MODEL);
            sb.append(", ");
            sb.append(Build.MANUFACTURER);
            sb.append(", ");
            // The store name is read once, on first use, and stays in the cached string.
            sb.append(PPPurchaseConfig.getStore().toParameterName());

            String simOperator = telMgr.getSimOperatorName();
            String simCountryIso = telMgr.getSimCountryIso();

            if (!TextUtils.isEmpty(simOperator)) {
                sb.append(", ");
                sb.append(telMgr.getSimOperatorName());
            }
            if (!TextUtils.isEmpty(simCountryIso)) {
                sb.append(", ");
                sb.append(telMgr.getSimCountryIso());
            }

            sb.append(")");

            userAgent = sb.toString();
        }
        return userAgent;
    }
}
