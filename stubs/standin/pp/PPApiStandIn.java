// Stands in for the PP API server (the platform SDK's backend), which is not reachable from here.
// A JDK HTTP server on 127.0.0.1 that answers the PP API paths the SDK's jobs call, in the
// JsonResult envelope ({"result_code":"000","result_msg":..,"value":..}), with values made from the
// request. The SDK is pointed at it by its own config: target_server LOCAL with
// develop_env_api_server_address / develop_env_web_server_address set to address().
package standin.pp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class PPApiStandIn {

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** A JsonResult answer: the result code, and the value or the error message. */
    private static final class Answer {
        final String code;
        final String message;
        final Object value;

        Answer(String code, String message, Object value) {
            this.code = code;
            this.message = message;
            this.value = value;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Function<Request, Answer>> routes = new LinkedHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    /** The push allow flag of each access token (a member on a device). */
    private final Map<String, Boolean> pushAllowed = new ConcurrentHashMap<>();
    /** The app's maintenance (a setting of the stand-in), the devices let through it, and each member's terms. */
    private volatile boolean maintenance;
    private final Set<String> bypassUdids = ConcurrentHashMap.newKeySet();
    private final Set<String> termsAgreed = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> adAgreements = new ConcurrentHashMap<>();

    private PPApiStandIn(HttpServer server) {
        this.server = server;
        routes.put("POST /referrer/save", PPApiStandIn::referrerSave);
        routes.put("GET /device/country_cd", PPApiStandIn::countryCode);
        routes.put("POST /members/profile/language/update", PPApiStandIn::languageUpdate);
        routes.put("POST /accounts/logout", PPApiStandIn::logout);
        routes.put("POST /gcm/{app_id}/setAllow", this::pushAllow);
        routes.put("GET /fcm/topic/IID/2", this::pushTopics);
        routes.put("POST /push/reward/{push_id}", this::pushReward);
        routes.put("POST /eula/3/status", this::eulaStatus);
        routes.put("POST /eula/{app_id}/agree", this::eulaAgree);
        routes.put("GET /apps/{app_id}/maintenance_banner", this::maintenanceBanner);
        routes.put("GET /apps/{app_id}/bypass", this::bypass);
        routes.put("GET /apps/{app_id}/banners", this::banners);
        routes.put("GET /apps/{app_id}/publisher", PPApiStandIn::publisher);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 on a free port. */
    public static PPApiStandIn start() throws IOException {
        PPApiStandIn standIn = new PPApiStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        standIn.server.start();
        return standIn;
    }

    /** host:port, as the SDK's LOCAL server address. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public List<Request> received() {
        return Collections.unmodifiableList(received);
    }

    public void stop() {
        server.stop(0);
    }

    /** /referrer/save: the install referrer is kept; the value is the referrer saved. */
    private static Answer referrerSave(Request request) {
        String referrer = request.params.get("referrer");
        if (referrer == null || referrer.isEmpty() || request.params.get("app_id") == null) {
            return new Answer("121", "referrer and app_id are required", null);
        }
        return new Answer("000", "OK", referrer);
    }

    /** /device/country_cd: the country of the request's locale (Accept-Language, e.g. ko-KR gives KR). */
    private static Answer countryCode(Request request) {
        String language = request.header("Accept-Language");
        if (language == null || language.isEmpty()) {
            return new Answer("121", "Accept-Language is required", null);
        }
        String[] parts = language.split("[-_]");
        String country = parts.length > 1 ? parts[1] : parts[0];
        return new Answer("000", "OK", country.toUpperCase(Locale.ROOT));
    }

    /** /members/profile/language/update: true once a two-letter language is given. */
    private static Answer languageUpdate(Request request) {
        String language = request.params.get("language");
        if (language == null || !language.matches("[a-zA-Z]{2}")) {
            return new Answer("121", "language must be a two-letter code", null);
        }
        return new Answer("000", "OK", true);
    }

    /** /accounts/logout: true for a request carrying an access token; without one, the token error (120). */
    private static Answer logout(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        return new Answer("000", "OK", true);
    }

    /** /gcm/{app_id}/setAllow: keeps the token's push allow flag; the value is the flag kept. */
    private Answer pushAllow(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        pushAllowed.put(accessToken, Boolean.parseBoolean(request.params.get("allow")));
        return new Answer("000", "OK", pushAllowed.get(accessToken));
    }

    /**
     * /fcm/topic/IID/2: the topics FCM holds for the device's push token. Topics are subscribed at
     * FCM itself, which is not here, so the list is empty.
     */
    private Answer pushTopics(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        return new Answer("000", "OK", Collections.emptyList());
    }

    /** /push/reward/{push_id}: the reward of a push the member clicked, once its reward_info names that push. */
    private Answer pushReward(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String pushId = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject reward = GSON.fromJson(request.params.get("reward_info"), JsonObject.class);
        if (reward == null || !reward.has("push_id") || !pushId.equals(reward.get("push_id").getAsString())) {
            return new Answer("121", "reward_info does not name push " + pushId, null);
        }
        return new Answer("000", "OK", "rewarded " + pushId);
    }

    /** Puts the app in maintenance, or takes it out. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Lets that device through the app's maintenance. */
    public void bypass(String udid) {
        bypassUdids.add(udid);
    }

    /** The member of that access token has agreed to the terms (on the terms page, which is the server's). */
    public void agreeTerms(String accessToken) {
        termsAgreed.add(accessToken);
    }

    /** /eula/3/status: the member's terms and advertising agreements; the terms page is due until the terms are agreed. */
    private Answer eulaStatus(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String agreed = termsAgreed.contains(accessToken) ? "Y" : "N";
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("mobile_service_eula_yn", agreed);
        status.put("privacy_eula_yn", agreed);
        status.put("pmang_eula_yn", agreed);
        status.putAll(adAgreements.getOrDefault(accessToken, Map.of("ad_terms_agree_yn", "N", "ad_night_agree_yn", "N")));
        status.put("show_eula_banner", "Y".equals(agreed) ? "N" : "Y");
        return new Answer("000", "OK", status);
    }

    /** /eula/{app_id}/agree: keeps the member's advertising agreements (Y or N each) with their time. */
    private Answer eulaAgree(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String ad = request.params.get("ad_terms_agree_yn");
        String night = request.params.get("ad_night_agree_yn");
        if (!"Y".equals(ad) && !"N".equals(ad) || !"Y".equals(night) && !"N".equals(night)) {
            return new Answer("121", "ad_terms_agree_yn and ad_night_agree_yn must be Y or N", null);
        }
        long now = System.currentTimeMillis();
        adAgreements.put(accessToken, Map.of("ad_terms_agree_yn", ad, "ad_night_agree_yn", night, "ad_terms_agree_dt", now, "ad_night_agree_dt", now));
        return new Answer("000", "OK", true);
    }

    /** /apps/{app_id}/maintenance_banner: the app's maintenance banner while it is in maintenance, else none. */
    private Answer maintenanceBanner(Request request) {
        String appId = request.path.split("/")[2];
        return new Answer("000", "OK", maintenance ? banner(appId, "maintenance", 0, "Y") : null);
    }

    /** /apps/{app_id}/bypass: whether the device (udid) is let through the maintenance. */
    private Answer bypass(Request request) {
        String udid = request.params.get("udid");
        if (udid == null || udid.isEmpty()) {
            return new Answer("121", "udid is required", null);
        }
        return new Answer("000", "OK", bypassUdids.contains(udid));
    }

    /**
     * /apps/{app_id}/banners: one HTML banner for each banner code the payload asks for (comma
     * separated), each with its own id; a code ending in a number may be hidden for that many days.
     */
    private Answer banners(Request request) {
        String appId = request.path.split("/")[2];
        List<Map<String, Object>> banners = new ArrayList<>();
        String payload = request.params.get("payload");
        for (String code : payload == null ? new String[0] : payload.split(",")) {
            String days = code.replaceAll("^.*?(\\d*)$", "$1");
            banners.add(banner(appId, code, days.isEmpty() ? 0 : Integer.parseInt(days), "N"));
        }
        return new Answer("000", "OK", banners);
    }

    /** An HTML banner of that code, its page on this server. */
    private Map<String, Object> banner(String appId, String code, int hideDays, String single) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("app_id", Long.parseLong(appId));
        banner.put("app_banner_id", (long) (code.hashCode() & 0x7fffffff));
        banner.put("app_banner_cd", "HTML");
        banner.put("title", code);
        banner.put("keywords", List.of(code));
        banner.put("html_url", "http://" + address() + "/apps/" + appId + "/banners/" + code + ".html");
        banner.put("single_yn", single);
        banner.put("inner_web_yn", "Y");
        banner.put("hide_days", hideDays);
        return banner;
    }

    /** /apps/{app_id}/publisher: the app's publisher, as the dashboard shows it. */
    private static Answer publisher(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String appId = request.path.split("/")[2];
        Map<String, Object> publisher = new LinkedHashMap<>();
        publisher.put("company_name", "Publisher of app " + appId);
        publisher.put("copy_right", "(c) Publisher of app " + appId);
        return new Answer("000", "OK", publisher);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            received.add(request);
            Function<Request, Answer> route = route(request.method + " " + request.path);
            if (route == null) {
                send(exchange, 404, GSON.toJson(Collections.singletonMap("result_msg", "no such path: " + request.path)));
                return;
            }
            Answer answer = route.apply(request);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("result_code", answer.code);
            body.put("result_msg", answer.message);
            if ("000".equals(answer.code)) {
                body.put("value", answer.value);
            } else {
                body.put("error_params", Collections.emptyMap());
                body.put("error_host", address());
                body.put("error_message", answer.message);
                body.put("error_env", "LOCAL");
            }
            send(exchange, 200, GSON.toJson(body));
        } finally {
            exchange.close();
        }
    }

    /** The route whose key matches, a {name} in it standing for one path segment. */
    private Function<Request, Answer> route(String key) {
        for (Map.Entry<String, Function<Request, Answer>> route : routes.entrySet()) {
            if (key.matches(route.getKey().replaceAll("\\{[^}]+}", "[^/]+"))) {
                return route.getValue();
            }
        }
        return null;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(Locale.ROOT), String.join(",", values)));
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, headers);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
