// Stands in for the PP API server (the platform SDK's backend), which is not reachable from here.
// A JDK HTTP server on 127.0.0.1 that answers the PP API paths the SDK's jobs call, in the
// JsonResult envelope ({"result_code":"000","result_msg":..,"value":..}), with values made from the
// request. The SDK is pointed at it by its own config: target_server LOCAL with
// develop_env_api_server_address / develop_env_web_server_address set to address(), a name under
// brareno.com (NAME) that the JVM's hosts file (src/test/hosts) resolves to 127.0.0.1, as the SDK
// tells the server's own pages by that domain.
// It keeps the accounts that signup, SNS, Kakao, global and guest logins create and the access
// tokens it issues: a request with a token it did not issue (or took back at logout or when the
// account was unregistered or merged) gets 120; an auto login by a gone account's token, 110.
// A login checks the password; the wrong-password count reaches WRONG_PASSWORDS_FOR_CAPTCHA and
// the account then wants the captcha (11114) whose image /accounts/captcha draws.
// Outside the tests no store has paid anything: a purchase is verified paid only where a test told
// it that store paid it (paid()).
package standin.pp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.imageio.ImageIO;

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

    /** A JsonResult answer: the result code, and the value or the error message and params. */
    private static final class Answer {
        final String code;
        final String message;
        final Object value;
        final Map<String, Object> errorParams;
        String contentType;
        byte[] raw;
        String location;

        Answer(String code, String message, Object value) {
            this(code, message, value, Collections.emptyMap());
        }

        Answer(String code, String message, Object value, Map<String, Object> errorParams) {
            this.code = code;
            this.message = message;
            this.value = value;
            this.errorParams = errorParams;
        }

        static Answer raw(String contentType, byte[] body) {
            Answer answer = new Answer("000", "OK", null);
            answer.contentType = contentType;
            answer.raw = body;
            return answer;
        }

        static Answer redirect(String location) {
            Answer answer = new Answer("000", "OK", null);
            answer.location = location;
            return answer;
        }
    }

    /** An account: a P+ account (email and password), an SNS, Kakao or global one, or a guest. */
    private static final class Account {
        final long memberId;
        final String email;
        String passwd;
        final String regPath;
        final boolean anonymous;
        boolean mobileServiceEula;
        boolean pmangEula;
        boolean adTerms;
        boolean adNight;
        int wrongPasswords;
        int captchaRound;
        String nickname;
        String gender;
        long districtSrl;
        long countySrl;
        String profileImgUrl;
        /** the phone number and the friends' numbers of its last contacts import */
        String phone;
        List<String> contactNumbers = new ArrayList<>();
        /** the apps it logged in from (the app_id of its logins) */
        final Set<Long> apps = new LinkedHashSet<>();

        Account(long memberId, String email, String passwd, String regPath, boolean anonymous) {
            this.memberId = memberId;
            this.email = email;
            this.passwd = passwd;
            this.regPath = regPath;
            this.anonymous = anonymous;
        }
    }

    /** Wrong passwords in a row after which a P+ account wants the captcha. */
    public static final int WRONG_PASSWORDS_FOR_CAPTCHA = 5;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Function<Request, Answer>> routes = new LinkedHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    /** The app's maintenance (a setting of the stand-in) and the devices let through it. */
    private volatile boolean maintenance;
    private final Set<String> bypassUdids = ConcurrentHashMap.newKeySet();
    private final Map<Long, Account> accounts = new HashMap<>();
    /** email, "provider:user" and "guest:udid" to the account */
    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** tokens of accounts that went (unregistered, merged): a logout still ends them; a login by them is an unknown member's */
    private final Set<String> goneTokens = new HashSet<>();
    /** one-time codes of the SNS login mode, and the password reset tokens */
    private final Map<String, Account> codes = new HashMap<>();
    /** udid to the account last logged in on that device */
    private final Map<String, Account> devices = new HashMap<>();
    /** the members whose unregister page was served and not yet confirmed */
    private final Set<Long> unregisterPages = new HashSet<>();
    /** the members whose cert page was served and not yet confirmed */
    private final Set<Long> certPages = new HashSet<>();
    /** the numbers of the cert pages served where no one is logged in and not yet confirmed */
    private final Set<Long> loggedOutCertPages = new HashSet<>();
    private long loggedOutCertPagesServed;
    private long issued;
    private long members;
    /** The push allow flag of each member. */
    private final Map<Long, Boolean> pushAllowed = new ConcurrentHashMap<>();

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
    /** Each product's price in won, on AlPay and on Google Play. */
    private static final Map<String, Integer> PRICES = Map.of("gem_100", 1200, "gem_500", 5500, "gem_5000", 49000, "vip_month", 9900);
    /** Products whose price needs the member's person cert first. */
    private static final Set<String> CERT_PRODUCTS = Set.of("gem_5000");
    /** Products Google's user choice billing may also sell through AlPay (alpay_yn Y). */
    private static final Set<String> ALPAY_PRODUCTS = Set.of("gem_500");
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** the members who passed the person cert */
    private final Set<Long> certified = ConcurrentHashMap.newKeySet();
    private volatile int certDays;
    private final AtomicInteger paySeq = new AtomicInteger();
    /** What the stores paid, as the tests told it: "store purchase…" (none outside the tests). */
    private final Set<String> paidAtStores = ConcurrentHashMap.newKeySet();

    private PPApiStandIn(HttpServer server) {
        this.server = server;
        routes.put("POST /referrer/save", PPApiStandIn::referrerSave);
        routes.put("GET /device/country_cd", PPApiStandIn::countryCode);
        routes.put("POST /members/profile/language/update", PPApiStandIn::languageUpdate);
        routes.put("POST /accounts/logout", this::logout);
        routes.put("POST /device/used/2", this::deviceUsed);
        routes.put("POST /accounts/3/login", this::login);
        routes.put("POST /accounts/captcha_login", this::login);
        routes.put("GET /accounts/captcha", this::captchaImage);
        routes.put("POST /accounts/3/auto_login", this::autoLogin);
        routes.put("POST /accounts/global/auto_login", this::autoLogin);
        routes.put("GET /accounts/2/email/check", this::emailCheck);
        routes.put("POST /accounts/2/register", this::register);
        routes.put("POST /accounts/2/merge", this::merge);
        routes.put("POST /members/pmang/authids/v2", this::authIds);
        routes.put("POST /accounts/reset_password", this::resetPassword);
        routes.put("POST /accounts/sns/gpmoauth/authorize", this::snsAuthorize);
        routes.put("POST /accounts/sns/register", this::snsRegister);
        routes.put("POST /accounts/login/code", this::loginByCode);
        routes.put("POST /accounts/sns/login/sso", this::snsLoginSso);
        routes.put("POST /accounts/extern/kakao/3/login", this::kakaoLogin);
        routes.put("POST /accounts/extern/kakao/3/logout", this::logout);
        routes.put("POST /accounts/extern/kakao/3/unregister", this::unregister);
        routes.put("POST /accounts/extern/kakao/3/revoke", this::unregister);
        routes.put("POST /accounts/global/sns/login", this::globalLogin);
        routes.put("POST /accounts/global/sns/unregister", this::unregister);
        routes.put("POST /accounts/global/guest/login", this::guestLogin);
        routes.put("POST /eula/3/status", this::eulaStatus);
        routes.put("GET /eula/9/game/{appId}", this::eulaPage);
        routes.put("POST /eula/9/game", this::eulaPage);
        // PP member: the dashboard, the profile, contacts and the invitation
        routes.put("GET /members/@self", this::self);
        routes.put("GET /accounts/sns/ssotoken", this::ssoProvider);
        routes.put("GET /members/{member_id}/apps", this::memberApps);
        routes.put("POST /accounts/unregister/1/anonymous", this::unregister);
        routes.put("GET /accounts/unregister/request", this::unregisterPage);
        routes.put("GET /accounts/unregister/request_global", this::unregisterPage);
        routes.put("GET /accounts/unregister/confirm", this::unregisterConfirm);
        routes.put("GET /apps/{app_id}/publisher", this::publisher);
        routes.put("GET /friends/check", this::friendsCheck);
        routes.put("GET /members/profile/selectAll", this::profileAll);
        routes.put("GET /members/profile/nickname/select", this::profile);
        routes.put("POST /members/profile/nickname/update", this::profileUpdate);
        routes.put("GET /members/profile/gender/select", this::profile);
        routes.put("POST /members/profile/gender/update", this::profileUpdate);
        routes.put("GET /members/profile/geo/list", this::areaList);
        routes.put("GET /members/profile/geo/select", this::area);
        routes.put("POST /members/profile/geo/update", this::profileUpdate);
        routes.put("GET /members/profile/imgs", this::profileImages);
        routes.put("GET /members/profile/img/{file}", this::profileImage);
        routes.put("POST /members/profile/img/url", this::profileUpdate);
        routes.put("POST /contact/import", this::contactImport);
        routes.put("POST /contact/invitations/{app_id}/message", this::invitation);
        routes.put("POST /gcm/{app_id}/setAllow", this::pushAllow);
        routes.put("GET /fcm/topic/IID/2", this::pushTopics);
        routes.put("POST /push/reward/{push_id}", this::pushReward);
        routes.put("POST /pay/possible", this::payPossible);
        routes.put("POST /pay/person_cert", this::personCert);
        routes.put("POST /auth/adult_auth_step0", this::personCert); // the SDK's person-cert page where no cert url is given
        routes.put("GET /pay/person_cert/confirm", this::personCertConfirm);
        routes.put("POST /adult_auth/app/certification/verify", this::certVerify);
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
        routes.put("POST /eula/{app_id}/agree", this::eulaAgree);
        routes.put("GET /apps/{app_id}/maintenance_banner", this::maintenanceBanner);
        routes.put("GET /apps/{app_id}/bypass", this::bypass);
        routes.put("GET /apps/{app_id}/banners", this::banners);
        routes.put("GET /apps/{app_id}/banners/{file}", this::documentPage);
        routes.put("GET /mobile/policies/{document}", this::documentPage);
        routes.put("GET /mobile/policies/tos/{document}", this::documentPage);
        routes.put("GET /mobile/help/nps", this::documentPage);
        routes.put("GET /mobile/help/nps/inquiry", this::documentPage);
        routes.put("GET /mobile/help/nps/inquiry/{category}", this::documentPage);
        server.createContext("/", this::handle);
        server.createContext("/alpay-pg/", this::alpayPg);
        routes.put("POST /alpay-pg/pay", this::alpayPage);
        routes.put("GET /alpay-pg/pay/confirm", this::alpayPay);
        server.createContext("/alpay-pg/pay", this::handle); // AlPay's payment page and its pay link, served as the pages above
    }

    /** Starts the server on 127.0.0.1 on a free port. */
    public static PPApiStandIn start() throws IOException {
        PPApiStandIn standIn = new PPApiStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        standIn.server.start();
        return standIn;
    }

    /** The stand-in's name, which the hosts file of the start and the tests resolves to 127.0.0.1. */
    public static final String NAME = "local.brareno.com";

    /** host:port, as the SDK's LOCAL server address. */
    public String address() {
        return NAME + ":" + server.getAddress().getPort();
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

    /** /accounts/logout and the Kakao logout (which the SDK sends after a Kakao unregister): the token is taken back; true. */
    private synchronized Answer logout(Request request) {
        String token = nonNull(request.header("access_token"));
        Account account = tokens.remove(token);
        return account == null && !goneTokens.remove(token) ? refused() : new Answer("000", "OK", true);
    }

    /** The guest, global and Kakao unregister (and the Kakao revoke): the account goes; true. */
    private synchronized Answer unregister(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        remove(account);
        return new Answer("000", "OK", true);
    }

    /** The account goes, with its codes; its tokens are taken back (goneTokens): a login by them then fails. */
    private void remove(Account account) {
        accounts.remove(account.memberId);
        accountsByKey.values().removeIf(a -> a == account);
        devices.values().removeIf(a -> a == account);
        tokens.entrySet().removeIf(token -> token.getValue() == account && goneTokens.add(token.getKey()));
        codes.values().removeIf(a -> a == account);
    }

    /**
     * /accounts/unregister/request and request_global: the P+ unregister page of the member whose
     * access_token it is given; its confirm link (the member's number) unregisters, its cancel link
     * is the SDK's cancel.
     */
    private synchronized Answer unregisterPage(Request request) {
        Account account = tokens.get(nonNull(request.params.get("access_token")));
        if (account == null) {
            return refused();
        }
        return memberPage(unregisterPages, account, "회원 탈퇴", "계정을 탈퇴합니다. 모든 게임의 기록이 삭제됩니다.",
                "<a href=\"http://" + address() + "/accounts/unregister/confirm?member_id=" + account.memberId + "\">탈퇴</a> "
                + "<a href=\"brareno://?result=cancel\">취소</a>");
    }

    /** A member's page (HTML) with its links, open in pages until its confirm link is followed. */
    private Answer memberPage(Set<Long> pages, Account account, String title, String text, String links) {
        pages.add(account.memberId);
        return htmlPage(title, "<p>" + nickname(account) + " (회원번호 " + account.memberId + ") 님의 " + text + "</p>" + links);
    }

    /** A page (HTML) with its title and body. */
    private static Answer htmlPage(String title, String body) {
        String page = "<html><body><h3>" + title + "</h3>" + body + "</body></html>";
        return Answer.raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The member whose open page (in pages) the confirm link names, the page now closed; null where there is none. */
    private Long confirmedMember(Set<Long> pages, Request request) {
        String memberId = nonNull(request.params.get("member_id"));
        return memberId.matches("\\d+") && pages.remove(Long.parseLong(memberId)) && accounts.containsKey(Long.parseLong(memberId))
                ? Long.parseLong(memberId) : null;
    }

    /** /accounts/unregister/confirm: the confirm link of a member's open unregister page; the member goes, and the page ends with the SDK's finish link. */
    private synchronized Answer unregisterConfirm(Request request) {
        Long memberId = confirmedMember(unregisterPages, request);
        if (memberId == null) {
            return error("110", "no unregister page of member " + nonNull(request.params.get("member_id")));
        }
        remove(accounts.get(memberId));
        return Answer.redirect("brareno://?result=finish");
    }

    /** Cities (depth 1) and their districts (depth 2, code the city), as the area dialog lists them. */
    private static final Map<Long, String> CITIES = Map.of(1L, "서울", 2L, "부산");
    private static final Map<Long, Map<Long, String>> DISTRICTS = Map.of(1L, Map.of(11L, "강남구", 12L, "종로구"), 2L, Map.of(21L, "해운대구"));

    /** /members/@self: the logged-in member, with its contact (its last import's number and time). */
    private synchronized Answer self(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        Map<String, Object> member = member(account);
        if (account.phone != null) {
            member.put("contact", Map.of("phone_number", account.phone));
        }
        return new Answer("000", "OK", member);
    }

    /** GET /accounts/sns/ssotoken: the provider the member's login came through; SSO only for a Kakao login. */
    private synchronized Answer ssoProvider(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        Map<String, Object> provider = new LinkedHashMap<>();
        provider.put("account_srl", Long.toString(account.memberId));
        provider.put("provider", account.regPath.toLowerCase(Locale.ROOT));
        provider.put("sso_yn", yn("KAKAO".equals(account.regPath)));
        return new Answer("000", "OK", provider);
    }

    /** /members/{member_id}/apps (@self: the logged-in member): the games the member logged in from, a page of them (start). */
    private synchronized Answer memberApps(Request request) {
        Account self = tokens.get(nonNull(request.header("access_token")));
        if (self == null) {
            return refused();
        }
        String memberId = request.path.split("/")[2];
        Account account = memberId.equals("@self") ? self : memberId.matches("\\d+") ? accounts.get(Long.parseLong(memberId)) : null;
        if (account == null) {
            return error("110", "no such member");
        }
        List<Map<String, Object>> apps = apps(account);
        int start = Integer.parseInt(nonNull(request.params.get("start")).isEmpty() ? "0" : request.params.get("start"));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", apps.subList(Math.min(start, apps.size()), apps.size()));
        page.put("start", start);
        page.put("next", apps.size());
        page.put("total", apps.size());
        page.put("has_more", false);
        return new Answer("000", "OK", page);
    }

    /** The apps the account logged in from, as the app lists tell them (1001 is this game). */
    private static List<Map<String, Object>> apps(Account account) {
        List<Map<String, Object>> apps = new ArrayList<>();
        for (long appId : account.apps) {
            apps.add(Map.of("app_id", appId, "app_title", appId == 1001 ? "섯다" : "App " + appId, "publisher_name", "Publisher of app " + appId));
        }
        return apps;
    }

    /** /apps/{app_id}/publisher: the app's publisher, made from the app id, to a logged-in member. */
    private synchronized Answer publisher(Request request) {
        if (!tokens.containsKey(nonNull(request.header("access_token")))) {
            return refused();
        }
        String appId = request.path.split("/")[2];
        Map<String, Object> publisher = new LinkedHashMap<>();
        publisher.put("company_name", "Publisher of app " + appId);
        publisher.put("present_string", "서비스: Publisher of app " + appId);
        publisher.put("company_info_link_string", "사업자 정보");
        publisher.put("company_info_link_url", "http://" + address() + "/apps/" + appId + "/company");
        publisher.put("copy_right", "© Publisher of app " + appId);
        return new Answer("000", "OK", publisher);
    }

    /** /friends/check: whether the member's imported contacts hold the number of another member's import. */
    private synchronized Answer friendsCheck(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        boolean contactFriend = accounts.values().stream().anyMatch(a -> a != account && a.phone != null && account.contactNumbers.contains(a.phone));
        return new Answer("000", "OK", Map.of("exist_contact_friends", contactFriend, "exist_pp_friends", false));
    }

    private synchronized Answer profileAll(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("member_id", account.memberId);
        profile.put("nickname", nickname(account));
        profile.put("default_nickname_yn", yn(account.nickname == null));
        profile.put("profile_img_url", account.profileImgUrl);
        profile.put("default_img_yn", yn(account.profileImgUrl == null));
        profile.put("gender", account.gender);
        profile.putAll(area(account));
        return new Answer("000", "OK", profile);
    }

    /** /members/profile/{nickname,gender}/select: that one value. */
    private synchronized Answer profile(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        String type = request.path.split("/")[3];
        Map<String, Object> value = new HashMap<>();
        value.put(type, type.equals("nickname") ? nickname(account) : account.gender);
        return new Answer("000", "OK", value);
    }

    /** The profile updates: a nickname (2 to 12 characters), a gender (M or F), an area of the list, an image of the list. */
    private synchronized Answer profileUpdate(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        Map<String, String> p = request.params;
        switch (request.path) {
            case "/members/profile/nickname/update":
                if (nonNull(p.get("nickname")).length() < 2 || p.get("nickname").length() > 12) {
                    return error("10130", "닉네임은 2~12자로 입력해 주세요.");
                }
                account.nickname = p.get("nickname");
                break;
            case "/members/profile/gender/update":
                if (!"M".equals(p.get("gender")) && !"F".equals(p.get("gender"))) {
                    return error("121", "gender must be M or F");
                }
                account.gender = p.get("gender");
                break;
            case "/members/profile/geo/update":
                long district = Long.parseLong(nonNull(p.get("district_srl")).isEmpty() ? "0" : p.get("district_srl"));
                long county = Long.parseLong(nonNull(p.get("county_srl")).isEmpty() ? "0" : p.get("county_srl"));
                if (!CITIES.containsKey(district) || county != 0 && !DISTRICTS.get(district).containsKey(county)) {
                    return error("121", "no such area");
                }
                account.districtSrl = district;
                account.countySrl = county;
                break;
            default:
                if (!profileImageList().contains(p.get("url"))) {
                    return error("121", "no such profile image");
                }
                account.profileImgUrl = p.get("url");
        }
        return new Answer("000", "OK", true);
    }

    /** /members/profile/geo/list: the cities (depth 1) or a city's districts (depth 2). */
    private Answer areaList(Request request) {
        Map<Long, String> items = "1".equals(request.params.get("depth")) ? CITIES
                : DISTRICTS.getOrDefault(Long.parseLong(nonNull(request.params.get("code"))), Map.of());
        List<Map<String, Object>> list = new ArrayList<>();
        items.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> list.add(Map.of("srl", e.getKey(), "name", e.getValue())));
        return new Answer("000", "OK", list);
    }

    private synchronized Answer area(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        return account == null ? refused() : new Answer("000", "OK", area(account));
    }

    private static Map<String, Object> area(Account account) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("district_srl", account.districtSrl);
        area.put("district_name", CITIES.get(account.districtSrl));
        area.put("county_srl", account.countySrl);
        area.put("county_name", account.countySrl == 0 ? null : DISTRICTS.get(account.districtSrl).get(account.countySrl));
        return area;
    }

    /** /members/profile/imgs: the profile images to choose from. */
    private Answer profileImages(Request request) {
        return new Answer("000", "OK", profileImageList());
    }

    /** /members/profile/img/{n}.png: an image of the list, a square of its own colour. */
    private Answer profileImage(Request request) {
        String url = "http://" + address() + request.path;
        int n = profileImageList().indexOf(url);
        if (n < 0) {
            return new Answer("121", "no such profile image", null);
        }
        Color[] colours = {new Color(0xE57373), new Color(0x64B5F6), new Color(0x81C784), new Color(0xFFB74D)};
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colours[n % colours.length]);
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 16, 40, 40);
        g.fillOval(16, 60, 64, 56);
        g.dispose();
        return png(image);
    }

    private List<String> profileImageList() {
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            images.add("http://" + address() + "/members/profile/img/" + i + ".png");
        }
        return images;
    }

    /** /contact/import: the device's contacts (gzip, Base64 JSON); the number of contacts taken. */
    private synchronized Answer contactImport(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        JsonObject contacts;
        try (InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(nonNull(request.params.get("data")))))) {
            contacts = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException | IllegalArgumentException e) {
            return error("121", "data is not compressed contacts");
        }
        JsonElement my = contacts.getAsJsonObject("my").get("number");
        account.phone = my == null || my.isJsonNull() ? null : my.getAsString();
        account.contactNumbers.clear();
        for (JsonElement friend : contacts.getAsJsonArray("friend")) {
            JsonElement number = friend.getAsJsonObject().get("number");
            if (number != null && !number.isJsonNull()) {
                account.contactNumbers.add(number.getAsString());
            }
        }
        return new Answer("000", "OK", (long) account.contactNumbers.size());
    }

    /** /contact/invitations/{app_id}/message: the invitation text from the member; by SMS (CONTACT) the app sends it itself. */
    private synchronized Answer invitation(Request request) {
        Account account = accounts.get(Long.parseLong(nonNull(request.params.get("member_id")).isEmpty() ? "0" : request.params.get("member_id")));
        if (account == null) {
            return error("110", "no such member");
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("message", nickname(account) + " 님이 섯다에 초대했습니다: http://" + address() + "/invite/" + account.memberId);
        message.put("use_client_sms", yn("CONTACT".equals(request.params.get("sns_cd"))));
        return new Answer("000", "OK", message);
    }

    /** /gcm/{app_id}/setAllow: keeps the member's push allow flag; the value is the flag kept. */
    private Answer pushAllow(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        pushAllowed.put(account.memberId, Boolean.parseBoolean(request.params.get("allow")));
        return new Answer("000", "OK", pushAllowed.get(account.memberId));
    }

    /**
     * /fcm/topic/IID/2: the topics FCM holds for the device's push token. Topics are subscribed at
     * FCM itself, which is not here, so the list is empty.
     */
    private Answer pushTopics(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        return new Answer("000", "OK", Collections.emptyList());
    }

    /** /push/reward/{push_id}: the reward of a push the member clicked, once its reward_info names that push. */
    private Answer pushReward(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        String pushId = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject reward = GSON.fromJson(request.params.get("reward_info"), JsonObject.class);
        if (reward == null || !reward.has("push_id") || !pushId.equals(reward.get("push_id").getAsString())) {
            return new Answer("121", "reward_info does not name push " + pushId, null);
        }
        return new Answer("000", "OK", "rewarded " + pushId);
    }

    /**
     * For the tests (by code): that store paid that purchase. Google Play: the purchase's JSON and
     * its signature, as its billing service gave them; AlPay: the payment's jwt, as its page is
     * posted. ONE store and Galaxy are never paid.
     */
    public void paid(String store, String... purchase) {
        paidAtStores.add(store + " " + String.join(" ", purchase));
    }

    /** A product it sells, its type and its price in won (Google Play's billing stand-in sells the same), or null. */
    public static Map.Entry<String, Integer> product(String inappId) {
        return PRODUCTS.containsKey(inappId) ? Map.entry(PRODUCTS.get(inappId), PRICES.get(inappId)) : null;
    }

    /** Puts the app in maintenance, or takes it out. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** A setting: at login, a member not yet certified is asked to pass the person cert within that many days (0: not asked). */
    public void setCertDays(int days) {
        certDays = days;
    }

    /** Lets that device through the app's maintenance. */
    public void bypass(String udid) {
        bypassUdids.add(udid);
    }

    /** /eula/{app_id}/agree: the logged-in member's advertising agreements (Y or N each). */
    private synchronized Answer eulaAgree(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        String ad = request.params.get("ad_terms_agree_yn");
        String night = request.params.get("ad_night_agree_yn");
        if (!"Y".equals(ad) && !"N".equals(ad) || !"Y".equals(night) && !"N".equals(night)) {
            return new Answer("121", "ad_terms_agree_yn and ad_night_agree_yn must be Y or N", null);
        }
        account.adTerms = "Y".equals(ad);
        account.adNight = "Y".equals(night);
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

    /** /device/used/2: Y once an account has logged in on this udid. */
    private synchronized Answer deviceUsed(Request request) {
        Map<String, Object> used = new LinkedHashMap<>();
        used.put("used", devices.containsKey(nonNull(request.params.get("udid"))) ? "Y" : "N");
        used.put("allow_anonymous_register_yn", "Y");
        used.put("imei_used", "N");
        return new Answer("000", "OK", used);
    }

    /**
     * /accounts/3/login and /accounts/captcha_login: the email's password, and once the account
     * wants the captcha, the answer its image shows.
     */
    private synchronized Answer login(Request request) {
        Account account = accountsByKey.get(nonNull(request.params.get("email")));
        if (account == null || account.anonymous || account.passwd == null) {
            return error("110", "가입하지 않은 이메일입니다.");
        }
        boolean captchaLogin = request.path.equals("/accounts/captcha_login");
        if (account.wrongPasswords >= WRONG_PASSWORDS_FOR_CAPTCHA) {
            if (!captchaLogin) {
                return error("11114", "비밀번호를 여러 번 잘못 입력했습니다. 보안문자를 입력해 주세요.");
            }
            if (!captchaAnswer(account.email).equals(request.params.get("captcha"))) {
                account.captchaRound++;
                return error("11115", "보안문자가 틀렸습니다.");
            }
        }
        if (!account.passwd.equals(request.params.get("passwd"))) {
            account.wrongPasswords++;
            if (account.wrongPasswords >= WRONG_PASSWORDS_FOR_CAPTCHA) {
                account.captchaRound++;
                return error("11114", "비밀번호를 " + account.wrongPasswords + "회 잘못 입력했습니다. 보안문자를 입력해 주세요.");
            }
            return error("110", "비밀번호가 틀렸습니다. (" + account.wrongPasswords + "/" + WRONG_PASSWORDS_FOR_CAPTCHA + ")");
        }
        account.wrongPasswords = 0;
        String udid = nonNull(request.params.get("udid"));
        Account guest = accountsByKey.get("guest:" + udid);
        if (guest != null && devices.get(udid) == guest && tokens.containsValue(guest)) {
            // the device's guest is logged in: its move into this account is asked for first (/accounts/2/merge)
            return new Answer("116", "게스트 계정을 이 계정으로 통합해야 합니다.", null, Map.of("nickname", nickname(guest), "apps", GSON.toJson(apps(guest))));
        }
        return loginResult(account, request, false);
    }

    /** The captcha an account of that email wants now: four digits made from the email and the round. */
    public synchronized String captchaAnswer(String email) {
        Account account = accountsByKey.get(email);
        int round = account == null ? 0 : account.captchaRound;
        return String.format(Locale.ROOT, "%04d", Math.floorMod((email + "#" + round).hashCode(), 10000));
    }

    /** /accounts/captcha: a PNG of the email's captcha digits, drawn as seven-segment figures. */
    private Answer captchaImage(Request request) {
        String digits = captchaAnswer(nonNull(request.params.get("email")));
        BufferedImage image = new BufferedImage(32 * digits.length() + 16, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        // segments a b c d e f g of 0-9, and their rectangles in a 20x40 cell
        int[] on = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 16, 4}, {16, 2, 4, 18}, {16, 20, 4, 18}, {2, 36, 16, 4}, {0, 20, 4, 18}, {0, 2, 4, 18}, {2, 18, 16, 4}};
        for (int i = 0; i < digits.length(); i++) {
            int mask = on[digits.charAt(i) - '0'];
            for (int segment = 0; segment < 7; segment++) {
                if ((mask & (1 << segment)) != 0) {
                    int[] r = rects[segment];
                    g.fillRect(8 + 32 * i + r[0], 10 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    /** The image, answered as a PNG. */
    private static Answer png(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Answer.raw("image/png", png.toByteArray());
    }

    /**
     * /accounts/3/auto_login and /accounts/global/auto_login: the account of check_token when one
     * is sent (it must be one the server issued), else the account last logged in on the device.
     */
    private synchronized Answer autoLogin(Request request) {
        String checkToken = request.params.get("check_token");
        Account account;
        if (checkToken != null && !checkToken.isEmpty()) {
            account = tokens.remove(checkToken);
            if (account == null) {
                return goneTokens.contains(checkToken) ? error("110", "가입하지 않은 회원입니다.") : refused();
            }
        } else {
            account = devices.get(nonNull(request.params.get("udid")));
            if (account == null) {
                return error("110", "이 기기에서 로그인한 계정이 없습니다.");
            }
        }
        return loginResult(account, request, false);
    }

    /** /accounts/2/email/check: AVAILABLE, DUPLICATE, or INVALID for what is no email address. */
    private synchronized Answer emailCheck(Request request) {
        String email = nonNull(request.params.get("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new Answer("000", "OK", "INVALID");
        }
        return new Answer("000", "OK", accountsByKey.containsKey(email) ? "DUPLICATE" : "AVAILABLE");
    }

    /** /accounts/2/register: a new P+ account once both required terms are agreed; logged in. */
    private synchronized Answer register(Request request) {
        String email = nonNull(request.params.get("email"));
        String passwd = nonNull(request.params.get("passwd"));
        if (!"Y".equals(request.params.get("agree_mobile_service_yn")) || !"Y".equals(request.params.get("agree_pmang_yn"))) {
            return error("121", "필수 약관에 동의해야 합니다.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("10100", "이메일 형식이 올바르지 않습니다.");
        }
        if (passwd.length() < 8) {
            return error("10121", "비밀번호가 너무 짧습니다.");
        }
        if (passwd.length() > 16) {
            return error("10122", "비밀번호가 너무 깁니다.");
        }
        if (accountsByKey.containsKey(email)) {
            return error("141", "이미 가입한 이메일입니다.");
        }
        Account account = newAccount(email, email, passwd, "PMANG", false);
        account.mobileServiceEula = true;
        account.pmangEula = true;
        account.adTerms = "Y".equals(request.params.get("ad_terms_agree_yn"));
        account.adNight = "Y".equals(request.params.get("ad_night_yn"));
        return loginResult(account, request, true);
    }

    /** /accounts/2/merge: the guest account of the device (udid) goes into the P+ account (email, passwd), its games with it; logged in to it. */
    private synchronized Answer merge(Request request) {
        Account account = accountsByKey.get(nonNull(request.params.get("email")));
        if (account == null || account.passwd == null || !account.passwd.equals(request.params.get("passwd"))) {
            return error("110", "이메일 또는 비밀번호가 틀렸습니다.");
        }
        Account guest = accountsByKey.get("guest:" + request.params.get("udid"));
        if (guest != null) {
            account.apps.addAll(guest.apps);
            remove(guest);
        }
        return loginResult(account, request, false);
    }

    /** /members/pmang/authids/v2: the P+ ids of the logged-in member (a guest's, an SNS member's: none) and a token to reset their password. */
    private synchronized Answer authIds(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        String token = "reset-" + account.memberId + "-" + (++issued);
        codes.put(token, account);
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("account_srl", Long.toString(account.memberId));
        id.put("sns_cd", account.regPath);
        id.put("pmang_id", account.email);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ci_status", "Y");
        info.put("pmangid_limit", false);
        info.put("pmangids", account.passwd == null ? List.of() : List.of(id));
        info.put("limit_count", 3);
        info.put("token", token);
        return new Answer("000", "OK", info);
    }

    /** /accounts/reset_password: the reset token (107 when it is not one issued) sets the email's password. */
    private synchronized Answer resetPassword(Request request) {
        Account account = codes.remove(nonNull(request.params.get("token")));
        if (account == null || !account.email.equals(request.params.get("email"))) {
            return error("107", "비밀번호 변경 정보가 만료되었습니다.");
        }
        account.passwd = request.params.get("passwd");
        account.wrongPasswords = 0;
        return new Answer("000", "OK", true);
    }

    /**
     * /accounts/sns/gpmoauth/authorize: the provider's token stands for its user; a new user gets
     * mode register, a known one mode login with a one-time code.
     */
    private synchronized Answer snsAuthorize(Request request) {
        String provider = nonNull(request.params.get("provider"));
        String providerToken = request.params.get("provider_access_token");
        if (providerToken == null || providerToken.isEmpty()) {
            return error("15100", "SNS 인증 정보가 없습니다.");
        }
        Account account = accountsByKey.get(provider + ":" + providerToken);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("provider", provider);
        result.put("provider_access_token", providerToken);
        result.put("provider_refresh_token", "");
        result.put("offline", request.params.get("offline"));
        result.put("userid", provider + ":" + providerToken);
        if (account == null) {
            result.put("mode", "register");
        } else {
            String code = "code-" + account.memberId + "-" + (++issued);
            codes.put(code, account);
            result.put("mode", "login");
            result.put("account_srl", Long.toString(account.memberId));
            result.put("code", code);
        }
        return new Answer("000", "OK", result);
    }

    /** /accounts/sns/register: a new account of the provider's user; logged in. */
    private synchronized Answer snsRegister(Request request) {
        String key = request.params.get("provider") + ":" + nonNull(request.params.get("provider_access_token"));
        if (key.endsWith(":") || accountsByKey.containsKey(key)) {
            return error("203", "이미 가입한 SNS 계정입니다.");
        }
        return loginResult(newAccount(key, null, null, "SNS", false), request, true);
    }

    /** /accounts/login/code: the one-time code of the authorize answer, for its account. */
    private synchronized Answer loginByCode(Request request) {
        Account account = codes.remove(nonNull(request.params.get("code")));
        if (account == null || !Long.toString(account.memberId).equals(request.params.get("account_srl"))) {
            return error("15100", "SNS 로그인 코드가 올바르지 않습니다.");
        }
        return loginResult(account, request, false);
    }

    /** /accounts/sns/login/sso: the P+ account's password links the provider's user to it; logged in. */
    private synchronized Answer snsLoginSso(Request request) {
        Account account = accountsByKey.get(nonNull(request.params.get("username")));
        if (account == null || account.passwd == null || !account.passwd.equals(request.params.get("passwd"))) {
            return error("110", "이메일 또는 비밀번호가 틀렸습니다.");
        }
        accountsByKey.put(request.params.get("provider") + ":" + request.params.get("provider_access_token"), account);
        return loginResult(account, request, false);
    }

    /** /accounts/extern/kakao/3/login: the Kakao user (provider_user_srl) with a token; logged in. */
    private synchronized Answer kakaoLogin(Request request) {
        String user = request.params.get("provider_user_srl");
        String providerToken = request.params.get("provider_access_token");
        if (user == null || user.isEmpty() || providerToken == null || providerToken.isEmpty()) {
            return error("121", "provider_access_token and provider_user_srl are required");
        }
        return externalLogin("kakao:" + user, "KAKAO", request);
    }

    /** /accounts/global/sns/login: the provider's user (its token stands for it); logged in. */
    private synchronized Answer globalLogin(Request request) {
        String providerToken = request.params.get("provider_access_token");
        if (providerToken == null || providerToken.isEmpty()) {
            return error("15100", "SNS 인증 정보가 없습니다.");
        }
        return externalLogin("global:" + request.params.get("provider") + ":" + providerToken, "GLOBAL", request);
    }

    /** /accounts/global/guest/login: the device's guest account; logged in. */
    private synchronized Answer guestLogin(Request request) {
        String udid = request.params.get("udid");
        if (udid == null || udid.isEmpty()) {
            return error("121", "udid is required");
        }
        Account guest = accountsByKey.get("guest:" + udid);
        boolean newbie = guest == null;
        if (newbie) {
            guest = newAccount("guest:" + udid, null, null, "GUEST", true);
            guest.mobileServiceEula = "Y".equals(request.params.get("agree_mobile_service_yn"));
            guest.pmangEula = "Y".equals(request.params.get("agree_privacy_yn"));
        }
        return loginResult(guest, request, newbie);
    }

    private Answer externalLogin(String key, String regPath, Request request) {
        Account account = accountsByKey.get(key);
        boolean newbie = account == null;
        if (newbie) {
            account = newAccount(key, null, null, regPath, false);
            account.adTerms = "Y".equals(request.params.get("ad_terms_agree_yn"));
            account.adNight = "Y".equals(request.params.get("ad_night_yn"));
        }
        return loginResult(account, request, newbie);
    }

    /** /eula/3/status: the logged-in member's agreements; the banner while a required one is missing. */
    private synchronized Answer eulaStatus(Request request) {
        Account account = tokens.get(nonNull(request.header("access_token")));
        if (account == null) {
            return refused();
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("mobile_service_eula_yn", yn(account.mobileServiceEula));
        status.put("pmang_eula_yn", yn(account.pmangEula));
        status.put("privacy_eula_yn", yn(account.pmangEula));
        status.put("ad_terms_agree_yn", yn(account.adTerms));
        status.put("ad_night_agree_yn", yn(account.adNight));
        status.put("show_eula_banner", yn(!account.mobileServiceEula || !account.pmangEula));
        return new Answer("000", "OK", status);
    }

    /** /eula/9/game: the game's terms page; its agree link is the one the SDK's screen follows. */
    private Answer eulaPage(Request request) {
        String appId = request.params.get("appId"); // the POST form names no app
        return htmlPage("게임 서비스 약관", (appId == null ? "" : "<p>앱 " + appId + "</p>")
                + "<a href=\"brareno://?link=agree&ad_terms_agree=Y&isNight=N\">동의</a>");
    }

    /**
     * The pages the SDK's web screens load: a banner's page (/apps/{app_id}/banners/{code}.html), the
     * policies (/mobile/policies/...) and the customer center's pages (/mobile/help/nps, its inquiry,
     * the inquiry of a category): a page naming what it is, the app it is for and the category.
     */
    private Answer documentPage(Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".html", "");
        String appId = request.path.startsWith("/apps/") ? request.path.split("/")[2] : request.params.get("app_id");
        boolean category = request.path.startsWith("/mobile/help/nps/inquiry/");
        return htmlPage(category ? "inquiry" : name, "<p>앱 " + appId + "</p>" + (category ? "<p>분류 " + name + "</p>" : ""));
    }

    private Account newAccount(String key, String email, String passwd, String regPath, boolean anonymous) {
        Account account = new Account(10_000_000L + (++members), email, passwd, regPath, anonymous);
        accounts.put(account.memberId, account);
        accountsByKey.put(key, account);
        return account;
    }

    /** The member as /members/@self and a login answer tell it. */
    private static Map<String, Object> member(Account account) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("member_id", account.memberId);
        member.put("nickname", nickname(account));
        member.put("email", account.email);
        member.put("reg_path", account.regPath);
        member.put("anonymous_yn", yn(account.anonymous));
        member.put("publisher", "GLOBAL".equals(account.regPath) ? "GLOBAL" : "GMS");
        member.put("profile_img_url", account.profileImgUrl);
        return member;
    }

    private static String nickname(Account account) {
        if (account.nickname != null) {
            return account.nickname;
        }
        return account.email != null ? account.email.substring(0, account.email.indexOf('@')) : account.regPath.toLowerCase(Locale.ROOT) + account.memberId;
    }

    /** A LoginResult for the account with a new token, the device noted as used by it. */
    private Answer loginResult(Account account, Request request, boolean newbie) {
        String token = "token-" + account.memberId + "-" + (++issued);
        tokens.put(token, account);
        if (nonNull(request.params.get("app_id")).matches("\\d+")) {
            account.apps.add(Long.parseLong(request.params.get("app_id")));
        }
        String udid = request.params.get("new_udid") != null ? request.params.get("new_udid") : request.params.get("udid");
        if (udid != null) {
            devices.put(udid, account);
        }
        Map<String, Object> member = member(account);
        Map<String, Object> personCert = new LinkedHashMap<>();
        boolean certAsked = certDays > 0 && !certified.contains(account.memberId);
        personCert.put("reg_yn", yn(certAsked));
        personCert.put("reg_next_yn", yn(certAsked));
        personCert.put("force_yn", "N");
        personCert.put("remain_day", certAsked ? certDays : 0);
        personCert.put("reward_yn", "N");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", token);
        result.put("member", member);
        result.put("person_cert", personCert);
        result.put("newbie", newbie);
        result.put("provider", account.regPath);
        return new Answer("000", "OK", result);
    }

    private static Answer refused() {
        return new Answer("120", "access_token is not valid", null);
    }

    private static Answer error(String code, String detail) {
        return new Answer(code, detail, null);
    }

    private static String yn(boolean yes) {
        return yes ? "Y" : "N";
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * /pay/possible: whether the member may buy inapp_id. A product not sold is refused (2001); a
     * cert product needs the member's person cert first (20024, with the cert page's path); with
     * check_first_yn Y, a product the member has paid for before is refused (20023).
     */
    private Answer payPossible(Request request) {
        String accessToken = request.header("access_token");
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
        }
        String inappId = request.params.get("inapp_id");
        String productType = PRODUCTS.get(inappId);
        if (productType == null) {
            return new Answer("2001", "no such product: " + inappId, null);
        }
        if (CERT_PRODUCTS.contains(inappId) && !certified.contains(tokens.get(accessToken).memberId)) {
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

    /**
     * /pay/person_cert (and /auth/adult_auth_step0): the cert page, posted the member's access_token;
     * it certifies nobody: its confirm link (the member's number) certifies the member. Where no one
     * is logged in, its confirm link names the page's number (1, 2, … as served).
     */
    private synchronized Answer personCert(Request request) {
        Account account = tokens.get(nonNull(request.params.get("access_token")));
        if (account == null) {
            loggedOutCertPages.add(++loggedOutCertPagesServed);
            return htmlPage("본인인증", "<p>본인인증을 진행합니다.</p><a href=\"http://" + address()
                    + "/pay/person_cert/confirm?page=" + loggedOutCertPagesServed + "\">인증</a>");
        }
        return memberPage(certPages, account, "본인인증", "본인인증을 진행합니다.",
                "<a href=\"http://" + address() + "/pay/person_cert/confirm?member_id=" + account.memberId + "\">인증</a>");
    }

    /**
     * /pay/person_cert/confirm: the confirm link of a member's open cert page; the member is certified,
     * and the page ends with its closing link. Of an open page where no one is logged in: the closing
     * link carries this cert's certinfo, a new token of the stand-in.
     */
    private synchronized Answer personCertConfirm(Request request) {
        String page = nonNull(request.params.get("page"));
        if (page.matches("\\d+") && loggedOutCertPages.remove(Long.parseLong(page))) {
            return Answer.redirect("brareno://closeview?close=true&result=OK&certinfo=certinfo-" + (++issued));
        }
        Long memberId = confirmedMember(certPages, request);
        if (memberId == null) {
            return error("110", "no cert page of member " + nonNull(request.params.get("member_id")));
        }
        certified.add(memberId);
        return Answer.redirect("brareno://closeview?close=true&result=OK");
    }

    /**
     * /adult_auth/app/certification/verify: the identity app's return (its param), posted with the
     * member's access_token; the member is certified and the page is the cert page's.
     */
    private synchronized Answer certVerify(Request request) {
        Account account = tokens.get(nonNull(request.params.get("access_token")));
        if (account == null || nonNull(request.params.get("param")).isEmpty()) {
            return refused();
        }
        certified.add(account.memberId);
        return certifiedPage();
    }

    private static Answer certifiedPage() {
        return htmlPage("본인인증", "<p>본인인증이 완료되었습니다.</p><a href=\"brareno://closeview?close=true&result=OK\">확인</a>");
    }

    /** /market/v3, /pay/galaxy, /onestore/v2 sid/{id}/payload: starts a payment of the product; its payload is the pay id. */
    private Answer payload(Request request) {
        String accessToken = request.header("access_token");
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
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
     * /market/v3/verify: each order's signed purchase (its JSON with its signature) must be one Google
     * Play paid (paid()), for the product of a payment whose pay id it carries as obfuscatedAccountId;
     * that payment stays unfinished until finish. A payment of another member is the wrong member.
     */
    private Answer googleVerify(Request request) {
        String accessToken = request.header("access_token");
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement order : GSON.fromJson(request.params.get("signedData"), JsonObject.class).getAsJsonArray("orders")) {
            String signedData = order.getAsJsonObject().get("signedData").getAsString();
            JsonObject purchase = GSON.fromJson(signedData, JsonObject.class);
            String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : purchase.getAsJsonArray("productIds").get(0).getAsString();
            Payment payment = purchase.has("obfuscatedAccountId") ? payments.get(purchase.get("obfuscatedAccountId").getAsString()) : null;
            JsonElement signature = order.getAsJsonObject().get("signature");
            boolean paid = signature != null && paidAtStores.contains("GOOGLEPLAY " + signedData + " " + signature.getAsString());
            results.add(verified(accessToken, payment, "GOOGLEPLAY", productId, purchase.get("purchaseToken").getAsString(), paid, purchase.get("orderId").getAsString()));
        }
        return new Answer("000", "OK", results);
    }

    /** /pay/galaxy/verify: the Samsung IAP stand-in sells nothing, so no purchase id it is given is confirmed. */
    private Answer galaxyVerify(Request request) {
        String accessToken = request.header("access_token");
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (String purchaseId : request.params.get("purchaseIDs").split(",")) {
            Map<String, Object> result = verified(accessToken, null, "GALAXY", null, purchaseId, false, null);
            result.put("galaxy_purchase_id", purchaseId);
            results.add(result);
        }
        return new Answer("000", "OK", results);
    }

    /**
     * /onestore/v2/verify and /onestore/v3/verify: each record (v2: pay_id, inapp_id, tx_id; v3:
     * developerPayload, productId, purchaseToken) against its payment. It cannot ask ONE store about
     * its purchases, so none is confirmed paid.
     */
    private Answer oneStoreVerify(Request request) {
        String accessToken = request.header("access_token");
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement element : GSON.fromJson(request.params.get("signed_data"), JsonArray.class)) {
            JsonObject record = element.getAsJsonObject();
            String payId = field(record, "pay_id", "developerPayload");
            String token = field(record, "tx_id", "purchaseToken");
            Map<String, Object> result = verified(accessToken, payId == null ? null : payments.get(payId), "TSTORE", field(record, "inapp_id", "productId"), token, false, field(record, "orderId", "tx_id"));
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
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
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
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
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
        if (tokens.get(nonNull(accessToken)) == null) {
            return refused();
        }
        String token = request.params.get("alpay_purchase_token");
        Payment payment = payments.values().stream().filter(p -> token != null && token.equals(p.storeToken)).findFirst().orElse(null);
        Map<String, Object> result = verified(accessToken, payment, "ALPAY", payment == null ? null : payment.inappId, token, payment != null, null);
        result.put("alpay_purchase_token", token);
        return new Answer("000", "OK", result);
    }

    /**
     * AlPay's servers (an outside payment service, not the PP API), under /alpay-pg/: GET product
     * gives a product's price and the payment gateways (in AlPay's {code, value} envelope).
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
                product.put("amountTotal", PRICES.get(inappId));
                body.put("code", "000");
                body.put("value", Map.of("product", product, "pg_list", List.of(Map.of("code", "tosspay", "name", "Toss Pay", "desc", "1% back"),
                        Map.of("code", "kakaoPay", "name", "Kakao Pay"), Map.of("code", "card", "name", "Card"))));
            } else {
                body.put("code", "2001");
            }
            send(exchange, 200, GSON.toJson(body));
        } finally {
            exchange.close();
        }
    }

    /**
     * AlPay's payment page (POST /alpay-pg/pay), posted the payment's jwt: the product and its price,
     * its pay link to the stand-in and its cancel link (alpay://payment/fail?code=cancel).
     */
    private Answer alpayPage(Request request) {
        Payment payment = alpayPayment(request);
        if (payment == null) {
            return new Answer("2001", "no such payment", null);
        }
        return htmlPage("AlPay 결제", "<p>" + payment.inappId + " " + PRICES.get(payment.inappId) + "원</p>"
                + "<a href=\"http://" + address() + "/alpay-pg/pay/confirm?jwt=" + request.params.get("jwt") + "\">결제</a> "
                + "<a href=\"alpay://payment/fail?code=cancel\">취소</a>");
    }

    /**
     * /alpay-pg/pay/confirm: the pay link of AlPay's page; redirects to the page's closing link:
     * alpay://payment/success with AlPay's token where a test paid that jwt on AlPay (paid()), else
     * alpay://payment/fail.
     */
    private Answer alpayPay(Request request) {
        Payment payment = alpayPayment(request);
        if (payment == null) {
            return new Answer("2001", "no such payment", null);
        }
        if (!paidAtStores.contains("ALPAY " + request.params.get("jwt"))) {
            return Answer.redirect("alpay://payment/fail?code=unpaid&message=not+paid");
        }
        payment.store = "ALPAY";
        payment.storeToken = "alpay-" + payment.payId;
        return Answer.redirect("alpay://payment/success?result=" + payment.storeToken);
    }

    /** The payment the request's jwt names, or null. */
    private Payment alpayPayment(Request request) {
        String jwt = nonNull(request.params.get("jwt"));
        return jwt.startsWith("jwt.") ? payments.get(jwt.substring(4)) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            received.add(request);
            Function<Request, Answer> route = route(request.method + " " + request.path);
            if (request.path.startsWith("/eula/9/game/")) {
                request.params.put("appId", request.path.substring("/eula/9/game/".length()));
            }
            if (route == null) {
                send(exchange, 404, GSON.toJson(Collections.singletonMap("result_msg", "no such path: " + request.path)));
                return;
            }
            Answer answer = route.apply(request);
            if (answer.location != null) {
                exchange.getResponseHeaders().set("Location", answer.location);
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            if (answer.raw != null) {
                exchange.getResponseHeaders().set("Content-Type", answer.contentType);
                exchange.sendResponseHeaders(200, answer.raw.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.raw);
                }
                return;
            }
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
