package com.fendabex.adiscope.core.offerwallimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdSdkStart.next;
import static standin.ads.AdSdkStart.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.detail.CpiFragment;
import com.fendabex.adiscope.core.detail.OngoingHistoryFragment;
import com.fendabex.adiscope.core.detail.SponsorshipDetailFragment;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.sdk.R;
import com.fendabex.adiscope.standin.AdApiServer;
import com.fendabex.adiscope.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ads.AdSdkStart;

/** The first offerwall as Unity opens it, against the stand-in: its screens, tabs, sponsorships and inquiry. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
    private final List<String> events = new ArrayList<>();
    private final String userId = "user-" + System.nanoTime();
    private Activity unity;
    private OfferwallAdImpl offerwall;

    @Before
    public void start() throws Exception {
        unity = AdSdkStart.initialized("1001", userId);
        CoreController.getInstance().setProxyMode("NO");
        offerwall = (OfferwallAdImpl) CoreController.getInstance().getOfferwallAd(unity);
        offerwall.setOfferwallAdListener(new OfferwallAdListener() {
            public void onOfferwallAdOpened(String unitId) { events.add("opened " + unitId); }
            public void onOfferwallAdClosed(String unitId) { events.add("closed " + unitId); }
            public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) { events.add("failed " + unitId + " " + error.getCode()); }
        });
    }

    /** The offerwall of the unit, opened and loaded. */
    private AdvancedOfferwallActivity open(String unitId, String... excluded) throws InterruptedException {
        assertTrue(offerwall.show(unity, unitId, excluded));
        AdvancedOfferwallActivity screen = next(unity, AdvancedOfferwallActivity.class).get();
        settle(() -> screen.getSupportFragmentManager().findFragmentByTag("VIEW_RECOMMEND") != null);
        return screen;
    }

    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) titles.add(((OfferwallItem) item).getTitle());
        return titles;
    }

    private static String lastRequest(String path) {
        String query = null;
        for (AdApiServer.Request r : new ArrayList<>(AdApiServer.requests)) if (r.path.equals(path)) query = r.query;
        return query;
    }

    @Test
    public void showOpensTheOfferwallWithItsTabsLessACompletedCampaignAndCloseClosesIt() throws Exception {
        AdApiServer.completeOfferwall(userId, "OW_MAIN", 31); // the ad network's word: done outside the app
        assertTrue(offerwall.show(unity, "OW_MAIN", new String[0]));
        ActivityController<AdvancedOfferwallActivity> controller = next(unity, AdvancedOfferwallActivity.class);
        AdvancedOfferwallActivity screen = controller.get();
        settle(() -> !screen.getCpiItems().isEmpty());
        assertEquals("opened OW_MAIN", events.get(0));
        assertEquals(List.of("OW_MAIN 게임 설치"), titles(screen.getCpiItems()));
        assertEquals(List.of("OW_MAIN 앱 설치"), titles(screen.getDoneItemsList()));
        assertEquals(List.of("OW_MAIN 회원 가입", "OW_MAIN 이벤트 참여"), titles(screen.getCpaItems()));
        screen.findViewById(R.id.iv_close).performClick();
        controller.pause().stop().destroy();
        settle(() -> events.size() > 1);
        assertEquals("closed OW_MAIN", events.get(1));
    }

    @Test
    public void aLinkOpensTheOfferwallOfItsUnitAtItsSponsorship() throws Exception {
        assertTrue(offerwall.showDetail(unity, "adiscope://offerwall/x/OW_MAIN/4/102"));
        settle(() -> shadowOf(unity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals("OW_MAIN", intent.getStringExtra("BUNDLE_UNIT_ID"));
        assertEquals(102, intent.getIntExtra("BUNDLE_SPONSORSHIP_ID", -1));
        assertEquals(List.of("CPI"), intent.getSerializableExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST"));
        assertEquals("opened OW_MAIN", events.get(0));
    }

    @Test
    public void aLinkWithoutItsUnitFailsAsAnInvalidRequest() throws Exception {
        assertFalse(offerwall.showDetail(unity, "adiscope://offerwall"));
        settle(() -> !events.isEmpty());
        assertEquals("failed null " + AdiscopeError.INVALID_REQUEST.getCode(), events.get(0));
    }

    @Test
    public void excludedAdTypesLeaveTheirCampaignsOut() throws Exception {
        // the code sends "CPI, CPA"; Android's connection encodes the space (standin.net.AndroidUrls), so both arrive
        AdvancedOfferwallActivity screen = open("OW_MAIN", "CPI", "CPA");
        assertTrue(lastRequest("/v1/offerwall/campaigns").endsWith("&excludeAdTypes=CPI,%20CPA"));
        assertTrue(lastRequest("/v1/offerwall/sponsorships").endsWith("&excludeAdTypes=SP_CPI,%20SP_CPA"));
        assertTrue(screen.getCpiItems().isEmpty());
        assertTrue(screen.getCpaItems().isEmpty());
        assertEquals(List.of("OW_MAIN 레벨 10 달성"), titles(screen.getCpeItems()));
    }

    @Test
    public void anInactiveUnitFailsToShow() throws Exception {
        assertTrue(offerwall.show(unity, "OW_OFF", new String[0]));
        settle(() -> !events.isEmpty());
        assertEquals("failed OW_OFF " + AdiscopeError.SERVER_SETTING_ERROR.getCode(), events.get(0));
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void subMenusRouteToTheirTabsAndTheHistory() throws Exception {
        AdvancedOfferwallActivity screen = open("OW_MAIN");
        screen.getWindow().getDecorView().findViewWithTag("VIEW_CPI").performClick();
        settle(() -> screen.getSupportFragmentManager().findFragmentByTag("VIEW_CPI") != null);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("VIEW_CPI") instanceof CpiFragment);
        // the install tab orders by priority, as its sibling tabs do (the screen's list is by reward)
        ListView installs = screen.getSupportFragmentManager().findFragmentByTag("VIEW_CPI").getView().findViewById(R.id.list_content);
        assertEquals("OW_MAIN 게임 설치", ((OfferwallItem) installs.getAdapter().getItem(0)).getTitle());
        screen.findViewById(R.id.layout_history).performClick();
        settle(() -> screen.getSupportFragmentManager().findFragmentByTag("VIEW_ONGOING") != null);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("VIEW_ONGOING") instanceof OngoingHistoryFragment);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("VIEW_CPI").isHidden());
    }

    @Test
    public void aSponsorshipsValidationOpensItsPageOnceAndRefusesOtherItems() throws Exception {
        assertTrue(offerwall.showDetail(unity, "OW_MAIN", new String[0], 101));
        AdvancedOfferwallActivity screen = next(unity, AdvancedOfferwallActivity.class).get();
        CommonActivity detail = next(screen, CommonActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button takes one click each half second
        detail.findViewById(R.id.btn_ok).performClick();
        settle(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("/v1/offerwall/landing/OW_MAIN/101", page.getData().getPath());
        assertEquals("101", page.getData().getQueryParameter("itemId"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.btn_ok).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("이미 참여한 광고입니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        SponsorshipItem other = Utils.getNson().fromJson("{\"itemId\":101,\"creativesId\":999,\"landingUrl\":\"/x\"}", SponsorshipItem.class);
        SponsorshipDetailFragment fragment = (SponsorshipDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        fragment.validateSponsorship(detail, "OW_MAIN", other, 0);
        settle(() -> ShadowDialog.getShownDialogs().size() > 1);
        assertEquals("참여할 수 없습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anInquiryIsSentOnceItsFormIsFilledAndKept() throws Exception {
        AdvancedOfferwallActivity screen = open("OW_MAIN");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a button takes one click each half second
        CommonActivity form = Robolectric.buildActivity(CommonActivity.class,
                new Intent(screen, CommonActivity.class).putExtra("BUNDLE_TYPE", 102)
                        .putExtra("BUNDLE_INQUIRY_ONGOING_LIST", new ArrayList<>()).putExtra("BUNDLE_INQUIRY_COMPLETE_LIST", new ArrayList<>())).setup().get();
        settle(() -> form.findViewById(R.id.edit_email) != null);
        String[][] fields = {{"edit_campaign_name", "OW_MAIN 앱 설치"}, {"edit_participate_date", "2026.12.01"},
                {"edit_user_name", "Kim"}, {"edit_content", "No reward yet."}};
        for (String[] field : fields) {
            ((EditText) form.findViewById(form.getResources().getIdentifier(field[0], "id", form.getPackageName()))).setText(field[1]);
        }
        form.findViewById(R.id.layout_check_privacy).performClick();
        assertFalse(form.findViewById(R.id.btn_ok).isEnabled()); // the email is still empty
        ((EditText) form.findViewById(R.id.edit_email)).setText("kim@example.com");
        form.findViewById(R.id.btn_ok).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("문의를 보냈습니다", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("No reward yet.", AdApiServer.inquiries.get(AdApiServer.inquiries.size() - 1).get("content"));
    }

    @Test
    public void theVideoButtonPlaysTheUnitsVideoAndShowsItsReward() throws Exception {
        AdvancedOfferwallActivity screen = open("OW_MAIN");
        settle(() -> screen.findViewById(R.id.tv_extended_rv_floating_btn).isEnabled());
        screen.findViewById(R.id.tv_extended_rv_floating_btn).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("동영상 시청 보상이 지급되었습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sub_title)).getText().toString());
    }
}
