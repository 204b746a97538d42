package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.answered;
import static standin.pp.PPStandIns.await;
import static standin.pp.PPStandIns.next;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brareno.PPActivity;
import com.brareno.PPSingleTaskActivity;
import com.brareno.PPTransActivity;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.eula.PPEula;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.member.fragment.login.PPLoginCaptchaFragment;
import com.brareno.member.fragment.login.PPWelcomeFragment;
import com.brareno.member.helper.PPLoginHelper;
import com.brareno.member.widget.PPEditDropItem;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.model.PPApiServer;
import com.tortara.games.NwAndroidPlugin.NwActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PPStandIns.Proxy;

/**
 * The PP login jobs as Unity calls them through PPFacade, against the PP API stand-in. The tests
 * play Android (starting the screens the SDK asks for and handing their results back), the web
 * pages and the user. Each test is a new device (its own udid) with nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PPLoginTest {

    private static final String AGREE = "brareno://?link=agree&ad_terms_agree=Y&isNight=N";

    private static PPApiStandIn server;

    private NwActivity unity;
    private PPFacade facade;
    private final String email = "user" + System.nanoTime() + "@example.com";

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        server = PPStandIns.startSdk(unity);
        facade = new PPFacade();
        ((PPAuthImpl) PPAuth.Factory.getInstance()).logout();
        PPLoginHelper.setDeviceUsed(false);
        ((PPEulaImpl) PPEula.Factory.getInstance()).clearAllPolicy();
    }

    @After
    public void end() {
        PPStandIns.sameDevice();
    }

    @Test
    public void loginThroughTheScreensThenAutoLoginUntilLogout() throws Exception {
        signUpAtTheServer();
        Proxy login = new Proxy();
        facade.login(login);

        ShadowActivity.IntentForResult welcome = next(unity);
        assertEquals(PPWelcomeFragment.class.getName(), welcome.intent.getStringExtra("content"));
        Activity screen = Robolectric.buildActivity(PPActivity.class, welcome.intent).setup().get();
        tap(screen, R.id.pp_btn_pmang);
        type(screen, R.id.pp_edit_id, email);
        type(screen, R.id.pp_edit_pass, "secret123");
        tap(screen, R.id.pp_btn_login);
        answered(unity, welcome, screen);

        // the account agreed to the terms at signup: the server says so, no terms screen
        JSONObject answer = login.json();
        assertEquals(0, answer.getInt("response_code"));
        String token = answer.getJSONObject("value").getString("access_token");
        assertEquals(email, answer.getJSONObject("value").getJSONObject("member").getString("email"));
        assertEquals(token, PPAuth.Factory.getInstance().getAccessToken());

        Proxy auto = new Proxy();
        facade.autoLogin(auto);
        assertEquals(0, auto.json().getInt("response_code"));
        assertEquals(token, last("/accounts/3/auto_login").params.get("check_token"));
        assertNull(shadowOf(unity).getNextStartedActivityForResult());

        Proxy logout = new Proxy();
        facade.logout(logout);
        assertTrue(logout.json().getBoolean("value"));
        Proxy refused = new Proxy();
        facade.autoLogin(refused);
        assertEquals("110", refused.json().getJSONObject("value").getString("result_code"));
    }

    @Test
    public void wrongPasswordsStayOnTheScreenUntilTheCaptchaIsWanted() throws Exception {
        signUpAtTheServer();
        facade.login(new Proxy());
        ShadowActivity.IntentForResult welcome = next(unity);
        Activity screen = Robolectric.buildActivity(PPActivity.class, welcome.intent).setup().get();
        tap(screen, R.id.pp_btn_pmang);

        // an empty email: the code's own message, no request
        int before = server.received().size();
        tap(screen, R.id.pp_btn_login);
        assertEquals(screen.getString(R.string.pp_login_blank), dialogText());
        assertEquals(before, server.received().size());

        type(screen, R.id.pp_edit_id, email);
        for (int wrong = 1; wrong < PPApiStandIn.WRONG_PASSWORDS_FOR_CAPTCHA; wrong++) {
            type(screen, R.id.pp_edit_pass, "wrong" + wrong + "pass");
            tap(screen, R.id.pp_btn_login);
            int count = wrong;
            await(() -> dialogText().contains("(" + count + "/"));
            assertFalse(screen.isFinishing());
        }
        tap(screen, R.id.pp_btn_login);
        await(() -> content(screen) instanceof PPLoginCaptchaFragment);

        assertEquals(email, ((PPEditDropItem) screen.findViewById(R.id.pp_edit_id)).getEditValue());
        type(screen, R.id.pp_edit_pass, "secret123");
        type(screen, R.id.pp_edit_captcha, server.captchaAnswer(email));
        tap(screen, R.id.pp_btn_login);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("/accounts/captcha_login", server.received().get(server.received().size() - 1).path);
    }

    @Test
    public void signupFromTheLoginScreenLogsTheNewAccountIn() throws Exception {
        Proxy login = new Proxy();
        facade.login(login);
        ShadowActivity.IntentForResult welcome = next(unity);
        Activity screen = Robolectric.buildActivity(PPActivity.class, welcome.intent).setup().get();
        tap(screen, R.id.pp_btn_pmang);
        tap(screen, R.id.pp_tv_signup);

        type(screen, R.id.pp_edit_id, email);
        type(screen, R.id.pp_edit_pass, "secret123");
        tap(screen, R.id.pp_cb_all);
        tap(screen, R.id.pp_btn_login);
        answered(unity, welcome, screen);

        JSONObject answer = login.json();
        assertEquals(email, answer.getJSONObject("value").getJSONObject("member").getString("email"));
        Map<String, String> register = last("/accounts/2/register").params;
        assertEquals("Y", register.get("agree_mobile_service_yn"));
        assertEquals("Y", register.get("agree_pmang_yn"));
        assertTrue(PPEula.Factory.getInstance().isMobileServicePolicy());
    }

    @Test
    public void naverRegistersANewUserThenLogsTheKnownOneIn() throws Exception {
        Proxy first = new Proxy();
        facade.loginSns("naver", first);
        naverSignIn(unity);
        agreeToTerms();
        assertEquals(0, first.json().getInt("response_code"));
        assertEquals("nopenid", last("/accounts/sns/register").params.get("provider"));

        Proxy second = new Proxy();
        facade.loginSns("naver", second);
        naverSignIn(unity);
        JSONObject answer = second.json();
        assertEquals(answer.getJSONObject("value").getJSONObject("member").getLong("member_id"),
                Long.parseLong(last("/accounts/login/code").params.get("account_srl")));
    }

    @Test
    public void kakaoLoginLogoutRevokeAndUnregister() throws Exception {
        assertEquals(0, kakaoLogin().getInt("response_code"));
        Proxy revoke = new Proxy();
        facade.revokeMemberByKakao(revoke);
        assertTrue(revoke.json().getBoolean("value"));

        assertEquals(0, kakaoLogin().getInt("response_code"));
        Proxy logout = new Proxy();
        facade.logoutByKakao(logout);
        assertTrue(logout.json().getBoolean("value"));
        assertFalse(PPAuth.Factory.getInstance().isLogin());

        assertEquals(0, kakaoLogin().getInt("response_code"));
        Proxy unregister = new Proxy();
        facade.unregisterMemberByKakao(unregister);
        assertTrue(unregister.json().getBoolean("value"));
        assertFalse(PPAuth.Factory.getInstance().isLogin());
    }

    @Test
    public void globalLoginAutoLoginLogoutAndUnregister() throws Exception {
        Proxy login = new Proxy();
        facade.globalLogin("naver", login);
        naverSignIn(unity);
        long member = login.json().getJSONObject("value").getJSONObject("member").getLong("member_id");

        Proxy auto = new Proxy();
        facade.globalAutoLogin(auto);
        assertEquals(member, auto.json().getJSONObject("value").getJSONObject("member").getLong("member_id"));
        Proxy logout = new Proxy();
        facade.globalLogout(logout);
        assertTrue(logout.json().getBoolean("value"));

        facade.globalLogin("naver", new Proxy());
        naverSignIn(unity);
        await(() -> PPAuth.Factory.getInstance().isLogin());
        Proxy unregister = new Proxy();
        facade.globalUnregister(unregister);
        assertTrue(unregister.json().getBoolean("value"));
        assertFalse(PPAuth.Factory.getInstance().isLogin());
    }

    @Test
    public void guestLoginThenTheLoginFlowLogsTheGuestIn() throws Exception {
        Proxy proxy = new Proxy();
        facade.loginAsGuestForTest(proxy);
        agreeToTerms();

        JSONObject member = proxy.json().getJSONObject("value").getJSONObject("member");
        assertEquals("Y", member.getString("anonymous_yn"));
        // the device was used (by the guest), so the login flow auto-logs it in, with no login screen
        assertNull(last("/accounts/3/auto_login").params.get("check_token"));
        assertEquals(member.getLong("member_id"), PPAuth.Factory.getInstance().getLoginMember().getMemberId());
    }

    @Test
    public void aGuestLoginThatCannotReachTheServerAnswersWithAnError() {
        PPApiServer.LOCAL.setAddress(PPApiStandIn.NAME + ":1"); // nothing listens there
        try {
            Proxy proxy = new Proxy();
            facade.loginAsGuestForTest(proxy);
            assertTrue(proxy.await(), proxy.await().startsWith("error "));
        } finally {
            PPApiServer.LOCAL.setAddress(server.address());
        }
    }

    @Test
    public void aMemberAskedForTheCertAtLoginMayApproveItLaterByBackOnTheServersCertPage() throws Exception {
        server.setCertDays(7); // a member not yet certified is asked to pass the cert within 7 days
        try {
            Proxy proxy = new Proxy();
            facade.loginAsGuestForTest(proxy);
            agreeToTerms();
            await(() -> dialogText().contains("본인인증"));
            ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_positive).performClick(); // certify now
            ShadowActivity.IntentForResult cert = next(unity);
            assertEquals("cert", cert.intent.getBundleExtra("bundle").getString("state"));
            Activity page = Robolectric.buildActivity(PPSingleTaskActivity.class, cert.intent).setup().get();
            Fragment fragment = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.pp_content);
            PPStandIns.post(ReflectionHelpers.getField(fragment, "address"), ReflectionHelpers.getField(fragment, "postData")); // the page loads
            page.onBackPressed();
            assertEquals(page.getString(R.string.pp_person_cert_delay_approve), dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_positive).performClick();
            answered(unity, cert, page);
            assertEquals(0, proxy.json().getInt("response_code"));

            // not certified: the next auto login is asked for the cert, which it answers with the member auth error
            Proxy again = new Proxy();
            facade.autoLogin(again);
            assertEquals("API_ERR_AUTH_MEMBER", again.json().getJSONObject("value").getString("result_msg"));
        } finally {
            server.setCertDays(0);
        }
    }

    @Test
    public void globalLoginThroughTheWrapperAnswersWithFrames() {
        UnityPlayer.messages.clear();
        new PPFacadeWrapper().globalLogin("naver", "req-g");

        Activity host = Robolectric.buildActivity(PPUnityActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        naverSignIn(host);
        await(() -> !UnityPlayer.messages.isEmpty());
        assertTrue(UnityPlayer.messages.get(0), UnityPlayer.messages.get(0).startsWith("BrareNo OnEvent2 req-g|success|1|"));
    }

    private JSONObject kakaoLogin() throws Exception {
        Proxy proxy = new Proxy();
        facade.loginByKakao(proxy, "kakao-client", "https://example.com/kakao", "code-1", "state-1", "kakao-user-1");
        return proxy.json();
    }

    private void signUpAtTheServer() {
        Proxy proxy = new Proxy();
        facade.request("/accounts/2/register", "{\"email\":\"" + email + "\",\"passwd\":\"secret123\",\"agree_mobile_service_yn\":\"Y\","
                + "\"agree_pmang_yn\":\"Y\"}", "POST", false, "", proxy);
        proxy.await();
        ((PPAuthImpl) PPAuth.Factory.getInstance()).logout();
    }

    /** The Naver sign-in the SDK starts from the host: its screen, whose Naver screen answers signed in. */
    private static void naverSignIn(Activity host) {
        ShadowActivity.IntentForResult sns = next(host);
        Activity screen = Robolectric.buildActivity(PPTransActivity.class, sns.intent).setup().get();
        ShadowActivity.IntentForResult naver = next(screen);
        shadowOf(screen).receiveResult(naver.intent, Activity.RESULT_OK, null);
        answered(host, sns, screen);
    }

    /** The game terms page the SDK opens; the user follows its agree link. */
    private void agreeToTerms() {
        PPStandIns.followLink(unity, AGREE);
    }

    private static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View field = screen.findViewById(id);
        if (field instanceof PPEditDropItem) {
            ((PPEditDropItem) field).getAutoCompleteTextView().setText(text);
        } else {
            ((PPEditItem) field).getEdit().setText(text);
        }
    }

    private static Object content(Activity screen) {
        return ((PPActivity) screen).getSupportFragmentManager().findFragmentById(R.id.pp_content);
    }

    private static String dialogText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof PPConfirmDialog) {
                return ((TextView) shown.get(i).findViewById(R.id.pp_tv_message)).getText().toString();
            }
        }
        return "";
    }

    private static PPApiStandIn.Request last(String path) {
        return server.received().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }
}
