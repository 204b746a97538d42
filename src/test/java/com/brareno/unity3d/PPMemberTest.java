package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.answered;
import static standin.pp.PPStandIns.await;
import static standin.pp.PPStandIns.next;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.member.fragment.login.PPLoginTransformFragment;
import com.brareno.member.widget.PPEditDropItem;
import com.brareno.member.widget.PPEditItem;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PPStandIns.Proxy;

/** The PP member jobs as Unity calls them through PPFacade, against the PP API stand-in, with a member logged in. */
@RunWith(RobolectricTestRunner.class)
public class PPMemberTest {

    private static PPApiStandIn server;

    private NwActivity unity;
    private PPFacade facade;

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        server = PPStandIns.startSdk(unity);
        facade = new PPFacade();
        PPStandIns.logInGuest(unity);
    }

    @After
    public void end() {
        PPStandIns.sameDevice();
    }

    @Test
    public void profileDialogsUpdateWhatTheServerAnswersAndAnUnknownTypeFails() throws Exception {
        Proxy nickname = new Proxy();
        facade.openProfile("nickname", nickname);
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        ((PPEditItem) dialog.findViewById(R.id.pp_edit_nickname)).getEdit().setText("Gwangttaeng");
        dialog.findViewById(R.id.pp_btn_confirm).performClick();
        assertEquals("Gwangttaeng", new JSONObject(nickname.await()).getJSONObject("value").getString("nickname"));

        Proxy read = new Proxy();
        facade.getProfile("nickname", read);
        assertEquals("Gwangttaeng", new JSONObject(read.await()).getJSONObject("value").getString("nickname"));

        Proxy unknown = new Proxy();
        facade.openProfile("age", unknown);
        assertTrue(unknown.await(), unknown.await().contains("unknown profile type : age"));
    }

    @Test
    public void dashboardShowsTheMemberFromItsCompositeRequest() throws Exception {
        Proxy dashboard = new Proxy();
        facade.openDashboard(dashboard);
        ShadowActivity.IntentForResult started = next(unity);
        Activity screen = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        // the guest's dashboard names its member number, and the publisher from the composite request
        await(() -> ((TextView) screen.findViewById(R.id.pp_tv_publisher)).getText().length() > 0);
        assertEquals(unity.getString(R.string.pp_member_number), ((TextView) screen.findViewById(R.id.pp_tv_id_guide)).getText().toString());

        // the guest's close: Unity gets the cancel
        screen.onBackPressed();
        answered(unity, started, screen);
        assertTrue(dashboard.await(), dashboard.await().contains("Cancel"));
        assertEquals(500, new JSONObject(dashboard.await().substring("error ".length())).getInt("response_code"));
    }

    @Test
    public void unregisterPageEndsByItsResultLinks() {
        Proxy cancelled = new Proxy();
        facade.unregister(cancelled);
        PPStandIns.followLink(unity, "brareno://?result=cancel");
        assertTrue(cancelled.await(), cancelled.await().contains("Cancel"));

        // the finish link, where the page's confirm ends: success and a local logout
        Proxy finished = new Proxy();
        facade.unregister(finished);
        PPStandIns.followLink(unity, "brareno://?result=finish");
        assertEquals("{\"response_code\":0, \"value\": true}", finished.await());
        assertNull(PPAuth.Factory.getInstance().getAccessToken());
    }

    @Test
    public void aGuestUnregisteredOnItsScreenIsRefusedAfter() {
        Proxy unregistered = new Proxy();
        facade.unregisterAnonymousUser(unregistered);
        ShadowActivity.IntentForResult started = next(unity);
        Activity screen = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.pp_btn_confirm).performClick();
        await(ShadowDialog::getLatestDialog).findViewById(R.id.pp_btn_positive).performClick();
        answered(unity, started, screen);
        assertEquals("{\"response_code\":0, \"value\": true}", unregistered.await());

        Proxy profile = new Proxy();
        facade.getProfileAll(profile);
        assertTrue(profile.await(), profile.await().contains("\"result_code\":\"120\""));
    }

    @Test
    public void aGuestMergesIntoAPPlusAccountThroughTheLoginTransformScreen() throws Exception {
        String email = "merge" + System.nanoTime() + "@example.com";
        Proxy signup = new Proxy();
        facade.request("/accounts/2/register", "{\"email\":\"" + email + "\",\"passwd\":\"secret123\",\"agree_mobile_service_yn\":\"Y\","
                + "\"agree_pmang_yn\":\"Y\"}", "POST", false, "", signup);
        long account = new JSONObject(signup.await()).getJSONObject("value").getJSONObject("member").getLong("member_id");

        // a guest has no P+ id of its own: it logs in with the P+ account, then confirms the merge
        Proxy merge = new Proxy();
        facade.openMergeToPmangID(merge);
        ShadowActivity.IntentForResult started = next(unity);
        assertEquals(PPLoginTransformFragment.class.getName(), started.intent.getStringExtra("content"));
        ActivityController<PPActivity> controller = Robolectric.buildActivity(PPActivity.class, started.intent).setup();
        Activity screen = controller.get();
        ((PPEditDropItem) screen.findViewById(R.id.pp_edit_id)).getAutoCompleteTextView().setText(email);
        ((PPEditItem) screen.findViewById(R.id.pp_edit_pass)).getEdit().setText("secret123");
        screen.findViewById(R.id.pp_btn_login).performClick();
        await(() -> screen.findViewById(R.id.pp_tv_merge_confirm1));
        // the confirm, recreated (a rotation), still lists the account's apps
        Activity confirm = controller.recreate().get();
        assertEquals(1, ((ListView) confirm.findViewById(R.id.pp_listview)).getAdapter().getCount());
        confirm.findViewById(R.id.pp_btn_confirm).performClick();
        answered(unity, started, confirm);

        JSONObject login = new JSONObject(merge.await()).getJSONObject("value").getJSONObject("login_result");
        assertEquals(email, login.getJSONObject("member").getString("email"));
        Proxy profile = new Proxy();
        facade.getProfileAll(profile);
        assertEquals(account, new JSONObject(profile.await()).getJSONObject("value").getLong("member_id"));
    }

    @Test
    public void contactsNeedTheGrantThenTheServerTakesThem() throws Exception {
        PPStandIns.installAddressBook();
        PPStandIns.AddressBook.add("Lee", "010-2222-3333");
        PPStandIns.AddressBook.add("Park", "010-4444-5555");
        Proxy denied = new Proxy();
        facade.exportContacts(denied);
        assertTrue(denied.await(), denied.await().contains("READ_CONTACTS permission is not granted"));

        shadowOf(unity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Proxy exported = new Proxy();
        facade.exportContacts(exported);
        assertEquals("{\"response_code\":0, \"value\": 2}", exported.await());
        assertEquals("true", last("/contact/import").params.get("compressed"));

        Proxy check = new Proxy();
        facade.checkDeviceContacts(check);
        assertEquals("{\"response_code\":0, \"value\": false}", check.await());
    }

    @Test
    public void invitationGoesToTheSmsAppOrTheShareSheet() {
        facade.shareInvitation(true, new Proxy());
        Intent sms = await(() -> shadowOf(unity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("/invite/"));

        facade.shareInvitation(false, new Proxy());
        Intent share = await(() -> shadowOf(unity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("SHARE", last("/contact/invitations/1001/message").params.get("sns_cd"));
    }

    private static <T> T await(java.util.function.Supplier<T> value) {
        Object[] got = new Object[1];
        PPStandIns.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (got[0] = value.get()) != null;
        });
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    private static PPApiStandIn.Request last(String path) {
        return server.received().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }
}
