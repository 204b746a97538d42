package com.brareno.network.util;

import android.net.Uri;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for URL
 */
public final class PPUriUtil {
    private static final String HTTPS = "https";
    private static final String HTTP = "http";

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPUriUtil.class);
    /**
     * The match is lazy, so "{a}/{b}" yields two variables rather than one spanning both.
     */
    private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

    private PPUriUtil() {

    }

    /**
     * Api URL 생성
     * 
     * @param path Uri path
     * @return Api URL
     */
    public static String makeApiUrl(String path) {
        Uri.Builder builder = new Uri.Builder();
        PPApiServer server = PPNetwork.getApiServer();
        // Only LOCAL uses plain http.
        builder.scheme(server == PPApiServer.LOCAL ? HTTP : HTTPS);
        builder.encodedAuthority(server.getAddress());
        builder.encodedPath(path);

        return builder.toString();
    }

    /**
     * Web URL 생성
     * 
     * @param path Uri path
     * @return Web URL
     */
    public static String makeWebUrl(String path) {
        Uri.Builder builder = new Uri.Builder();
        PPApiServer server = PPNetwork.getApiServer();
        builder.scheme(server == PPApiServer.LOCAL ? HTTP : HTTPS);
        builder.encodedAuthority(server.getWebAddress());
        builder.encodedPath(path);

        return builder.toString();
    }

    /**
     * Static URL 생성
     * 
     * @param path Uri path
     * @return Static URL
     */
    public static String makeStaticUrl(String path) {
        Uri.Builder builder = new Uri.Builder();
        PPApiServer server = PPNetwork.getApiServer();

        builder.scheme(server == PPApiServer.LOCAL ? HTTP : HTTPS);
        builder.encodedAuthority(PPApiServer.REAL.getStaticAddress());
        builder.encodedPath(path);

        return builder.toString();
    }

    /**
     * URL path에 변수를 치환하는 함수
     * 
     * @param pathFormat Uri path
     * @param params {key, value} 가공전 Parameter map
     * @param removeUsed Bind된 Parameter를 제거
     * @return 변수가 치환된 Uri path
     */
    public static String formatForPath(String pathFormat, Map<String, ?> params, boolean removeUsed) {
        // Placeholders with no value stay as literal text. For example,
        // "/apps/{appId}/users/{userId}" with only appId=7 gives "/apps/7/users/{userId}".
        StringBuffer sb = new StringBuffer(pathFormat);
        Matcher matcher = PATH_VAR_PATTERN.matcher(sb.toString());

        while (matcher.find()) {
            String name = matcher.group(1);
            Object value = params.get(name);
            if (value == null) {
                continue;
            }
            sb = new StringBuffer();

            matcher.appendReplacement(sb, Matcher.quoteReplacement(value.toString()));
            matcher.appendTail(sb);
            // Scanning restarts from the start of the rewritten path, since earlier match offsets
            // no longer apply.
            matcher.reset(sb.toString());

            if (removeUsed) {
                params.remove(name);
            }
        }

        return sb.toString();
    }

    /**
     * Parameter map을 URL query 형식으로 변환
     * 
     * @param params {key, value} parameter map
     * @return "key=value&"
     */
    public static String appendUrlParam(Map<String, Object> params) {
        // Null values are skipped, keys and values are UTF-8 encoded, and order follows the map.
        // For example, a=1 and b="x y" give "a=1&b=x+y" with no leading "?".
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(PPUriUtil.encodeUrlUtf8(entry.getKey()));
            sb.append("=");
            sb.append(PPUriUtil.encodeUrlUtf8(entry.getValue().toString()));
        }

        return sb.toString();

    }

    /**
     * URL에 포함된 파라메터를 추출하여 map 형태로 만듬
     * 
     * @param url Uri for request
     * @return parsed parameter map
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<String, String>();

        // Pairs without "=" are dropped, and a repeated key keeps its last value. For example,
        // "x?a=1&b&a=2" gives {a=2}.
        int queryIndex = url.indexOf("?");
        if (queryIndex != -1) {
            String paramString = url.substring(queryIndex + 1);
            String[] pairs = paramString.split("&");
            int indexEquals;

            for (String pair : pairs) {
                indexEquals = pair.indexOf("=");
                if (indexEquals != -1) {
                    params.put(decodeUrlUtf8(pair.substring(0, indexEquals)), decodeUrlUtf8(pair.substring(indexEquals + 1)));
                }
            }
        }

        return params;
    }

    /**
     * URL용 encode 실행
     * 
     * @param str 인코딩할 문자열
     * @return UTF-8로 인코딩된 문자열
     */
    public static String encodeUrlUtf8(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.w("URLEncode value : %s", e, str);
            return str;
        }
    }

    /**
     * URL용 decode 실행
     * 
     * @param str URL 인코딩된 문자열
     * @return decode된 문자열
     */
    public static String decodeUrlUtf8(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.w("URLDecode value : %s", e, str);
            return str;
        }
    }
}
