/*
 * Stand-in for the ad SDK's servers (the ad API and the ad event API): a local HTTP server on
 * 127.0.0.1 that answers the paths of core.network.AdiscopeService and AdEventService in the JSON
 * the SDK reads, with values made from each request. The SDK is pointed at it by the setting
 * adiscope.server (see AdiscopeSession).
 */
package com.fendabex.adiscope.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdApiServer {
    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private static HttpServer server;
    private static int port;
    /** Media ids whose session the server starts as child media (for tests). */
    public static final Set<String> childMedia = ConcurrentHashMap.newKeySet();
    private static final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();
    private static final Set<String> adEventSessions = ConcurrentHashMap.newKeySet();
    /** Every request received, oldest first. */
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private AdApiServer() {
    }

    /** Starts the server once, on a free port (after a stop, on the same port again); returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", AdApiServer::handle);
            server.start();
            port = server.getAddress().getPort();
        }
        return "http://127.0.0.1:" + port;
    }

    /** Stops the server: requests fail to connect until it is started again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        // a multipart body is kept byte for byte (one char a byte); its text parts are UTF-8 (see offerwall2)
        boolean multipart = headers.getOrDefault("content-type", "").startsWith("multipart/");
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(new Request(exchange.getRequestMethod(), path, query, headers, body));

        Map<String, String> params = form(query);
        if (!multipart) params.putAll(form(body));
        String[] segments = path.substring(1).split("/");
        int status = 200;
        String answer;
        if (path.equals("/v1/session")) {
            String mediaId = params.get("mediaId");
            if (isEmpty(mediaId) || isEmpty(params.get("udid")) || isEmpty(params.get("signature"))) {
                status = 400;
                answer = "{\"message\":\"mediaId, udid and signature are required\"}";
            } else {
                String key = "session-" + mediaId + "-" + Integer.toHexString((params.get("udid") + params.get("timestamp")).hashCode());
                sessionKeys.add(key);
                answer = "{\"sessionKey\":\"" + key + "\",\"useVideo\":true,\"useRi\":true,\"offerwallVersion\":" + (offerwall2Media().contains(mediaId) ? 2 : 1)
                        + ",\"childMedia\":" + childMedia.contains(mediaId) + "}";
            }
        } else if (path.endsWith("/rv-complete") ? !adEventSessions.contains(bearer(headers)) : !authorized(headers)) {
            status = 401;
            answer = "{\"message\":\"no session\"}";
        } else if (path.contains("/units//") || path.endsWith("/units/")) {
            // a unit's path without its unit id
            status = 400;
            answer = "{\"message\":\"a unit id is required\"}";
        } else if (path.endsWith("/status") && segments.length == 5) {
            // A unit is live unless its id starts with "TEST", active unless it ends with "_OFF".
            String unitId = segments[3];
            answer = "{\"live\":" + live(unitId) + ",\"active\":" + active(unitId) + "}";
        } else {
            answer = answer(exchange.getRequestMethod(), path, segments, params, body);
            if (answer == null) {
                status = 404;
                answer = "{\"message\":\"no such path\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String bearer(Map<String, String> headers) {
        String auth = headers.get("authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static boolean authorized(Map<String, String> headers) {
        return sessionKeys.contains(bearer(headers));
    }

    private static boolean live(String unitId) {
        return !unitId.startsWith("TEST");
    }

    private static boolean active(String unitId) {
        return !unitId.endsWith("_OFF");
    }

    private static String quote(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    /** The networks the SDK's adapters are called for. */
    private static final String[] NETWORKS = {"pangle", "vungle", "chartboost", "max", "admob"};

    /** The networks a unit id names, in the order it names them (AdMob where it names none). */
    private static List<String> networks(String unitId) {
        String id = unitId.toLowerCase();
        List<String> named = new ArrayList<>();
        for (String network : NETWORKS) if (id.contains(network)) named.add(network);
        named.sort(Comparator.comparingInt(id::indexOf));
        if (named.isEmpty()) named.add("admob");
        return named;
    }

    /** The server parameter under which each network's adapter reads its placement id. */
    private static String placementKey(String network) {
        return network.equals("admob") ? "unit_id" : network.equals("chartboost") ? "location" : "placement_id";
    }

    /**
     * One client-reward instance on each network the unit names, in a unit's setting ("networkName") or an
     * interstitial's ("network"); its placement is the unit id, the first one's "nofill…" where the unit id
     * says nofill (that network then fills nothing).
     */
    private static String instances(String unitId, String networkField) {
        StringBuilder list = new StringBuilder();
        for (String network : networks(unitId)) {
            String placement = list.length() == 0 && unitId.toLowerCase().contains("nofill") ? "nofill-" + unitId : unitId;
            list.append(list.length() == 0 ? "" : ",").append("{\"").append(networkField).append("\":").append(quote(network))
                    .append(",\"name\":").append(quote(network + "-" + unitId)).append(",\"ecpm\":\"1.0\",\"clientReward\":true,")
                    .append("\"adTransactionType\":\"WATERFALL\",\"adiscopeTraceId\":").append(quote("trace-" + unitId))
                    .append(",\"placementId\":").append(quote(placement)).append(",\"serverParameters\":{")
                    .append(quote(placementKey(network))).append(":").append(quote(placement)).append("}}");
        }
        return "[" + list + "]";
    }

    /** Media info: every network with its app id (and Chartboost's signature), all used by one unit entry. */
    private static String mediaNetworks() {
        StringBuilder networks = new StringBuilder();
        StringBuilder used = new StringBuilder();
        for (String network : NETWORKS) {
            if (networks.length() > 0) {
                networks.append(',');
                used.append(',');
            }
            networks.append(quote(network)).append(":{\"networkTimeout\":10000,\"serverParameters\":{\"app_id\":")
                    .append(quote("app-" + network)).append(",\"appId\":").append(quote("app-" + network))
                    .append(",\"app_signature\":").append(quote("signature-" + network)).append("}}");
            used.append(quote(network)).append(":{}");
        }
        return "\"unitInfo\":{\"media\":{" + used + "}},\"networks\":{" + networks + "}";
    }

    /** The multi-preload setting: one instance on each network, placement "preload-<network>". */
    private static String preloadNetworks() {
        StringBuilder list = new StringBuilder();
        for (String network : NETWORKS) {
            list.append(list.length() == 0 ? "" : ",").append(quote(network)).append(":{\"instanceList\":[{\"name\":")
                    .append(quote(network + "-preload")).append(",\"ecpm\":\"1.0\",\"clientReward\":true,\"networkName\":")
                    .append(quote(network)).append(",\"serverParameters\":{").append(quote(placementKey(network))).append(":")
                    .append(quote("preload-" + network)).append("}}]}");
        }
        return list.toString();
    }

    /** The interstitial networks: name, app id and the same server parameters. */
    private static String interstitialNetworks() {
        StringBuilder list = new StringBuilder();
        for (String network : NETWORKS) {
            list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(network)).append(",\"appId\":")
                    .append(quote("app-" + network)).append(",\"serverParameters\":{\"app_id\":").append(quote("app-" + network)).append("}}");
        }
        return "[" + list + "]";
    }

    /** The answer to the other paths the SDK's services declare, or null for an unknown path. */
    private static String answer(String method, String path, String[] segments, Map<String, String> params, String body) {
        String last = segments[segments.length - 1];
        String offerwall = offerwall(path, last, params);
        if (offerwall == null) {
            offerwall = offerwall2(path, segments, params, body);
        }
        if (offerwall != null) {
            return offerwall;
        }
        if (method.equals("GET")) {
            if (path.equals("/v1/media/v3")) {
                return "{" + mediaNetworks() + ",\"rvLoadTimeoutSecond\":30,\"live\":true,\"autoInitialize\":true,\"multiPreload\":true}";
            } else if (path.equals("/v1/video/preload")) {
                return "{\"networks\":{" + preloadNetworks() + "},\"completedLoad\":true}";
            } else if (path.equals("/v1/ri/media")) {
                return "{" + mediaNetworks() + ",\"riLoadTimeoutSecond\":30,\"live\":true}";
            } else if (path.startsWith("/v1/video/units/") || path.startsWith("/v1/offerwall/video/units/")) {
                return "{\"active\":" + active(last) + ",\"live\":" + live(last) + ",\"rewardUnit\":\"coin\",\"rewardAmount\":10,"
                        + "\"token\":" + quote("token-" + last) + ",\"xb3TraceId\":" + quote("xb3-" + last) + ",\"guid\":" + quote("guid-" + last)
                        + ",\"waterfallInstance\":" + instances(last, "networkName") + ",\"biddingInstance\":[],\"directInstance\":[]}";
            } else if (path.startsWith("/v1/interstitial/units/")) {
                return "{\"active\":" + active(last) + ",\"live\":" + live(last) + ",\"networks\":" + interstitialNetworks()
                        + ",\"waterfallInstance\":" + instances(last, "network") + ",\"biddingInstance\":[]}";
            } else if (path.startsWith("/v1/ri/units/")) {
                return "{\"adUnitId\":" + quote(last) + ",\"active\":" + active(last) + ",\"live\":" + live(last)
                        + ",\"rewardUnit\":\"coin\",\"rewardAmount\":10,\"timer\":5,\"desc\":" + quote("10 coin: " + last)
                        + ",\"xb3TraceId\":" + quote("xb3-" + last) + ",\"token\":" + quote("token-" + last)
                        + ",\"waterfallInstance\":" + instances(last, "networkName") + ",\"biddingInstance\":[]}";
            }
            return null;
        }
        if (path.equals("/v1/roulette/validation")) {
            String unitId = body.replaceAll("(?s).*\"unitId\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            String sessionId = "adevent-" + Integer.toHexString(body.hashCode());
            adEventSessions.add(sessionId);
            return "{\"resultCode\":200,\"resultMessage\":\"\",\"data\":{\"isValid\":true,\"sessionId\":" + quote(sessionId)
                    + ",\"landingUrl\":" + quote("https://event.example/" + unitId) + ",\"rvUnitId\":" + quote(unitId + "_RV") + "}}";
        } else if (path.endsWith("/rv-complete")) {
            return "{\"resultCode\":200,\"resultMessage\":\"\"}";
        }
        // reports, views and rewards are taken as they come
        return "";
    }

    /**
     * The first offerwall's campaigns of a unit: type, title, reward, top-placed (group ids 31 to 35, after the second
     * offerwall's 1 to 30: one id, one campaign, as the history's done list leaves out by group id).
     */
    private static final String[][] CAMPAIGNS = {
            {"CPI", "앱 설치", "300", "false"}, {"CPI", "게임 설치", "200", "false"}, {"CPE", "레벨 10 달성", "500", "false"},
            {"CPA", "회원 가입", "150", "true"}, {"CPS", "상품 구매", "1000", "true"}};
    /** A unit's sponsorships: type, title, reward (item ids 101 and 102, creatives id ten times that). */
    private static final String[][] SPONSORSHIPS = {{"SP_CPA", "이벤트 참여", "100"}, {"SP_CPS", "특가 상품 구매", "700"}};
    /** The sponsorships each user (the SDK's full user id, which ends in the unit) took part in. */
    private static final Map<String, Set<Integer>> joined = new ConcurrentHashMap<>();
    /** The first offerwall's campaigns each user completed, as the ad networks told: encoded user id|unit to group id and time (seconds). */
    private static final Map<String, Map<String, Long>> completed = new ConcurrentHashMap<>();
    /** The first offerwall's inquiries, as their fields, oldest first. */
    public static final List<Map<String, String>> inquiries = Collections.synchronizedList(new ArrayList<>());

    /**
     * A setting, which a calls line calls: the ad network's word that the user (the id the app set) completed that unit's
     * first-offerwall campaign (group id 31 to 35), which happens outside the app; the user's history then lists it as done.
     */
    public static void completeOfferwall(String userId, String unitId, int groupId) {
        if (groupId <= V2_CAMPAIGNS || groupId > V2_CAMPAIGNS + CAMPAIGNS.length) throw new IllegalArgumentException("no campaign " + groupId);
        String user = Base64.getEncoder().withoutPadding().encodeToString(userId.getBytes(StandardCharsets.UTF_8));
        of(completed, user + "|" + unitId).put(String.valueOf(groupId), System.currentTimeMillis() / 1000);
    }

    /** The SDK's full user id (user|tracking id|unit[|tag]); a form field carries it URL-encoded once more. */
    private static String fullUserId(Map<String, String> params) {
        String userId = params.getOrDefault("userId", "");
        return userId.contains("%") ? URLDecoder.decode(userId, StandardCharsets.UTF_8) : userId;
    }

    private static String unitOf(String userId) {
        String[] parts = userId.split("\\|");
        return parts.length > 2 ? parts[2] : "";
    }

    private static Set<String> excluded(Map<String, String> params) {
        Set<String> types = new HashSet<>();
        for (String type : params.getOrDefault("excludeAdTypes", "").split(",")) types.add(type.trim());
        return types;
    }

    private static String campaign(String unitId, int i) {
        String[] c = CAMPAIGNS[i];
        int groupId = V2_CAMPAIGNS + i + 1;
        return "{\"groupId\":" + groupId + ",\"title\":" + quote(unitId + " " + c[1]) + ",\"adType\":\"" + c[0] + "\",\"network\":\"standin\""
                + ",\"campaignKey\":" + quote(unitId + "-" + groupId) + ",\"rewardAmount\":" + c[2] + ",\"rewardUnit\":\"coin\""
                + ",\"actionDescription\":" + quote(c[1] + " 후 보상") + ",\"description\":" + quote(unitId + " " + c[1] + ": 참여 방법과 보상 안내")
                + ",\"packageName\":" + quote("com.example." + c[0].toLowerCase() + groupId) + ",\"topPlace\":" + c[3]
                + ",\"topPlacePriority\":" + (i + 1) + ",\"priority\":" + (CAMPAIGNS.length - i) + ",\"rejoinable\":false,\"iconUrl\":\"\"}";
    }

    private static String sponsorship(String unitId, int i) {
        String[] s = SPONSORSHIPS[i];
        int itemId = 101 + i;
        return "{\"itemId\":" + itemId + ",\"creativesId\":" + itemId * 10 + ",\"adType\":\"" + s[0] + "\",\"advertiserName\":" + quote(unitId + " " + s[1])
                + ",\"landingUrl\":" + quote("/v1/offerwall/landing/" + unitId + "/" + itemId) + ",\"rewardAmount\":" + s[2]
                + ",\"rewardUnit\":\"coin\",\"attendInstruction\":" + quote(s[1] + " 후 보상이 지급됩니다.") + ",\"paymentCondition\":\"참여 확인 후 지급\""
                + ",\"attention\":\"한 번만 참여할 수 있습니다.\",\"eventDetail\":" + quote(unitId + " " + s[1]) + ",\"priority\":" + (i + 1)
                + ",\"reAttendAvailable\":false,\"hideBigBanner\":false,\"mainImgUrl\":\"\",\"iconImgUrl\":\"\"}";
    }

    /**
     * The first offerwall's answers (null for another path). A unit's settings name its tabs and its
     * rewarded video unit (the unit + "_RV"); its campaigns and sponsorships leave out the excluded
     * types; a user's history holds the sponsorships they joined and the campaigns they completed
     * (times in seconds). A sponsorship's validation checks the item and its creatives, that the user id names a unit
     * and that the user did not join it before; an inquiry is kept. A restricted device is refused entry.
     */
    private static String offerwall(String path, String last, Map<String, String> params) {
        String userId = fullUserId(params);
        String unitId = unitOf(userId);
        StringBuilder list = new StringBuilder();
        if (path.startsWith("/v1/offerwall/units/")) {
            return "{\"monetized\":true,\"unitActive\":" + active(last) + ",\"allowedFamilyPolicy\":true,\"offerwallListTop\":false,"
                    + "\"apiOfferwallThemeType\":\"default\",\"guid\":" + quote("guid-" + last) + ",\"offerwallDefaultConfig\":["
                    + "{\"name\":\"RECOMMEND\",\"order\":1,\"defaultTab\":true},{\"name\":\"CPI\",\"order\":2},{\"name\":\"CPA\",\"order\":3},"
                    + "{\"name\":\"CPS\",\"order\":4}],\"bestAdsConfig\":[{\"name\":\"CPA\",\"order\":1,\"exposureCount\":2},"
                    + "{\"name\":\"CPI\",\"order\":2,\"exposureCount\":2},{\"name\":\"CPS\",\"order\":3,\"exposureCount\":1}],"
                    + "\"rvConfig\":{\"rvUse\":true,\"rvUnitId\":" + quote(last + "_RV") + ",\"rvRewardedComment\":\"동영상 시청 보상이 지급되었습니다.\"}}";
        } else if (path.equals("/v1/offerwall/campaigns")) {
            for (int i = 0; i < CAMPAIGNS.length; i++) {
                if (!excluded(params).contains(CAMPAIGNS[i][0])) list.append(list.length() == 0 ? "" : ",").append(campaign(unitId, i));
            }
            return "{\"campaignList\":[" + list + "]}";
        } else if (path.equals("/v1/offerwall/sponsorships")) {
            for (int i = 0; i < SPONSORSHIPS.length; i++) {
                if (!excluded(params).contains(SPONSORSHIPS[i][0])) list.append(list.length() == 0 ? "" : ",").append(sponsorship(unitId, i));
            }
            return "{\"items\":[" + list + "]}";
        } else if (path.equals("/v1/offerwall/history")) {
            for (int itemId : joined.getOrDefault(userId, Collections.emptySet())) {
                String[] s = SPONSORSHIPS[itemId - 101];
                list.append(list.length() == 0 ? "" : ",").append("{\"groupId\":").append(itemId).append(",\"adType\":\"").append(s[0])
                        .append("\",\"title\":").append(quote(unitId + " " + s[1])).append(",\"rewardAmount\":").append(s[2])
                        .append(",\"rewardUnit\":\"coin\",\"attendTime\":").append(System.currentTimeMillis() / 1000)
                        .append(",\"sponsorshipItem\":").append(sponsorship(unitId, itemId - 101)).append("}");
            }
            return "{\"attendOfferwallList\":[" + list + "],\"doneOfferwallList\":" + doneList(unitId, userId) + "}";
        } else if (path.equals("/v1/offerwall/validation")) {
            return "true".equals(params.get("restricted"))
                    ? "{\"result\":false,\"code\":2,\"message\":\"restricted device\",\"clientTitle\":\"이용할 수 없는 기기입니다\","
                    + "\"clientMessage\":\"루팅되었거나 에뮬레이터인 기기에서는 참여할 수 없습니다.\"}"
                    : "{\"result\":true,\"code\":1}";
        } else if (path.startsWith("/v2/offerwall/sponsorships/") && path.endsWith("/validation")) {
            int itemId = Integer.parseInt(path.split("/")[4]);
            if (itemId < 101 || itemId > 100 + SPONSORSHIPS.length || unitId.isEmpty()
                    || !String.valueOf(itemId * 10).equals(params.get("creativesId"))) {
                return "{\"valid\":false,\"errorCode\":1001,\"errorReason\":\"item not found\"}";
            }
            if (!joined.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(itemId)) {
                return "{\"valid\":false,\"errorCode\":1006,\"errorReason\":\"already participated\"}";
            }
            return "{\"valid\":true,\"errorCode\":0}";
        } else if (path.equals("/v1/offerwall/inquiry")) {
            inquiries.add(params);
            return "";
        }
        return null;
    }

    /** The second offerwall's campaign types, by group id (1 to 30) in turn; each type is a tab too. */
    private static final String[] V2_TYPES = {"CPI", "CPA", "CPS"};
    private static final int V2_CAMPAIGNS = 30;
    /** The second offerwall's campaigns each user (the full user id) joined, and completed: campaign key to time (seconds), oldest first. */
    private static final Map<String, Map<String, Long>> joined2 = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Long>> completed2 = new ConcurrentHashMap<>();

    /** Media ids whose sessions say offerwall version 2: the system property adiscope.offerwall2, comma-separated. */
    private static List<String> offerwall2Media() {
        return Arrays.asList(System.getProperty("adiscope.offerwall2", "").split(","));
    }

    private static int reward2(int groupId) {
        return (groupId * 37 % 50 + 1) * 10;
    }

    private static Map<String, Long> of(Map<String, Map<String, Long>> map, String userId) {
        return map.computeIfAbsent(userId, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** A unit's second-offerwall campaign as the lists and the detail carry it (a joined one says so). */
    private static String campaign2(String unitId, int groupId, String userId, boolean detail) {
        String type = V2_TYPES[(groupId - 1) % V2_TYPES.length];
        String key = unitId + "-c" + groupId;
        boolean joined = of(joined2, userId).containsKey(key);
        boolean done = of(completed2, userId).containsKey(key);
        String json = "{\"campaignKey\":" + quote(key) + ",\"groupId\":" + groupId + ",\"network\":\"standin\",\"adType\":\"" + type + "\""
                + ",\"title\":" + quote(unitId + " " + type + " 캠페인 " + groupId) + ",\"iconUrl\":\"\",\"rewardAmount\":" + reward2(groupId)
                + ",\"rewardUnit\":\"coin\",\"order\":" + groupId + ",\"packageName\":" + quote("com.example." + type.toLowerCase() + groupId)
                + ",\"actionDesc\":" + quote((done ? "완료 · " : joined ? "참여 중 · " : "") + type + " 참여 후 보상")
                + ",\"label\":{\"lbNew\":" + (groupId % 5 == 0) + ",\"lbBonus\":" + (groupId % 7 == 0) + "}";
        if (detail) {
            json += ",\"desc\":" + quote(unitId + " 캠페인 " + groupId + ": 참여 방법과 보상 안내") + ",\"instruction\":\"앱을 설치하고 실행하세요.\""
                    + ",\"doneInfo\":" + done2(unitId, groupId, userId);
        }
        return json + "}";
    }

    /** What the user did with a campaign: joinable until completed, clicked once joined. */
    private static String done2(String unitId, int groupId, String userId) {
        String key = unitId + "-c" + groupId;
        boolean done = of(completed2, userId).containsKey(key);
        return "{\"canParticipate\":" + !done + ",\"isClicked\":" + of(joined2, userId).containsKey(key) + ",\"title\":"
                + quote(unitId + " 캠페인 " + groupId) + ",\"rewardAmount\":" + reward2(groupId) + ",\"rewardUnit\":\"coin\",\"doneTime\":"
                + of(completed2, userId).getOrDefault(key, 0L) + "}";
    }

    /** A user's completed campaigns as the history lists them (the second offerwall's, then the first's the ad networks told of), oldest first. */
    private static String doneList(String unitId, String userId) {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Long> done : new ArrayList<>(of(completed2, userId).entrySet())) {
            int groupId = groupOf(unitId, done.getKey());
            String type = V2_TYPES[(groupId - 1) % V2_TYPES.length];
            list.append(list.length() == 0 ? "" : ",").append("{\"groupId\":").append(groupId).append(",\"adType\":\"").append(type)
                    .append("\",\"title\":").append(quote(unitId + " " + type + " 캠페인 " + groupId)).append(",\"campaignKey\":")
                    .append(quote(done.getKey())).append(",\"network\":\"standin\",\"rewardAmount\":").append(reward2(groupId))
                    .append(",\"rewardUnit\":\"coin\",\"attendTime\":").append(of(joined2, userId).get(done.getKey()))
                    .append(",\"doneTime\":").append(done.getValue()).append("}");
        }
        for (Map.Entry<String, Long> done : new ArrayList<>(of(completed, userId.split("\\|")[0] + "|" + unitId).entrySet())) {
            String campaign = campaign(unitId, Integer.parseInt(done.getKey()) - V2_CAMPAIGNS - 1);
            list.append(list.length() == 0 ? "" : ",").append(campaign, 0, campaign.length() - 1).append(",\"doneTime\":").append(done.getValue()).append("}");
        }
        return "[" + list + "]";
    }

    /** The group id of a unit's campaign key, or 0 where the unit has no such campaign. */
    private static int groupOf(String unitId, String campaignKey) {
        String prefix = unitId + "-c";
        if (campaignKey == null || unitId.isEmpty() || !campaignKey.startsWith(prefix)) return 0;
        try {
            int groupId = Integer.parseInt(campaignKey.substring(prefix.length()));
            return groupId >= 1 && groupId <= V2_CAMPAIGNS ? groupId : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A tab's group ids in the order asked for: recommended (by order), high or low reward first, latest (newest group first). */
    private static List<Integer> tabList2(String tab, String orderType) {
        List<Integer> ids = new ArrayList<>();
        for (int g = 1; g <= V2_CAMPAIGNS; g++) {
            if (tab.equals("ALL") || tab.equals(V2_TYPES[(g - 1) % V2_TYPES.length])) ids.add(g);
        }
        Comparator<Integer> reward = Comparator.comparingInt(AdApiServer::reward2);
        if ("HIGH_REWARD".equals(orderType)) ids.sort(reward.reversed().thenComparing(Comparator.naturalOrder()));
        else if ("LOW_REWARD".equals(orderType)) ids.sort(reward.thenComparing(Comparator.naturalOrder()));
        else if ("LATEST".equals(orderType)) ids.sort(Comparator.reverseOrder());
        return ids;
    }

    private static String list2(String unitId, List<Integer> ids, String userId) {
        StringBuilder list = new StringBuilder();
        for (int g : ids) list.append(list.length() == 0 ? "" : ",").append(campaign2(unitId, g, userId, false));
        return "[" + list + "]";
    }

    /**
     * The second offerwall's answers (null for another path). A unit's setting names its tabs (all, and one per
     * campaign type) and a theme made from the unit id. A tab's page holds its campaigns in the order asked for,
     * from the one after the last page key (code 1100 where the server does not know that key), with the carousel
     * (the unit's three best rewards) and the tab's curation (its first two) when asked. A join marks the campaign
     * joined and answers its landing url; a completion wants a join first; done tells the campaign's (or sponsorship's) state. A
     * sponsorship's detail (group 0, key = item id) carries "item|creatives" for its validation. An inquiry with
     * its screenshot is kept in inquiries (the file as its name and size).
     */
    private static String offerwall2(String path, String[] segments, Map<String, String> params, String body) {
        String userId = fullUserId(params);
        String unitId = unitOf(userId);
        if (path.startsWith("/v2/offerwall/units/")) {
            String unit = segments[segments.length - 1];
            int rgb = unit.hashCode() & 0x7F7F7F;
            StringBuilder tabs = new StringBuilder("{\"name\":\"ALL\",\"title\":\"전체\",\"isDefaultTab\":true,\"order\":1}");
            for (int i = 0; i < V2_TYPES.length; i++) {
                tabs.append(",{\"name\":\"").append(V2_TYPES[i]).append("\",\"title\":\"").append(V2_TYPES[i]).append("\",\"order\":").append(i + 2).append("}");
            }
            return "{\"monetized\":true,\"unitActive\":" + active(unit) + ",\"allowedFamilyPolicy\":true,\"guid\":" + quote("guid-" + unit)
                    + ",\"tabCustom\":{\"tabInfo\":[" + tabs + "]},\"theme\":{\"title\":" + quote(unit) + ",\"rewardUnitImgUrl\":\"\","
                    + "\"bgColor\":{\"r\":" + (rgb >> 16) + ",\"g\":" + ((rgb >> 8) & 0xFF) + ",\"b\":" + (rgb & 0xFF) + "}}}";
        } else if (path.startsWith("/v2/offerwall/tabs/") && segments.length == 5) {
            String tab = segments[3];
            List<Integer> ids = tabList2(tab, params.get("orderType"));
            int size = Integer.parseInt(params.getOrDefault("size", "20"));
            int from = 0;
            String pageKeys = params.getOrDefault("pageKeys", "");
            if (!pageKeys.isEmpty()) {
                String[] keys = pageKeys.split(",");
                String lastKey = URLDecoder.decode(keys[keys.length - 1], StandardCharsets.UTF_8);
                int groupId = groupOf(unitId, lastKey.substring(lastKey.indexOf('-') + 1));
                if (!ids.contains(groupId)) return "{\"resultCode\":1100,\"tabList\":[],\"lastPage\":false}";
                from = ids.indexOf(groupId) + 1;
            }
            List<Integer> page = ids.subList(from, Math.min(ids.size(), from + size));
            String answer = "{\"resultCode\":1,\"lastPage\":" + (from + size >= ids.size()) + ",\"tabList\":" + list2(unitId, page, userId);
            if ("true".equals(params.get("withCarousel"))) {
                List<Integer> best = tabList2("ALL", "HIGH_REWARD").subList(0, 3);
                answer += ",\"topCarouselResult\":{\"title\":" + quote(unitId + " 추천") + ",\"items\":" + list2(unitId, best, userId) + "}"
                        + ",\"tabCurationResult\":{\"title\":" + quote(tab + " 인기") + ",\"items\":" + list2(unitId, tabList2(tab, "").subList(0, 2), userId) + "}";
            }
            return answer + "}";
        } else if (path.startsWith("/v2/offerwall/items/") && segments.length == 4) {
            String key = params.getOrDefault("campaignKey", "");
            if (segments[3].equals("0") && (key.equals("101") || key.equals("102")) && !unitId.isEmpty()) {
                int itemId = Integer.parseInt(key);
                String[] s = SPONSORSHIPS[itemId - 101];
                boolean done = joined.getOrDefault(userId, Collections.emptySet()).contains(itemId);
                return "{\"campaignKey\":" + quote(itemId + "|" + itemId * 10) + ",\"groupId\":0,\"adType\":\"" + s[0] + "\",\"title\":"
                        + quote(unitId + " " + s[1]) + ",\"instruction\":" + quote(s[1] + " 후 보상이 지급됩니다.") + ",\"desc\":\"한 번만 참여할 수 있습니다.\""
                        + ",\"actionDesc\":" + quote(s[1]) + ",\"rewardAmount\":" + s[2] + ",\"rewardUnit\":\"coin\",\"iconUrl\":\"\",\"landingUrl\":"
                        + quote("/v1/offerwall/landing/" + unitId + "/" + itemId) + ",\"doneInfo\":{\"canParticipate\":" + !done + "}}";
            }
            int groupId = groupOf(unitId, key);
            if (groupId == 0 || !segments[3].equals(String.valueOf(groupId))) {
                return "{\"clientTitle\":\"캠페인을 찾을 수 없습니다\",\"clientMessage\":\"종료되었거나 없는 캠페인입니다.\"}";
            }
            return campaign2(unitId, groupId, userId, true);
        } else if (path.equals("/v2/offerwall/join")) {
            String key = params.get("campaignKey");
            int groupId = groupOf(unitId, key);
            if (groupId == 0) return "{\"code\":6100,\"result\":false}";
            if (of(completed2, userId).containsKey(key)) return "{\"code\":3100,\"result\":false}";
            of(joined2, userId).putIfAbsent(key, System.currentTimeMillis() / 1000);
            return "{\"code\":1,\"result\":true,\"network\":\"standin\",\"actionUrl\":" + quote("https://landing.example/" + key) + "}";
        } else if (path.startsWith("/v2/offerwall/items/") && path.endsWith("/complete")) {
            String key = params.get("campaignKey");
            if (groupOf(unitId, key) == 0) return "{\"code\":6100,\"result\":false}";
            if (of(completed2, userId).containsKey(key)) return "{\"code\":3100,\"result\":false}";
            if (!of(joined2, userId).containsKey(key)) return "{\"code\":4100,\"result\":false}";
            of(completed2, userId).put(key, System.currentTimeMillis() / 1000);
            return "{\"code\":1,\"result\":true}";
        } else if (path.startsWith("/v2/offerwall/items/") && path.endsWith("/done")) {
            String key = params.getOrDefault("campaignKey", "");
            int groupId = groupOf(unitId, key);
            if (groupId != 0) return done2(unitId, groupId, userId);
            // a sponsorship ("item|creatives"): joinable until the user took part
            int itemId = key.matches("10[12]\\|\\d+") ? Integer.parseInt(key.substring(0, 3)) : 0;
            return "{\"canParticipate\":" + (itemId != 0 && !joined.getOrDefault(userId, Collections.emptySet()).contains(itemId)) + "}";
        } else if (path.equals("/v2/offerwall/inquiry")) {
            Map<String, String> parts = new LinkedHashMap<>();
            Matcher m = Pattern.compile(
                    "name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
            while (m.find()) parts.put(m.group(1), m.group(2) != null ? m.group(2) + " (" + m.group(3).length() + " bytes)"
                    : new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (isEmpty(parts.get("content")) || isEmpty(parts.get("email"))) {
                return "{\"code\":2,\"title\":\"문의를 보낼 수 없습니다\",\"message\":\"내용과 이메일을 입력하세요.\"}";
            }
            inquiries.add(parts);
            return "{\"code\":1}";
        }
        return null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (isEmpty(text) || text.startsWith("{")) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
