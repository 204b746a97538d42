package com.brareno.member.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.await;

import android.os.Looper;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.eula.PPEula;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;

/**
 * The rules the login jobs rest on: the SNS login modes the server's authorize answer picks, and
 * the saved-login conditions under which autoLogin asks the server at all.
 */
@RunWith(RobolectricTestRunner.class)
public class PPLoginHelperRulesTest {

    private NwActivity unity;
    private PPApiStandIn server;
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final PPCallback<LoginResult> callback = new PPCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            results.add(result);
        }

        @Override
        public void onFail(PPException e) {
            results.add(e);
        }
    };

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        server = PPStandIns.startSdk(unity);
    }

    @After
    public void end() {
        PPStandIns.sameDevice();
    }

    @Test
    public void snsModesRegisterLogInOrAskAboutTheDuplicateEmail() {
        PPSnsLoginHelper helper = new PPSnsLoginHelper(unity);
        SnsLoginInfo naver = new SnsLoginInfo(SnsProvider.NAVER, "sudda-naver-client");
        String token = "naver-token-" + System.nanoTime();

        // register: a new account of the provider's user
        helper.loginByOAuthMode(naver, authorize("{\"mode\":\"register\",\"provider_access_token\":\"" + token + "\"}"), callback);
        await(() -> !results.isEmpty());
        assertTrue(results.get(0) instanceof LoginResult);
        assertEquals("N", last("/accounts/sns/register").params.get("is_force"));

        // without the provider's token, or in a mode it does not know, nothing is sent
        int sent = server.received().size();
        helper.loginByOAuthMode(naver, authorize("{\"mode\":\"register\"}"), callback);
        helper.loginByOAuthMode(naver, authorize("{\"mode\":\"other\",\"provider_access_token\":\"t\"}"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server.received().size());

        // dupemail: the user is asked; registering anyway forces the registration
        helper.loginByOAuthMode(naver, authorize("{\"mode\":\"dupemail\",\"provider_access_token\":\"" + token + "-2\"}"), callback);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.pp_tv_message);
        assertEquals(unity.getString(R.string.pp_login_sns_register_duplication), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_negative).performClick();
        await(() -> results.size() == 2);
        assertEquals("Y", last("/accounts/sns/register").params.get("is_force"));
    }

    @Test
    public void autoLoginAsksTheServerOnlyForAUsedDeviceLoggedInWithTheTermsAgreed() {
        PPStandIns.logInGuest(unity);
        PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
        PPEula.Factory.getInstance().setAgreeAllPolicy(true);

        PPLoginHelper.setDeviceUsed(false);
        assertRefusedWithoutRequest();

        PPLoginHelper.setDeviceUsed(true);
        auth.setInstanceLogout(true);
        assertRefusedWithoutRequest();

        auth.setInstanceLogout(false);
        PPEula.Factory.getInstance().setAgreeAllPolicy(false);
        assertRefusedWithoutRequest();

        PPEula.Factory.getInstance().setAgreeAllPolicy(true);
        PPLoginHelper.autoLoginByPmang(unity, callback);
        await(() -> !results.isEmpty());
        assertTrue(results.get(0) instanceof LoginResult);
        assertEquals(auth.getLoginMember().getMemberId(), ((LoginResult) results.get(0)).getMember().getMemberId());
    }

    private void assertRefusedWithoutRequest() {
        int sent = server.received().size();
        results.clear();
        PPLoginHelper.autoLoginByPmang(unity, callback);
        assertEquals("110", ((PPApiException) results.get(0)).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.received().subList(sent, server.received().size()).stream().anyMatch(r -> r.path.equals("/accounts/3/auto_login")));
        results.clear();
    }

    private static OAuthAuthorizeResult authorize(String json) {
        return PPGsonManager.getInstance().fromJson(json, OAuthAuthorizeResult.class);
    }

    private PPApiStandIn.Request last(String path) {
        return server.received().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }
}
