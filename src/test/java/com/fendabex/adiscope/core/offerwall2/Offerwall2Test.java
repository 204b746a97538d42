package com.fendabex.adiscope.core.offerwall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdSdkStart.next;
import static standin.ads.AdSdkStart.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.carousel.OfferwallViewModel;
import com.fendabex.adiscope.core.dialog.NumberPickerSheet;
import com.fendabex.adiscope.core.dialog.OfferwallDialog;
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem;
import com.fendabex.adiscope.core.model2.OrderType;
import com.fendabex.adiscope.core.offerwallv2.ui.detail.AdiscopeOfferwallDetailActivity;
import com.fendabex.adiscope.core.offerwallv2.ui.document.AdiscopeDocumentActivity;
import com.fendabex.adiscope.core.offerwallv2.ui.main.AdiscopeOfferwallActivity;
import com.fendabex.adiscope.core.result.Outcome;
import com.fendabex.adiscope.core.viewmodel.DocumentInquiryViewModel;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.sdk.R;
import com.fendabex.adiscope.standin.AdApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ads.AdSdkStart;

/** The second offerwall as Unity opens it for a media the stand-in marks as version 2. */
@RunWith(RobolectricTestRunner.class)
public class Offerwall2Test {
    private final List<String> events = new ArrayList<>();
    private Activity unity;
    private OfferwallAd offerwall;
    /** The main screen a test opened; closed after it, as the offerwall opens once at a time. */
    private ActivityController<AdiscopeOfferwallActivity> main;

