/*
 * Turns annotated interface methods into HTTP request descriptions: create returns a dynamic proxy
 * whose every call is passed to invokeMethod, which builds a RequestInfo and returns a new
 * Executor holding this NRest and that request. createRequestInfo takes the verb and path template
 * from the method annotation, then parseParam folds each argument into the path, query string,
 * headers, form body, JSON body or multipart parts according to its first parameter annotation.
 * The response type is the first generic argument of the method's return type. Base URL, default
 * headers, interceptors, body converter and debug flag are set here and read back through the
 * package-private getters; setBaseUrl must precede any API call.
 */
package com.fendabex.adiscope.util.nrest;

import android.text.TextUtils;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.model.UserAgent;
import com.fendabex.adiscope.core.nrest.annotation.Body;
import com.fendabex.adiscope.core.nrest.annotation.DELETE;
import com.fendabex.adiscope.core.nrest.annotation.Field;
import com.fendabex.adiscope.core.nrest.annotation.GET;
import com.fendabex.adiscope.core.nrest.annotation.Header;
import com.fendabex.adiscope.core.nrest.annotation.MultiPart;
import com.fendabex.adiscope.core.nrest.annotation.POST;
import com.fendabex.adiscope.core.nrest.annotation.PUT;
import com.fendabex.adiscope.core.nrest.annotation.Part;
import com.fendabex.adiscope.core.nrest.annotation.Path;
import com.fendabex.adiscope.core.nrest.annotation.Query;
import com.fendabex.adiscope.util.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NRest {
    private static String TAG = "AdiscopeSdk.NRest";
    private String baseUrl;
    private Map<String, String> defaultHeader = new HashMap<>();
    private ConnectionInterceptor connectionInterceptor = null;
    private ConnectionInterceptor rouletteConnectionInterceptor = null;
    private ResponseBodyConverter BodyConverter = null;
    private boolean showDebugLog = false;

    private void addHeaderParameter(RequestInfo requestInfo, String name, String value) {
        requestInfo.getHeader().put(name, value);
    }

    private void addPart(RequestInfo requestInfo, String name, Object value, String filename, String contentType) {
        logd("[NRest] addPart called - name: " + name + ", filename: " + filename + ", contentType: " + contentType);
        logd("[NRest] Value type: " + (value != null ? value.getClass().getSimpleName() : "null"));
        if (value instanceof byte[]) {
            logd("[NRest] Binary data size: " + ((byte[]) value).length + " bytes");
        }

        requestInfo.addMultipartPart(name, value, filename, contentType);
        logd("[NRest] Multipart parts count after adding: " + requestInfo.getMultipartPartsList().size());

        // Content-Type 헤더 설정
        if (requestInfo.isMultipart()) {
            String contentTypeHeader = "multipart/form-data; boundary=" + requestInfo.getBoundary();
            requestInfo.getHeader().put("Content-Type", contentTypeHeader);
            logd("[NRest] Set Content-Type header to: " + contentTypeHeader);
        }
    }

    /**
     * Adds '?' when the path has none, then joins with '&' unless the path already ends in '?' or
     * '&'. Values are not URL-encoded here, unlike form fields. Example: "/ads" with a=1 gives
     * "/ads?a=1", and adding b=2 then gives "/ads?a=1&b=2".
     */
    private String appendQueryParameter(String path, String name, String value) {
        String separator = "";

        if (path.indexOf('?') == -1) {
            path += "?";
        }

        if (path.endsWith("?") || path.endsWith("&")) {
            separator = "";
        } else {
            separator = "&";
        }

        path += separator + name + "=" + value;

        return path;
    }

    private boolean checkExistUnitIdInQuery(Annotation[][] parameterAnnotations, Object[] args) {
        for (int i = 0; i < parameterAnnotations.length && i < args.length; ++i) {
            Annotation[] annotations = parameterAnnotations[i];
            Object arg = args[i];
            if (annotations[0] instanceof Path) {
                String path = ((Path) annotations[0]).value();
                if (path != null && path.equals("unitId")) {
                    if (arg != null && !TextUtils.isEmpty(arg.toString())) {
                        AdiscopeSession.getInstance().setUserId(arg.toString());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void convertAndSetBody(RequestInfo requestInfo, Object body) {
        if(body == null) {
            requestInfo.setBody("");
        }
        else {
            requestInfo.setBody(Utils.getNson().toJson(body));
        }

        requestInfo.getHeader().put("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * Verb annotations are tested in the order GET, POST, PUT, DELETE, so the first present wins,
     * and none present throws IllegalStateException. Arguments are parsed in declaration order,
     * which fixes the order of query parameters and form fields and which duplicate header wins.
     */
    private RequestInfo createRequestInfo(Method method, Object[] args) {
        RequestInfo requestInfo = new RequestInfo();

        String path;
        String httpMethod;

        if (method.getAnnotation(GET.class) != null) {
            path = method.getAnnotation(GET.class).value();
            httpMethod = "GET";
        } else if (method.getAnnotation(POST.class) != null) {
            path = method.getAnnotation(POST.class).value();
            httpMethod = "POST";
        } else if (method.getAnnotation(PUT.class) != null) {
            path = method.getAnnotation(PUT.class).value();
            httpMethod = "PUT";
        } else if (method.getAnnotation(DELETE.class) != null) {
            path = method.getAnnotation(DELETE.class).value();
            httpMethod = "DELETE";
        } else {
            throw new IllegalStateException("Invalid api specification.");
        }

        requestInfo.setMethod(httpMethod);
        requestInfo.setPath(path);

        if (method.getAnnotation(MultiPart.class) != null) {
            requestInfo.setMultipart(true);
            // The boundary comes from the millisecond clock, so each multipart request built at a
            // different millisecond gets a different one.
            String boundary = "boundary" + System.currentTimeMillis();
            requestInfo.setBoundary(boundary);
        }

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        boolean hasUnitId = false;

        if (args != null) {
            hasUnitId = checkExistUnitIdInQuery(parameterAnnotations, args);

            for (int i = 0; i < args.length; ++i) {
                parseParam(requestInfo, parameterAnnotations[i], args[i]);
            }
        }

        // Every built request resets the session user id: it holds the unitId path argument if one
        // was found, and "" otherwise.
        if (!hasUnitId) {
            AdiscopeSession.getInstance().setUserId("");
        }

        return requestInfo;
    }

    /**
     * The base URL check runs first, so a missing base URL fails before any argument is parsed.
     * The return type must be parameterized: a method returning Executor<Foo> stores Foo as the
     * response type, while a raw return type throws IllegalStateException.
     */
    private Object invokeMethod(Method method, Object[] args) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("BaseUrl is required.");
        }

        RequestInfo requestInfo = createRequestInfo(method, args);
        if (requestInfo == null) {
            throw new IllegalStateException("Invalid api specification.");
        }

        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Invalid api specification.");
        }

        Type[] types = ((ParameterizedType)returnType).getActualTypeArguments();
        requestInfo.setResponseType(types[0]);
        return new Executor<>(this, requestInfo);
    }

    private void parseParam(RequestInfo requestInfo, Annotation[] annotations, Object arg) {
        if (annotations.length == 0) {
            throw new IllegalStateException("Invalid api specification.");
        }

        String value = (arg == null) ? "" : arg.toString();

        if (annotations[0] instanceof Path) {
            String name = ((Path) annotations[0]).value();
            String path = requestInfo.getPath();
            path = parsingAndSetPathParameter(path, name, value);
            requestInfo.setPath(path);
        } else if (annotations[0] instanceof Query) {
            String name = ((Query) annotations[0]).value();
            String path = requestInfo.getPath();
            path = appendQueryParameter(path, name, value);
            requestInfo.setPath(path);
        } else if (annotations[0] instanceof Header) {
            String name = ((Header) annotations[0]).value();
            addHeaderParameter(requestInfo, name, value);
        } else if (annotations[0] instanceof Field) {
            String name = ((Field) annotations[0]).value();
            String body = requestInfo.getBody();
            body = appendFieldParameter(body, name, value);
            requestInfo.setBody(body);
        } else if (annotations[0] instanceof Body) {
            convertAndSetBody(requestInfo, arg);
        } else if (annotations[0] instanceof Part) {
            String name = ((Part) annotations[0]).value();
            String filename = ((Part) annotations[0]).filename();
            String contentType = ((Part) annotations[0]).contentType();

            logd("[NRest] Processing @Part annotation: name=" + name + ", filename=" + filename + ", contentType=" + contentType);

            // RequestFile 특별 처리
            if (arg instanceof RequestFile) {
                // Filename and content type carried by the RequestFile override the @Part
                // annotation values when present; only the file's byte array becomes the part
                // value.
                RequestFile requestFile = (RequestFile) arg;

                // RequestFile에서 filename과 contentType이 지정되어 있으면 사용
                String finalFilename = requestFile.hasFilename() ? requestFile.getFilename() : filename;
                String finalContentType = requestFile.hasContentType() ? requestFile.getContentType() : contentType;

                logd("[NRest] RequestFile detected - data size: " + requestFile.getData().length + " bytes");
                logd("[NRest] RequestFile details - filename: " + finalFilename + ", contentType: " + finalContentType);

                // RequestFile에서 실제 byte 데이터를 추출해서 전달
                addPart(requestInfo, name, requestFile.getData(), finalFilename, finalContentType);
            } else {
                logd("[NRest] Regular object (not RequestFile): " + (arg != null ? arg.getClass().getSimpleName() : "null"));
                // 일반 객체 처리
                addPart(requestInfo, name, arg, filename, contentType);
            }
        } else {
            throw new IllegalStateException("Invalid api specification.");
        }
    }

    /**
     * Plain text replacement of every "{name}" occurrence with the unencoded value:
     * "/unit/{unitId}" with unitId "abc" becomes "/unit/abc", and a name absent from the template
     * leaves the path unchanged.
     */
    private String parsingAndSetPathParameter(String target, String replacement, String replaceValue) {
        return target.replace("{" + replacement + "}", replaceValue);
    }

    public void addDefaultHeader(String name, String value) {
        // Recreates the map if null; a repeated name overwrites the earlier value.
        if (defaultHeader == null) defaultHeader = new HashMap<>();

        defaultHeader.put(name, value);
    }

    /**
     * Every call on the returned proxy is routed to invokeMethod with the interface method and its
     * arguments; args is null for methods with no parameters, which createRequestInfo checks
     * before parsing.
     */
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return invokeMethod(method, args);
                    }
                });
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    ResponseBodyConverter getBodyConverter() {
        return BodyConverter;
    }

    ConnectionInterceptor getConnectionInterceptor() {
        return connectionInterceptor;
    }

    Map<String, String> getDefaultHeader() {
        return defaultHeader;
    }

    ConnectionInterceptor getRouletteConnectionInterceptor() {
        // Created lazily unless one was set beforehand. Each intercepted connection gets the
        // session's current ad-event auth value as Authorization and, only when CoreController has
        // an activity, the cached UserAgent serialized to JSON as the user-agent header.
        if (rouletteConnectionInterceptor == null) {
            rouletteConnectionInterceptor = new ConnectionInterceptor() {
                @Override
                public void intercept(HttpURLConnection connection) {
                    connection.setRequestProperty("Authorization", AdiscopeSession.getInstance().getAdEventAuth());
                    if (CoreController.getInstance().getActivity() != null) {
                        UserAgent userAgent = Utils.getUserAgent(CoreController.getInstance().getActivity());
                        connection.setRequestProperty("user-agent", Utils.getNson().toJson(userAgent));
                    }
                }
            };
        }

        return rouletteConnectionInterceptor;
    }

    boolean isShowDebugLog() {
        return showDebugLog;
    }

    /**
     * Debug messages are dropped unless setShowDebugLog(true) was called, while loge logs
     * unconditionally.
     */
    void logd(String message) {
        if (showDebugLog) {
            Logger2.logDebug(TAG, message);
        }
    }

    void loge(String message) {
        Logger2.logError(TAG, message);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBodyConverter(ResponseBodyConverter bodyConverter) {
        BodyConverter = bodyConverter;
    }

    public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
        this.connectionInterceptor = connectionInterceptor;
    }

    public void setRouletteConnectionInterceptor(ConnectionInterceptor rouletteConnectionInterceptor) {
        this.rouletteConnectionInterceptor = rouletteConnectionInterceptor;
    }

    public void setShowDebugLog(boolean showDebugLog) {
        this.showDebugLog = showDebugLog;
    }

    /**
     * A null or empty body first becomes "&", and any body not ending in '&' gets one, before the
     * pair is appended: null plus a=1 gives "&a=1", then b=2 gives "&a=1&b=2". Name and value are
     * URL-encoded as UTF-8; if encoding throws, both stay empty and a bare "=" is appended.
     */
    private String appendFieldParameter(String target, String name, String value) {
        target = (target == null) ? "" : (target.endsWith("&")) ? target : target + "&";
        String newName = "";
        String newValue = "";

        try {
            newName = URLEncoder.encode(name, "UTF-8");
            newValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            loge(e.toString());
        }

        target += newName + "=" + newValue;

        return target;
    }
}
