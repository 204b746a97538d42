// Stands in for the PP API server (the platform SDK's backend), which is not reachable from here.
// A JDK HTTP server on 127.0.0.1 that answers the PP API paths the SDK's jobs call, in the
// JsonResult envelope ({"result_code":"000","result_msg":..,"value":..}), with values made from the
// request. The SDK is pointed at it by its own config: target_server LOCAL with
// develop_env_api_server_address / develop_env_web_server_address set to address().
package standin.pp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.concurrent.atomic.AtomicInteger;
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
        final Map<String, Object> errorParams;

        Answer(String code, String message, Object value) {
            this(code, message, value, Collections.emptyMap());
        }

        Answer(String code, String message, Object value, Map<String, Object> errorParams) {
            this.code = code;
            this.message = message;
            this.value = value;
            this.errorParams = errorParams;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Function<Request, Answer>> routes = new LinkedHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    /** The push allow flag of each access token (a member on a device). */
    private final Map<String, Boolean> pushAllowed = new ConcurrentHashMap<>();

    /** A payment the stand-in started by issuing its payload: whose, for what, and whether paid and finished. */
    private static final class Payment {
        final String payId;
        final String accessToken;
        final String inappId;
        String store; // ALPAY once paid on AlPay's page
        final String userPayload;
        String storeToken; // the store's purchase token, once the purchase is known paid (a verify, AlPay's page)
        boolean finished;

        Payment(String payId, String accessToken, String inappId, String store, String userPayload) {
            this.payId = payId;
            this.accessToken = accessToken;
            this.inappId = inappId;
            this.store = store;
            this.userPayload = userPayload;
        }
    }

    /** What the stand-in sells: product id and product type. */
    private static final Map<String, String> PRODUCTS = Map.of("gem_100", "CONSUMABLE", "gem_500", "CONSUMABLE", "gem_5000", "CONSUMABLE",
            "vip_month", "SUBSCRIPTION");
    /** Products whose price needs the member's person cert first. */
    private static final Set<String> CERT_PRODUCTS = Set.of("gem_5000");
    /** Products Google's user choice billing may also sell through AlPay (alpay_yn Y). */
    private static final Set<String> ALPAY_PRODUCTS = Set.of("gem_500");
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private final Set<String> certified = ConcurrentHashMap.newKeySet();
    private final AtomicInteger paySeq = new AtomicInteger();

    private PPApiStandIn(HttpServer server) {
        this.server = server;
        routes.put("POST /referrer/save", PPApiStandIn::referrerSave);
        routes.put("GET /device/country_cd", PPApiStandIn::countryCode);
        routes.put("POST /members/profile/language/update", PPApiStandIn::languageUpdate);
        routes.put("POST /accounts/logout", PPApiStandIn::logout);
        routes.put("POST /gcm/{app_id}/setAllow", this::pushAllow);
        routes.put("GET /fcm/topic/IID/2", this::pushTopics);
        routes.put("POST /push/reward/{push_id}", this::pushReward);
        routes.put("POST /pay/possible", this::payPossible);
        routes.put("POST /pay/person_cert", this::personCert);
        routes.put("POST /market/v3/sid/{storeInAppId}/payload", this::payload);
        routes.put("POST /pay/galaxy/sid/{inappId}/payload", this::payload);
        routes.put("POST /onestore/v2/sid/{storeInAppId}/payload", this::payload);
        routes.put("POST /market/v3/verify", this::googleVerify);
        routes.put("POST /pay/galaxy/verify", this::galaxyVerify);
        routes.put("POST /onestore/v2/verify", this::oneStoreVerify);
        routes.put("POST /onestore/v3/verify", this::oneStoreVerify);
        routes.put("POST /market/v3/finish", this::finish);
        routes.put("POST /alpay/inventory", this::alpayInventory);
        routes.put("POST /alpay/verify", this::alpayVerify);
        routes.put("POST /alpay/finish", this::finish);
        server.createContext("/", this::handle);
        server.createContext("/alpay-pg/", this::alpayPg);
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

    /**
     * /pay/possible: whether the member may buy inapp_id. A product not sold is refused (2001); a
     * cert product needs the member's person cert first (20024, with the cert page's path); with
     * check_first_yn Y, a product the member has paid for before is refused (20023).
     */
    private Answer payPossible(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String inappId = request.params.get("inapp_id");
        String productType = PRODUCTS.get(inappId);
        if (productType == null) {
            return new Answer("2001", "no such product: " + inappId, null);
        }
        if (CERT_PRODUCTS.contains(inappId) && !certified.contains(accessToken)) {
            return new Answer("20024", "a person cert is needed to buy " + inappId, null, Map.of("cert_url", "/pay/person_cert", "product_type", productType));
        }
        if ("Y".equals(request.params.get("check_first_yn")) && payments.values().stream()
                .anyMatch(p -> p.accessToken.equals(accessToken) && p.inappId.equals(inappId) && p.storeToken != null)) {
            return new Answer("20023", inappId + " was bought before", null, Map.of("product_type", productType));
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("product_type", productType);
        value.put("alpay_yn", ALPAY_PRODUCTS.contains(inappId) ? "Y" : "N");
        value.put("alpay_product_url", ALPAY_PRODUCTS.contains(inappId) ? "http://" + address() + "/alpay-pg/product" : null);
        return new Answer("000", "OK", value);
    }

    /** /pay/person_cert: the cert page, posted the member's access_token; the member is certified, the value is the page's closing link. */
    private Answer personCert(Request request) {
        String accessToken = request.params.get("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        certified.add(accessToken);
        return new Answer("000", "OK", "brareno://closeview?close=true&result=OK");
    }

    /** /market/v3, /pay/galaxy, /onestore/v2 sid/{id}/payload: starts a payment of the product; its payload is the pay id. */
    private Answer payload(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String[] segments = request.path.split("/");
        String inappId = segments[segments.length - 2];
        String productType = PRODUCTS.get(inappId);
        if (productType == null) {
            return new Answer("2001", "no such product: " + inappId, null);
        }
        String store = segments[1].equals("market") ? "GOOGLEPLAY" : segments[2].equals("galaxy") ? "GALAXY" : "TSTORE";
        Payment payment = new Payment("PAY" + paySeq.incrementAndGet(), accessToken, inappId, store, request.params.get("userPayload"));
        payments.put(payment.payId, payment);
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("inapp_id", inappId);
        value.put("pay_id", payment.payId);
        value.put("payload", payment.payId);
        value.put("use_type", productType);
        value.put("pay_dt", String.valueOf(System.currentTimeMillis()));
        if (ALPAY_PRODUCTS.contains(inappId)) {
            value.put("payment_url", "http://" + address() + "/alpay-pg/pay");
            value.put("alpay_access_token", "jwt." + payment.payId);
        }
        return new Answer("000", "OK", value);
    }

    /**
     * /market/v3/verify: each order's signed purchase must be paid (purchaseState 0) for the product
     * of a payment whose pay id it carries as obfuscatedAccountId; that payment stays unfinished until
     * finish. A payment of another member is the wrong member.
     */
    private Answer googleVerify(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement order : GSON.fromJson(request.params.get("signedData"), JsonObject.class).getAsJsonArray("orders")) {
            JsonObject purchase = GSON.fromJson(order.getAsJsonObject().get("signedData").getAsString(), JsonObject.class);
            String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : purchase.getAsJsonArray("productIds").get(0).getAsString();
            Payment payment = purchase.has("obfuscatedAccountId") ? payments.get(purchase.get("obfuscatedAccountId").getAsString()) : null;
            boolean paid = purchase.get("purchaseState").getAsInt() == 0;
            results.add(verified(accessToken, payment, "GOOGLEPLAY", productId, purchase.get("purchaseToken").getAsString(), paid, purchase.get("orderId").getAsString()));
        }
        return new Answer("000", "OK", results);
    }

    /** /pay/galaxy/verify: the Samsung IAP stand-in sells nothing, so no purchase id it is given is confirmed. */
    private Answer galaxyVerify(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (String purchaseId : request.params.get("purchaseIDs").split(",")) {
            Map<String, Object> result = verified(accessToken, null, "GALAXY", null, purchaseId, false, null);
            result.put("galaxy_purchase_id", purchaseId);
            results.add(result);
        }
        return new Answer("000", "OK", results);
    }

    /** /onestore/v2/verify and /onestore/v3/verify: each record (v2: pay_id, inapp_id, tx_id; v3: developerPayload, productId, purchaseToken) against its payment. */
    private Answer oneStoreVerify(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement element : GSON.fromJson(request.params.get("signed_data"), JsonArray.class)) {
            JsonObject record = element.getAsJsonObject();
            String payId = field(record, "pay_id", "developerPayload");
            String token = field(record, "tx_id", "purchaseToken");
            Map<String, Object> result = verified(accessToken, payId == null ? null : payments.get(payId), "TSTORE", field(record, "inapp_id", "productId"), token, token != null, field(record, "orderId", "tx_id"));
            result.put("one_store_purchase_token", token);
            results.add(result);
        }
        return new Answer("000", "OK", results);
    }

    private static String field(JsonObject record, String v2, String v3) {
        JsonElement value = record.has(v2) ? record.get(v2) : record.get(v3);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** An IAPResult: the purchase is good when the payment is this member's, of this store and product, and paid. */
    private Map<String, Object> verified(String accessToken, Payment payment, String store, String productId, String storeToken, boolean paid, String orderId) {
        boolean mine = payment != null && payment.accessToken.equals(accessToken);
        boolean good = mine && paid && payment.store.equals(store) && payment.inappId.equals(productId);
        boolean subscription = payment != null && "SUBSCRIPTION".equals(PRODUCTS.get(payment.inappId));
        if (good) {
            payment.storeToken = storeToken;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("order_id", orderId);
        result.put("product_id", productId);
        result.put("inapp_id", payment == null ? productId : payment.inappId);
        result.put("pay_id", payment == null ? null : payment.payId);
        result.put("product_type", subscription ? "subs" : "inapp");
        result.put("developer_payload", payment == null ? null : payment.payId);
        result.put("user_payload", payment == null ? null : payment.userPayload);
        result.put("purchase_token", storeToken);
        result.put("google_purchase_token", "GOOGLEPLAY".equals(store) ? storeToken : null);
        result.put("time", System.currentTimeMillis());
        result.put("wrong_member", payment != null && !mine ? (long) Math.abs(payment.accessToken.hashCode()) + 1 : 0L);
        result.put("result", good);
        result.put("is_effected", good && subscription && payment.finished);
        result.put("is_canceled", false);
        return result;
    }

    /** /market/v3/finish and /alpay/finish: the member's paid payment pay_id is finished; true. Another is an invalid pay id (20002). */
    private Answer finish(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        Payment payment = payments.get(String.valueOf(request.params.get("pay_id")));
        if (payment == null || !payment.accessToken.equals(accessToken) || payment.storeToken == null || payment.finished) {
            return new Answer("20002", "no unfinished payment " + request.params.get("pay_id"), null);
        }
        payment.finished = true;
        return new Answer("000", "OK", true);
    }

    /** /alpay/inventory: the member's payments paid on AlPay's page and not finished. */
    private Answer alpayInventory(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (Payment payment : payments.values()) {
            if (payment.store.equals("ALPAY") && payment.accessToken.equals(accessToken) && payment.storeToken != null && !payment.finished) {
                Map<String, Object> result = verified(accessToken, payment, "ALPAY", payment.inappId, payment.storeToken, true, null);
                result.put("alpay_purchase_token", payment.storeToken);
                results.add(result);
            }
        }
        return new Answer("000", "OK", results);
    }

    /** /alpay/verify: the token AlPay's page gave for a payment paid there, against that payment. */
    private Answer alpayVerify(Request request) {
        String accessToken = request.header("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            return new Answer("120", "access_token is required", null);
        }
        String token = request.params.get("alpay_purchase_token");
        Payment payment = payments.values().stream().filter(p -> token != null && token.equals(p.storeToken)).findFirst().orElse(null);
        Map<String, Object> result = verified(accessToken, payment, "ALPAY", payment == null ? null : payment.inappId, token, payment != null, null);
        result.put("alpay_purchase_token", token);
        return new Answer("000", "OK", result);
    }

    /**
     * AlPay's servers (an outside payment service, not the PP API), under /alpay-pg/: GET product
     * gives a product's price and the payment gateways (in AlPay's {code, value} envelope); POST pay
     * is the payment page, posted the payment's jwt, which pays the payment on AlPay and answers the
     * page's closing link, alpay://payment/success with AlPay's token.
     */
    private void alpayPg(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            received.add(request);
            Map<String, Object> body = new LinkedHashMap<>();
            String inappId = request.params.get("inapp_id");
            if (request.path.equals("/alpay-pg/product") && ALPAY_PRODUCTS.contains(inappId)) {
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("inappId", inappId);
                product.put("productType", PRODUCTS.get(inappId));
                product.put("productName", inappId);
                product.put("currency", "KRW");
                product.put("amountTotal", 1200);
                body.put("code", "000");
                body.put("value", Map.of("product", product, "pg_list", List.of(Map.of("code", "tosspay", "name", "Toss Pay", "desc", "1% back"),
                        Map.of("code", "kakaoPay", "name", "Kakao Pay"), Map.of("code", "card", "name", "Card"))));
            } else if (request.path.equals("/alpay-pg/pay") && String.valueOf(request.params.get("jwt")).startsWith("jwt.")
                    && payments.containsKey(request.params.get("jwt").substring(4))) {
                Payment payment = payments.get(request.params.get("jwt").substring(4));
                payment.store = "ALPAY";
                payment.storeToken = "alpay-" + payment.payId;
                body.put("code", "000");
                body.put("value", "alpay://payment/success?result=" + payment.storeToken);
            } else {
                body.put("code", "2001");
            }
            send(exchange, 200, GSON.toJson(body));
        } finally {
            exchange.close();
        }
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
                body.put("error_params", answer.errorParams);
                body.put("error_host", address());
                body.put("error_message", answer.message);
                body.put("error_message_detail", answer.message);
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