    @Before
    public void start() throws Exception {
        System.setProperty("adiscope.offerwall2", "2002");
        unity = AdSdkStart.initialized("2002", "user-" + System.nanoTime());
        CoreController.getInstance().setProxyMode("NO");
        offerwall = CoreController.getInstance().getOfferwallAd(unity);
        offerwall.setOfferwallAdListener(new OfferwallAdListener() {
            public void onOfferwallAdOpened(String unitId) { events.add("opened " + unitId); }
            public void onOfferwallAdClosed(String unitId) { events.add("closed " + unitId); }
            public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) { events.add("failed " + unitId + " " + error.getCode()); }
        });
    }

    @After
    public void close() throws Exception {
        if (main != null && !main.get().isDestroyed()) {
            main.get().finish();
            main.pause().stop().destroy();
        }
        // FileProvider keeps each authority's roots in a static cache, which would outlive this
        // test's data folder in the tests after it
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The main screen of the unit, opened through Unity's show and loaded. */
    private ActivityController<AdiscopeOfferwallActivity> open(String unitId) throws InterruptedException {
        assertTrue(offerwall.show(unity, unitId, new String[0]));
        ActivityController<AdiscopeOfferwallActivity> controller = main = next(unity, AdiscopeOfferwallActivity.class);
        settle(() -> !controller.get().getViewModel().getTabCampaignItems("ALL", OrderType.RECOMMENDED).isEmpty());
        return controller;
    }

    private static String lastQuery(String path) {
        String query = null;
        for (AdApiServer.Request r : new ArrayList<>(AdApiServer.requests)) if (r.path.equals(path)) query = r.query != null ? r.query : r.body;
        return query;
    }

    /** The intent a tap on a campaign the main screen lists starts its detail screen with. */
    private static Intent detailIntent(AdiscopeOfferwallActivity screen, CampaignItem campaign) {
        return new Intent(screen, AdiscopeOfferwallDetailActivity.class).putExtra("THEME", screen.getIntent().getSerializableExtra("THEME"))
                .putExtra("UNIT_ID", "OW2").putExtra("CAMPAIGN_ITEM", campaign);
    }

    /** The detail screen of a campaign the main screen lists, opened as a tap on it opens it. */
    private ActivityController<AdiscopeOfferwallDetailActivity> detail(Intent intent) throws InterruptedException {
        ActivityController<AdiscopeOfferwallDetailActivity> controller = Robolectric.buildActivity(AdiscopeOfferwallDetailActivity.class, intent).setup();
        TextView join = controller.get().findViewById(R.id.nps_offerwall_detail_btn_join);
        settle(() -> join.getText().length() > 0);
        return controller;
    }

    @Test
    public void aVersionTwoSessionOpensTheSecondOfferwallAndItsCloseIsHeard() throws Exception {
        ActivityController<AdiscopeOfferwallActivity> controller = open("OW2");
        main = null;
        RecyclerView list = controller.get().findViewById(R.id.nps_offerwall_v2_rcv);
        settle(() -> list.getAdapter().getItemCount() > 20);
        assertEquals("opened OW2", events.get(0));
        controller.get().finish();
        controller.pause().stop().destroy();
        settle(() -> events.size() > 1);
        assertEquals("closed OW2", events.get(1));
    }

    @Test
    public void aSortKeepsItsOwnListAndAPageFollowsTheLastKeys() throws Exception {
        OfferwallViewModel model = open("OW2").get().getViewModel();
        List<CampaignItem> recommended = model.getTabCampaignItems("ALL", OrderType.RECOMMENDED);
        assertEquals(20, recommended.size());
        assertFalse(model.isLastPage("ALL", OrderType.RECOMMENDED));
        model.loadTabPage("OW2", "ALL", OrderType.RECOMMENDED, true);
        settle(() -> model.getTabCampaignItems("ALL", OrderType.RECOMMENDED).size() > 20);
        assertTrue(lastQuery("/v2/offerwall/tabs/ALL/items").contains("pageKeys=16-OW2-c16%2C17-OW2-c17%2C18-OW2-c18%2C19-OW2-c19%2C20-OW2-c20"));
        assertEquals(30, model.getTabCampaignItems("ALL", OrderType.RECOMMENDED).size());
        assertTrue(model.isLastPage("ALL", OrderType.RECOMMENDED));
        model.loadTabPage("OW2", "ALL", OrderType.LATEST, false);
        settle(() -> !model.getTabCampaignItems("ALL", OrderType.LATEST).isEmpty());
        assertTrue(lastQuery("/v2/offerwall/tabs/ALL/items").contains("orderType=LATEST"));
        assertEquals(20, model.getTabCampaignItems("ALL", OrderType.LATEST).size());
        assertEquals(30, model.getTabCampaignItems("ALL", OrderType.RECOMMENDED).size());
    }

    @Test
    public void theSortSheetOpenWhenTheScreenIsRecreatedComesBackWithItsOrder() throws Exception {
        ActivityController<AdiscopeOfferwallActivity> controller = open("OW2");
        RecyclerView list = controller.get().findViewById(R.id.nps_offerwall_v2_rcv);
        for (int i = 0; list.findViewById(R.id.nps_btn_sorting_option) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i); // the user scrolls down to the sort strip
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewById(R.id.nps_btn_sorting_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        Fragment sheet = controller.get().getSupportFragmentManager().findFragmentByTag("");
        assertTrue(sheet.requireView().findViewById(R.id.nps_bottom_sheet_tv_recommend).isSelected());
    }

    @Test
    public void aJoinOpensTheLandingAndTheDetailThenShowsItJoinedUntilCompleted() throws Exception {
        AdiscopeOfferwallActivity screen = open("OW2").get();
        CampaignItem campaign = screen.getViewModel().getTabCampaignItems("ALL", OrderType.RECOMMENDED).get(3);
        Intent intent = detailIntent(screen, campaign);
        ActivityController<AdiscopeOfferwallDetailActivity> first = detail(intent);
        TextView join = first.get().findViewById(R.id.nps_offerwall_detail_btn_join);
        assertEquals("설치하기", join.getText().toString());
        // complete before a join: the stand-in says 4100, the code's "no join history"
        first.get().getViewModel().completeOffer("OW2", campaign.getCampaignKey(), campaign.getNetwork(), campaign.getGroupId());
        settle(() -> first.get().getSupportFragmentManager().getFragments().size() > 0);
        assertEquals("참여 내역이 없습니다", dialogTitle(first.get()));
        ActivityController<AdiscopeOfferwallDetailActivity> second = detail(intent);
        second.get().findViewById(R.id.nps_offerwall_detail_btn_join).performClick();
        settle(() -> shadowOf(second.get()).peekNextStartedActivity() != null);
        assertEquals("https://landing.example/OW2-c4", shadowOf(second.get()).getNextStartedActivity().getDataString());
        second.get().getOnBackPressedDispatcher().onBackPressed();
        assertEquals("OW2-c4", shadowOf(second.get()).getResultIntent().getStringExtra("ITEM_KEY"));
        ActivityController<AdiscopeOfferwallDetailActivity> third = detail(intent);
        TextView again = third.get().findViewById(R.id.nps_offerwall_detail_btn_join);
        assertEquals("설치 확인", again.getText().toString());
        AdSdkStart.installApp(screen.getApplication(), campaign.getPackageName()); // the user installs the app the landing offered
        again.performClick();
        settle(() -> !again.isEnabled());
        assertEquals("참여 완료", again.getText().toString());
        third.get().getViewModel().postCampaignDone("OW2", campaign.getNetwork(), campaign.getGroupId(), campaign.getCampaignKey());
        settle(() -> third.get().getViewModel().getCampaignDoneLiveData().getValue() != null);
        assertFalse(again.isEnabled());
    }

    private static String dialogTitle(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OfferwallDialog) return ((TextView) f.requireView().findViewById(R.id.nps_offerwall_dialog_title)).getText().toString();
        }
        return null;
    }

    @Test
    public void showDetailOpensTheSponsorshipWhoseButtonValidatesIt() throws Exception {
        assertTrue(offerwall.showDetail(unity, "OW2", new String[0], 101));
        main = next(unity, AdiscopeOfferwallActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(View.GONE, main.get().findViewById(R.id.nps_offerwall_v2_loading_view).getVisibility());
        ActivityController<AdiscopeOfferwallDetailActivity> sponsorship = detail(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("OW2 이벤트 참여", ((TextView) sponsorship.get().findViewById(R.id.nps_offerwall_detail_tv_title)).getText().toString());
        sponsorship.get().findViewById(R.id.nps_offerwall_detail_btn_join).performClick();
        settle(() -> shadowOf(sponsorship.get()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(sponsorship.get()).getNextStartedActivity().getDataString().contains("/v1/offerwall/landing/OW2/101?mediaId=2002&itemId=101&creativesId=1010"));
    }

    @Test
    public void theInquiryWantsItsFieldsAndGoesOutWithItsScreenshotAndTheEncodedUser() throws Exception {
        AdiscopeOfferwallActivity screen = open("OW2").get();
        // the user completes a campaign: joins it, installs its app, and the detail's install check completes it
        CampaignItem campaign = screen.getViewModel().getTabCampaignItems("ALL", OrderType.RECOMMENDED).get(3);
        AdiscopeOfferwallDetailActivity join = detail(detailIntent(screen, campaign)).get();
        join.findViewById(R.id.nps_offerwall_detail_btn_join).performClick();
        settle(() -> shadowOf(join).peekNextStartedActivity() != null);
        AdSdkStart.installApp(screen.getApplication(), campaign.getPackageName());
        TextView check = detail(detailIntent(screen, campaign)).get().findViewById(R.id.nps_offerwall_detail_btn_join);
        check.performClick();
        settle(() -> !check.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.menu_item_document);
        ActivityController<AdiscopeDocumentActivity> document = next(screen, AdiscopeDocumentActivity.class);
        settle(() -> document.get().findViewById(R.id.tv_inquiry_btn) != null);
        DocumentInquiryViewModel model = document.get().getViewModel();
        View form = document.get().findViewById(R.id.nps_v2_inquiry_cl);
        assertEquals("OW2 CPI 캠페인 4", text(form, R.id.input_dropdown_section_join_mission, R.id.et_dropdown_text));
        type(form, R.id.input_multi_line_section_inquiry_content, "No reward.");
        type(form, R.id.input_single_line_section_email, "kim@example.com");
        form.findViewById(R.id.checkbox_consent_personal_info).performClick();
        View send = form.findViewById(R.id.tv_inquiry_btn);
        assertFalse(send.isEnabled());
        type(form, R.id.input_single_line_section_user_name, "Kim");
        assertTrue(send.isEnabled());
        File png = new File(document.get().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        model.uploadImage(Uri.parse("content://com.tortara.games.sudda.fileprovider/files/shot.png"));
        settle(() -> model.getUploadState().getValue() instanceof Outcome.Success);
        int before = AdApiServer.inquiries.size();
        send.performClick();
        settle(() -> AdApiServer.inquiries.size() > before);
        Map<String, String> inquiry = AdApiServer.inquiries.get(before);
        assertEquals("No reward.", inquiry.get("content"));
        assertTrue(inquiry.get("file").startsWith("shot.png ("));
        assertEquals(CoreController.getInstance().getEncodedFullUserId("OW2"), inquiry.get("userId"));

        // the mission picker, open when the screen is recreated, comes back with the missions
        form.findViewById(R.id.input_dropdown_section_join_mission).findViewById(R.id.iv_dropdown_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        document.recreate();
        Fragment picker = null;
        for (Fragment f : document.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof NumberPickerSheet) picker = f;
        }
        assertEquals("OW2 CPI 캠페인 4", ((NumberPicker) picker.requireView().findViewById(R.id.nps_bottom_sheet_np)).getDisplayedValues()[0]);
    }

    private static String text(View form, int section, int field) {
        return ((TextView) form.findViewById(section).findViewById(field)).getText().toString();
    }

    private static void type(View form, int section, String text) {
        ((EditText) form.findViewById(section).findViewById(R.id.et_input_text)).setText(text);
    }
}
