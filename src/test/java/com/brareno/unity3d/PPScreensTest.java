package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.await;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brareno.PPProvider;
import com.brareno.PPSchemeActivity;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.internal.PPEulaImpl;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PPStandIns.Proxy;

/**
 * The PP SDK's screens as Unity opens them through PPFacade: terms, banners, customer center,
 * person cert, permissions, notification settings; and the badge and the shared device UUID.
 * Android's part (starting the screen, handing its result back to the Unity activity) is played here.
 */
@RunWith(RobolectricTestRunner.class)
public class PPScreensTest {

    private static PPApiStandIn server;

    private NwActivity unity;
    private PPFacade facade;
    private final Proxy answers = new Proxy();
    private IntentForResult request;
    private ActivityController<? extends Activity> screen;

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        PPDataCacheManager.initialize(unity);
        PPDataCacheManager.clear(); // agreements, hidden banners, the badge and the UUID of earlier tests
        server = PPStandIns.startSdk(unity);
        facade = new PPFacade();
        ((PPAuthImpl) PPAuth.Factory.getInstance()).logout();
        server.setMaintenance(false);
    }

    @Test
    public void newUserAgreesOnThePublisherPolicyPageOrCancelsIt() throws Exception {
        facade.checkPublisherPolicy(answers);
        open();
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_positive).performClick();
        close();
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).startsWith("error ") && answers.get(0).contains("Cancel"));

        facade.checkPublisherPolicy(answers);
        link(open(), "brareno://closeview?link=agree&ad_terms_agree=Y&isNight=N");
        close();
        await(() -> answers.size() == 2);
        assertEquals(0, new JSONObject(answers.get(1)).getInt("response_code"));
        assertTrue(facade.isAdvertiseTerm());
        assertFalse(facade.isAdvertiseNightTerm());

        facade.checkPublisherPolicy(answers); // agreed: no screen
        await(() -> answers.size() == 3);
        assertNull(shadowOf(unity).getNextStartedActivityForResult());
    }

    @Test
    public void aMembersPolicyStatusDecidesBetweenThePageAndTheStoredAgreements() throws Exception {
        PPStandIns.newDevice();
        PPStandIns.logInGuest(unity); // a guest who agreed to nothing
        facade.checkPublisherPolicy(answers);
        assertEquals("com.brareno.eula.fragment.PPPublishPolicyFragment", open().getIntent().getStringExtra("content"));

        PPStandIns.newDevice();
        facade.setAgreeAllPolicy(true); // agreed on the device before its guest was made
        String token = PPStandIns.logInGuest(unity);
        facade.setAdvertisePolicy(true, false); // posted; the status gives it back
        await(() -> server.received().stream().anyMatch(r -> r.path.equals("/eula/1001/agree") && token.equals(r.headers.get("access_token"))));
        ((PPEulaImpl) PPEula.Factory.getInstance()).clearAllPolicy(); // nothing agreed here any more
        facade.checkPublisherPolicy(answers);
        await(() -> answers.size() == 1);
        assertEquals(0, new JSONObject(answers.get(0)).getInt("response_code"));
        assertTrue(facade.isAdvertiseTerm());
        assertFalse(facade.isAdvertiseNightTerm());
        assertNull(shadowOf(unity).getNextStartedActivityForResult());
    }

    @Test
    public void termsPageOfTheTypeClosesWithSuccess() throws Exception {
        facade.openTermsAndPolicyWithType(answers, "policy");
        assertTrue(web(open()).getUrl(), web(screen.get()).getUrl().endsWith("/mobile/policies/privacy_summary?app_id=1001"));
        back();
        close();
        await(() -> answers.size() == 1);
        assertEquals(0, new JSONObject(answers.get(0)).getInt("response_code"));
    }

    @Test
    public void aFailedImageOfATermsPageLeavesThePageShown() throws Exception {
        facade.openTermsAndPolicyWithType(answers, "policy");
        WebView page = web(open());
        shadowOf(page).getWebViewClient().onReceivedError(page, PPStandIns.subresource(page.getUrl() + "/logo.png"), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        assertEquals(View.GONE, screen.get().findViewById(R.id.pp_ll_fail).getVisibility());
        back();
        close();
        await(() -> answers.size() == 1);
    }

    @Test
    public void maintenanceShowsItsBannerAndOnlyABypassedDeviceGoesOn() throws Exception {
        facade.checkMaintenanceBanner(answers);
        await(() -> answers.size() == 1);
        assertEquals(0, new JSONObject(answers.get(0)).getInt("response_code"));

        server.setMaintenance(true);
        for (boolean bypassed : new boolean[] {false, true}) {
            if (bypassed) {
                server.bypass(facade.getInfoFromDevice("udid"));
            }
            facade.checkMaintenanceBanner(answers);
            assertTrue(web(open()).getUrl().endsWith("/banners/maintenance.html"));
            closeButton().performClick();
            close();
            int answered = bypassed ? 3 : 2;
            await(() -> answers.size() == answered);
        }
        assertTrue(answers.get(1), answers.get(1).contains("Game Maintenance Banner"));
        assertEquals(0, new JSONObject(answers.get(2)).getInt("response_code"));
    }

    @Test
    public void promotionBannersComeInTurnAndAHiddenOneStaysAwayForItsDays() throws Exception {
        facade.openPromotionBanner(answers, "welcome,event3,notice");
        assertTrue(web(open()).getUrl().endsWith("/welcome.html"));
        closeButton().performClick();
        assertTrue(web(screen.get()).getUrl().endsWith("/event3.html"));
        CheckBox hide = screen.get().findViewById(R.id.pp_cb_today_hide);
        assertEquals("3일 동안 보지 않기", hide.getText().toString());
        hide.setChecked(true);
        closeButton().performClick();
        assertEquals(View.INVISIBLE, hide.getVisibility()); // notice cannot be hidden
        closeButton().performClick();
        close();

        facade.openPromotionBanner(answers, "event3,notice");
        assertTrue(web(open()).getUrl().endsWith("/notice.html"));
        closeButton().performClick();
        close();
        await(() -> answers.size() == 2);
    }

    @Test
    public void aRecreatedScreenGoesOnWhereItWas() throws Exception {
        // a banner: the one shown comes back, and its close moves on to the next
        facade.openPromotionBanner(answers, "welcome,event3");
        open();
        screen.recreate();
        closeButton().performClick();
        assertTrue(web(screen.get()).getUrl().endsWith("/event3.html"));
        closeButton().performClick();
        close();

        // the customer center and the unregister page keep the bridge their page's script calls
        facade.openCustomerCenter("Help", "inquiry", answers);
        open();
        screen.recreate();
        assertNotNull(shadowOf(web(screen.get())).getJavascriptInterface("PPAndroidInterface"));
        back();
        close();
        PPStandIns.logInGuest(unity);
        facade.unregister(answers);
        open();
        screen.recreate();
        assertNotNull(shadowOf(web(screen.get())).getJavascriptInterface("PPAndroidInterface"));
        link(screen.get(), "brareno://?result=cancel");
        close();
        await(() -> answers.size() == 3);
    }

    @Test
    public void customerCenterPageGetsThePickedImageInPackets() throws Exception {
        facade.openCustomerCenter("Help", "inquiry", answers);
        WebView page = web(open());
        assertTrue(page.getUrl(), page.getUrl().contains("/mobile/help/nps/inquiry?"));
        ActivityController<? extends Activity> center = screen;
        IntentForResult centerRequest = request;

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(unity.getFilesDir() + "/pick.png")) {
            out.write(png);
        }
        Object bridge = shadowOf(page).getJavascriptInterface("PPAndroidInterface");
        bridge.getClass().getMethod("openMediaChooser", String.class).invoke(bridge, "{\"fileSupportExts\":[\"png\"]}");
        Activity chooser = open(center.get());
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PPStandIns.GALLERY + unity.getFilesDir() + "/pick.png")));
        shadowOf(center.get()).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("receiveImagePackets(\"pick.png\",1,0,\"" + java.util.Base64.getEncoder().encodeToString(png) + "\");", shadowOf(page).getLastEvaluatedJavascript());
        screen = center;
        request = centerRequest;
        back();
        close();
        await(() -> answers.size() == 1);
    }

    @Test
    public void customerCenterPageCanAskForAnImageAgainAfterAMalformedRequest() throws Exception {
        facade.openCustomerCenter("Help", "inquiry", answers);
        WebView page = web(open());
        ActivityController<? extends Activity> center = screen;
        IntentForResult centerRequest = request;

        Object bridge = shadowOf(page).getJavascriptInterface("PPAndroidInterface");
        bridge.getClass().getMethod("openMediaChooser", String.class).invoke(bridge, "{\"fileSupportExts\":[\"png\"]");
        bridge.getClass().getMethod("openMediaChooser", String.class).invoke(bridge, "{\"fileSupportExts\":[\"png\"]}");
        Activity chooser = open(center.get());
        assertEquals(Intent.ACTION_PICK, shadowOf(chooser).getNextStartedActivityForResult().intent.getAction());
        screen = center;
        request = centerRequest;
        back();
        close();
        await(() -> answers.size() == 1);
    }

    @Test
    public void personCertConfirmEndsInSuccessItsCertinfoGoesWithTheNextCertPageAndItsStepsReachTheEventListener() throws Exception {
        Proxy events = new Proxy();
        facade.setOnEventLoggerListener(events);
        facade.openPersonCert(answers, "custom");
        Activity page = open();
        Fragment cert = certPage(page);
        // the page's confirm link redirects to its closing link, which carries the stand-in's certinfo
        String closing = PPStandIns.follow(PPStandIns.post(ReflectionHelpers.getField(cert, "address"), ReflectionHelpers.getField(cert, "postData")));
        String certInfo = Uri.parse(closing).getQueryParameter("certinfo");
        assertFalse(closing, certInfo.isEmpty());
        link(page, closing);
        close();
        await(() -> answers.size() == 1);
        assertEquals(0, new JSONObject(answers.get(0)).getInt("response_code"));
        List<String> actions = new ArrayList<>();
        for (String event : events) {
            actions.add(new JSONObject(event).getJSONObject("event_data").getString("action"));
        }
        assertEquals(Arrays.asList("init", "cert_start", "process_scheme", "success"), actions);
        facade.openPersonCert(answers, "custom");
        byte[] next = ReflectionHelpers.getField(certPage(open()), "postData");
        assertTrue(new String(next), new String(next).contains("crypt_cert=" + certInfo));
    }

    @Test
    public void theIdentityAppsReturnIsVerifiedAtTheServerAndEndsInSuccess() throws Exception {
        PPStandIns.logInGuest(unity);
        facade.openPersonCert(answers, "custom");
        open();
        // the identity app comes back by the app's link: PPSchemeActivity, over the cert screen, hands it on
        ActivityController<PPSchemeActivity> scheme = Robolectric.buildActivity(PPSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ppcert://cert?result=OK&close=true&param=aWRlbnRpdHk")));
        shadowOf(scheme.get()).setIsTaskRoot(false);
        scheme.setup();
        assertTrue(scheme.get().isFinishing());
        screen.pause().newIntent(shadowOf(scheme.get()).getNextStartedActivity()).resume(); // singleTask: the running screen
        // the page posts the return to the server's verify, whose page closes with its result link
        Fragment cert = certPage(screen.get());
        String address = ReflectionHelpers.getField(cert, "address");
        assertTrue(address, address.endsWith("/adult_auth/app/certification/verify"));
        link(screen.get(), PPStandIns.post(address, ReflectionHelpers.getField(cert, "postData")));
        close();
        await(() -> answers.size() == 1);
        assertEquals(0, new JSONObject(answers.get(0)).getInt("response_code"));
    }

    @Test
    public void deniedRequiredPermissionFailsWithItsNameAndAGrantedOneSucceeds() throws Exception {
        String contacts = Manifest.permission.READ_CONTACTS;
        facade.requestPermissionsIfDenied(answers, contacts, "");
        answerPermissions(open());
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_exit).performClick();
        close();
        await(() -> answers.size() == 1);
        assertEquals(900, new JSONObject(answers.get(0).substring(6)).getInt("response_code"));
        assertEquals("[\"" + contacts + "\"]", new JSONObject(answers.get(0).substring(6)).getJSONObject("value").getJSONArray("permissions").toString().replace("\\/", "/"));

        // the guide comes first; then only the denied permissions are asked for, and a denied optional one does not fail
        facade.requestPermissionsWithGuideIfDenied(answers, contacts, Manifest.permission.CAMERA);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_allow) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.pp_contact).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_allow).performClick();
        Activity asking = open();
        assertEquals(Arrays.asList(contacts, Manifest.permission.CAMERA), Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
        shadowOf(unity.getApplication()).grantPermissions(contacts);
        answerPermissions(asking);
        close();
        await(() -> answers.size() == 2);
        JSONObject result = new JSONObject(answers.get(1)).getJSONObject("value");
        assertEquals(contacts, result.getJSONArray("granted_permissions").getString(0));
        assertEquals(Manifest.permission.CAMERA, result.getJSONArray("denied_permissions").getString(0));

        // the required one granted: no guide, no screen
        ShadowDialog.reset();
        facade.requestPermissionsWithGuideIfDenied(answers, contacts, Manifest.permission.CAMERA);
        await(() -> answers.size() == 3);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(facade.hasPermission(contacts));
    }

    @Test
    public void theAnswerToAPermissionDialogReachesTheScreenRecreatedMeanwhile() throws Exception {
        facade.requestPermissionsIfDenied(answers, Manifest.permission.READ_CONTACTS, "");
        ShadowActivity.PermissionsRequest asked = shadowOf(open()).getLastRequestedPermission();
        screen.recreate();
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_exit).performClick();
        close();
        await(() -> answers.size() == 1);
        assertEquals(900, new JSONObject(answers.get(0).substring(6)).getInt("response_code"));
    }

    @Test
    public void notificationSettingsOpenAndTheStatusComesBack() throws Exception {
        assertEquals("NOTIFICATION_ENABLED", facade.getNotificationStatus());
        facade.openNotificationSetting(answers);
        IntentForResult settings = asked(unity);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(unity.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf(unity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        await(() -> answers.size() == 1);
        assertEquals("NOTIFICATION_ENABLED", new JSONObject(answers.get(0)).getString("value"));
    }

    @Test
    public void badgeCountIsBroadcastWhenItsAlarmGoesOff() {
        facade.setBadgeCount(3, 60_000);
        assertEquals(0, facade.getBadgeCount());
        AlarmManager alarms = (AlarmManager) unity.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        shadowOf(alarms).fireAlarm(scheduled.get(0));

        await(() -> facade.getBadgeCount() == 3);
        Intent badge = shadowOf(unity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(NwActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void deviceUuidIsSharedWithOtherPPAppsThroughTheProvider() {
        // another PP app on the device holds its UUID: this app takes it
        PPStandIns.installOtherPPApp(unity.getApplication(), "com.example.other", "uuid-of-the-other-app");
        assertEquals("uuid-of-the-other-app", PPDeviceUtil.getShareUuid(unity));

        // and this app's provider answers it to the others
        Robolectric.setupContentProvider(PPProvider.class, "com.tortara.games.sudda.ppprovider");
        try (Cursor cursor = unity.getContentResolver().query(Uri.parse("content://com.tortara.games.sudda.ppprovider/uuid"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("uuid-of-the-other-app", cursor.getString(0));
        }
    }

    /** The screen the Unity activity asked for, started as Android starts it. */
    private Activity open() throws Exception {
        return open(unity);
    }

    private Activity open(Activity caller) throws Exception {
        request = asked(caller);
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, request.intent).setup();
        return screen.get();
    }

    /** What the caller asked Android to start for a result, once it has. */
    private static IntentForResult asked(Activity caller) {
        List<IntentForResult> asked = new ArrayList<>();
        await(() -> {
            IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
            return next != null && asked.add(next);
        });
        return asked.get(0);
    }

    /** The screen has finished: its result goes back to the Unity activity. */
    private void close() {
        await(() -> screen.get().isFinishing());
        shadowOf(unity).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    private void back() {
        screen.get().onBackPressed();
    }

    private View closeButton() {
        Fragment content = ((FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentById(R.id.pp_content);
        return content.requireView().findViewById(R.id.pp_btn_close);
    }

    private static WebView web(Activity activity) {
        Fragment content = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.pp_content);
        return content.requireView().findViewById(R.id.pp_webView);
    }

    /** The screen's page fragment (the cert page's). */
    private static Fragment certPage(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.pp_content);
    }

    /** The page follows a link, as its WebView hands it to the client. */
    private static void link(Activity activity, String url) {
        WebView page = web(activity);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PPStandIns.navigation(url));
    }

    /** The user answers Android's permission dialog: what is granted stays so, the rest is denied. */
    private static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[asked.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = activity.checkSelfPermission(asked.requestedPermissions[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
    }

}
