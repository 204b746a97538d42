package com.fendabex.adiscope.core.adevent.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdSdkStart.settle;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.adevent.AdEvent;
import com.fendabex.adiscope.adevent.AdEventListener;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.ads.AdSdkStart;
import standin.pp.PPStandIns;

/** The ad event page as Unity opens it, against the stand-in, and what its page is told. */
@RunWith(RobolectricTestRunner.class)
public class AdEventTest {
    private final List<String> events = new ArrayList<>();
    private Activity unity;

    @Before
    public void start() throws Exception {
        unity = AdSdkStart.initialized("1001", "user-1");
    }

    /** The ad event page of EV_MAIN, opened after its validation. */
    private ActivityController<AdEventActivity> open() throws InterruptedException {
        AdEvent adEvent = CoreController.getInstance().getAdEvent(unity);
        adEvent.setAdEventListener(new AdEventListener() {
            public void onAdEventOpened(String unitId) { events.add("opened " + unitId); }
            public void onAdEventClosed(String unitId) { events.add("closed " + unitId); }
            public void onAdEventFailedToShow(String unitId, AdiscopeError error) { events.add("failed " + unitId); }
        });
        assertTrue(adEvent.show(unity, "EV_MAIN"));
        settle(() -> shadowOf(unity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        return Robolectric.buildActivity(AdEventActivity.class, intent).setup();
    }

    @Test
    public void showValidatesOpensThePageAndItsCloseClosesIt() throws Exception {
        ActivityController<AdEventActivity> controller = open();
        WebView page = controller.get().findViewById(R.id.adevent_webView);
        assertEquals("https://event.example/EV_MAIN", page.getUrl());
        assertEquals("EV_MAIN_RV", controller.get().getIntent().getStringExtra("rui"));
        ((AdEventActivity.AdEventBridge) shadowOf(page).getJavascriptInterface("AdiscopeBridge")).adEventClose();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        settle(() -> events.size() > 1);
        assertEquals(List.of("opened EV_MAIN", "closed EV_MAIN"), events);
    }

    @Test
    public void aShowWithoutAListenerEndsWhenItsPageIsGone() throws Exception {
        AdEvent adEvent = CoreController.getInstance().getAdEvent(unity);
        assertTrue(adEvent.show(unity, "EV_MAIN"));
        settle(() -> shadowOf(unity).peekNextStartedActivity() != null);
        Robolectric.buildActivity(AdEventActivity.class, shadowOf(unity).getNextStartedActivity()).setup().pause().stop().destroy();
        assertTrue(adEvent.show(unity, "EV_MAIN"));
    }

    @Test
    public void theRewardedVideosOutcomesReachThePage() throws Exception {
        AdEventActivity activity = open().get();
        WebView page = activity.findViewById(R.id.adevent_webView);
        activity.onTransactionIdChanged("rvti-1");
        activity.onRewarded("EV_MAIN_RV", new RewardItem() {
            public String getType() { return "coin"; }
            public long getAmount() { return 10; }
        });
        assertEquals("javascript:rvRewarded('EV_MAIN','rvti-1',10,'coin')", shadowOf(page).getLastEvaluatedJavascript());
        activity.onRewardResult("EV_MAIN", 200, 1, "coin");
        assertEquals("javascript:rvRewardedAfterApiCall('EV_MAIN',200,1,'coin')", shadowOf(page).getLastEvaluatedJavascript());
        activity.onRewardedVideoAdFailedToLoad("EV_MAIN_RV", AdiscopeError.NO_FILL);
        assertEquals("javascript:rvLoadFail('EV_MAIN','rvti-1'," + AdiscopeError.NO_FILL.getCode() + ",'"
                + AdiscopeError.NO_FILL.getDescription() + "')", shadowOf(page).getLastEvaluatedJavascript());
        activity.onRewardedVideoAdClosed("EV_MAIN_RV");
        assertEquals("javascript:rvClosed('EV_MAIN','rvti-1')", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theRewardReachesThePageInAsciiDigitsOnAnArabicDevice() throws Exception {
        AdEventActivity activity = open().get();
        activity.onTransactionIdChanged("rvti-1");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            activity.onRewardResult("EV_MAIN", 200, 1, "coin");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("javascript:rvRewardedAfterApiCall('EV_MAIN',200,1,'coin')",
                shadowOf((WebView) activity.findViewById(R.id.adevent_webView)).getLastEvaluatedJavascript());
    }

    @Test
    public void aFailedPartOfThePageLeavesThePageShown() throws Exception {
        AdEventActivity activity = open().get();
        WebView page = activity.findViewById(R.id.adevent_webView);
        WebResourceRequest favicon = PPStandIns.subresource("https://event.example/favicon.ico");
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, favicon, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null));
        shadowOf(page).getWebViewClient().onReceivedError(page, favicon, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("")); // DialogFactory's error dialog
    }
}
