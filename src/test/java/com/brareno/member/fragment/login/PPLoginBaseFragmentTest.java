package com.brareno.member.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.await;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.member.dialog.PPLoginCaptchaDialog;
import com.brareno.member.dialog.PPLoginTurnstileDialog;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;

/**
 * PPLoginBaseFragment.onFail: which server error opens which screen or dialog of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PPLoginBaseFragmentTest {

    private PPActivity screen;
    private PPLoginFragment login;

    @Before
    public void start() throws Exception {
        NwActivity unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        PPStandIns.startSdk(unity);
        screen = Robolectric.buildActivity(PPActivity.class,
                new Intent(unity, PPActivity.class).putExtra("content", PPLoginFragment.class.getName())).setup().get();
        login = (PPLoginFragment) content();
        login.editId.getAutoCompleteTextView().setText("user@example.com");
        login.editPw.getEdit().setText("secret123");
    }

    @After
    public void end() {
        PPStandIns.sameDevice();
    }

    @Test
    public void captchaErrorsOpenTheCaptchaScreenOrTheirDialog() {
        login.onFail(error("11115", Map.of()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PPLoginCaptchaDialog);
        login.onFail(error("11117", Map.of()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PPLoginTurnstileDialog);

        login.onFail(error("11114", Map.of()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof PPLoginCaptchaFragment);
        assertEquals("user@example.com", content().requireArguments().getString("captchaEmail"));
    }

    @Test
    public void captchaImagesAreAskedForTheTypedEmail() throws Exception {
        String email = "user+games@example.com";
        login.editId.getAutoCompleteTextView().setText(email);
        PPApiStandIn server = PPStandIns.sharedServer();

        login.onFail(error("11115", Map.of()));
        await(() -> captchaRequests(server, email) == 1);
        login.onFail(error("11114", Map.of()));
        await(() -> captchaRequests(server, email) == 2);
    }

    @Test
    public void mergeRequiredOpensTheMergeScreenWithTheTypedAccountAndTheServersParams() {
        login.onFail(error("116", Map.of("nickname", "guest7", "apps", "[]")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(content() instanceof PPMergeConfirmFragment);
        assertEquals("user@example.com", content().requireArguments().getString("email"));
        assertEquals("secret123", content().requireArguments().getString("etc"));
        assertEquals("guest7", content().requireArguments().getString("nickname"));
        assertEquals("[]", content().requireArguments().getString("mergeApps"));
    }

    @Test
    public void blockedAccountsOpenTheServersPageOnlyWhenItGivesOne() {
        login.onFail(error("11136", Map.of("url", "https://example.com/blocked")));
        assertEquals("blocked 11136", dialog().getText().toString());
        dialog().getRootView().findViewById(R.id.pp_btn_positive).performClick();
        assertEquals("https://example.com/blocked", shadowOf(screen).getNextStartedActivity().getDataString());

        login.onFail(error("11136", Map.of()));
        assertEquals("blocked 11136", dialog().getText().toString());
        dialog().getRootView().findViewById(R.id.pp_btn_positive).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anyOtherErrorShowsTheServersMessageAndStays() {
        login.onFail(error("110", Map.of()));

        assertEquals("blocked 110", dialog().getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(content() instanceof PPLoginFragment);
    }

    private static PPApiException error(String code, Map<String, Object> params) {
        return new PPApiException(new JsonResult<>(code, "error " + code, params, null, null, null, "blocked " + code, null));
    }

    private static long captchaRequests(PPApiStandIn server, String email) {
        return server.received().stream()
                .filter(r -> r.path.equals("/accounts/captcha") && email.equals(r.params.get("email"))).count();
    }

    private Fragment content() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.pp_content);
    }

    private static TextView dialog() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof PPConfirmDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.pp_tv_message);
    }
}
