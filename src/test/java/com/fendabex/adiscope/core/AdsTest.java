package com.fendabex.adiscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdSdkStart.settle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.transaction.TransactionQueue;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.rewardedinterstitial.RewardedInterstitialAd;
import com.fendabex.adiscope.rewardedinterstitial.RewardedInterstitialAdShowListener;
import com.fendabex.adiscope.standin.AdApiServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.ads.AdSdkStart;

/** The ads as Unity calls them after CoreController.initialize4, against the ad API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<String> calls = new ArrayList<>();
    private Activity unity;
    private int seen;

    @Before
    public void start() throws Exception {
        unity = AdSdkStart.unity();
    }

    /** A listener that writes down each call as "method(arg, …)", a reward item as "type amount". */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            List<String> shown = new ArrayList<>();
            for (Object a : args == null ? new Object[0] : args) {
                shown.add(a instanceof RewardItem ? ((RewardItem) a).getType() + " " + ((RewardItem) a).getAmount() : String.valueOf(a));
            }
            calls.add(m.getName() + "(" + String.join(", ", shown) + ")");
            return null;
        }));
    }

    private void await(String call) throws InterruptedException {
        settle(() -> calls.contains(call));
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    /** The body of the first request to that path since the last one looked for. */
    private String got(String path) throws InterruptedException {
        settle(() -> find(path) != null);
        AdApiServer.Request request = find(path);
        seen = AdApiServer.requests.indexOf(request) + 1;
        return request == null ? null : request.body;
    }

    /** The values of the next reward request (which field carries which value is the native library's choice). */
    private List<String> reward() throws InterruptedException {
        List<String> values = new ArrayList<>();
        for (String pair : got("/v1/video/reward").split("&")) values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return values;
    }

    private AdApiServer.Request find(String path) {
        List<AdApiServer.Request> requests = new ArrayList<>(AdApiServer.requests);
        for (int i = seen; i < requests.size(); i++) if (requests.get(i).path.equals(path)) return requests.get(i);
        return null;
    }

    /** Starts the SDK for the media and hands out its rewarded video object, listened to. */
    private RewardedVideoAd initialize(String mediaId) throws InterruptedException {
        seen = AdApiServer.requests.size();
        CoreController.getInstance().initialize4(unity, mediaId, "media-secret", listener(AdiscopeInitializeListener.class));
        await("onInitialized(true)");
        CoreController.getInstance().setUserId("user-1");
        RewardedVideoAd ad = CoreController.getInstance().getRewardedVideoAd(unity);
        ad.setRewardedVideoAdListener(listener(RewardedVideoAdListener.class));
        return ad;
    }

    private void loadAndShow(RewardedVideoAd ad, String unitId) throws InterruptedException {
        ad.load(unitId);
        await("onRewardedVideoAdLoaded(" + unitId + ")");
        assertTrue(ad.isLoaded(unitId));
        ad.show();
        await("onRewardedVideoAdClosed(" + unitId + ")");
    }

    @Test
    public void rewardedVideoLoadsShowsAndSendsTheReward() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        loadAndShow(ad, "RV_GOLD");
        assertEquals(List.of("onRewardedVideoAdLoaded(RV_GOLD)", "onRewardedVideoAdOpened(RV_GOLD)",
                "onRewarded(RV_GOLD, coin 10)", "onRewardedVideoAdClosed(RV_GOLD)"), calls.subList(1, 5));
        // the client reward goes through the native library to the reward path: the unit, its token and the show's trace id
        List<String> reward = reward();
        assertTrue(reward.toString(), reward.containsAll(List.of("RV_GOLD", "token-RV_GOLD", "trace-RV_GOLD")));
    }

    @Test
    public void aUnitNotFilledFailsToLoadAndItsShowComesBeforeLoad() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        ad.load("RV_nofill");
        settle(() -> calls.size() > 1);
        assertTrue(calls.get(1), calls.get(1).startsWith("onRewardedVideoAdFailedToLoad(RV_nofill, AdiscopeError{code=1,"));
        ad.show();
        await("onRewardedVideoAdFailedToShow(RV_nofill, " + AdiscopeError.SHOW_CALLED_BEFORE_LOAD + ")");
    }

    @Test
    public void aLoadWithoutAUnitIdFailsAtOnce() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        ad.load("");
        settle(() -> calls.size() > 1);
        assertTrue(calls.get(1), calls.get(1).startsWith("onRewardedVideoAdFailedToLoad(, " + AdiscopeError.INTERNAL_ERROR));
    }

    @Test
    public void eachKeptNetworkLoadsAndShowsItsUnits() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        for (String network : new String[] {"pangle", "vungle", "chartboost"}) {
            loadAndShow(ad, "RV_" + network);
            assertTrue(calls.contains("onRewarded(RV_" + network + ", coin 10)"));
            assertTrue(reward().contains(network));
        }
    }

    @Test
    public void aLoadFallsBackToTheUnitsNextInstance() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        loadAndShow(ad, "RV_nofill_pangle_vungle"); // Pangle fills nothing, Vungle does
        assertTrue(reward().contains("vungle"));
    }

    @Test
    public void aNetworkThatNeverAnswersFailsAtTheLoadTimeout() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        ad.load("RV_max"); // the real MAX SDK cannot reach its servers here
        settle(() -> calls.size() > 1);
        assertEquals("onRewardedVideoAdFailedToLoad(RV_max, AdiscopeError{code=10, description='time_out', xb3TraceId='xb3-RV_max'})", calls.get(1));
    }

    @Test
    public void aRewardTheServerMissedIsSentByTheQueuesNextPoll() throws Exception {
        RewardedVideoAd ad = initialize("1001");
        ad.load("RV_GOLD");
        await("onRewardedVideoAdLoaded(RV_GOLD)");
        AdApiServer.stop();
        ad.show();
        await("onRewardedVideoAdClosed(RV_GOLD)");
        settle(() -> false); // the reward request fails and is queued
        AdApiServer.start();
        seen = AdApiServer.requests.size();
        // the queue's 30 s poll comes due (the main looper lost its loop when an earlier test ended)
        Method poll = TransactionQueue.class.getDeclaredMethod("runPendingCheck");
        poll.setAccessible(true);
        poll.invoke(TransactionQueue.getInstance());
        assertTrue(reward().containsAll(List.of("RV_GOLD", "token-RV_GOLD")));
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        initialize("1001");
        InterstitialAd ad = CoreController.getInstance().getInterstitialAd(unity);
        ad.setInterstitialAdListener(listener(InterstitialAdListener.class));
        ad.load("IS_MAIN");
        await("onInterstitialAdLoaded()");
        ad.show();
        await("onInterstitialAdClosed(IS_MAIN)");
        assertEquals(List.of("onInterstitialAdLoaded()", "onInterstitialAdOpened(IS_MAIN)", "onInterstitialAdClosed(IS_MAIN)"), calls.subList(1, 4));
    }

    @Test
    public void rewardedInterstitialShowsItsIntroThenTheAdOrIsSkipped() throws Exception {
        initialize("1001");
        RewardedInterstitialAd ad = CoreController.getInstance().getRewardedInterstitialAd(unity);
        ad.setRewardedInterstitialAdListener(listener(RewardedInterstitialAdShowListener.class));
        ad.getUnitStatus("RI_MAIN", listener(IUnitStatus.class));
        await("onResult(null, UnitStatus{live=true, active=true})");
        ad.preloadUnit(new String[] {"RI_MAIN"});
        got("/v1/ri/units/RI_MAIN");
        settle(() -> false);
        ad.show("RI_MAIN");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the countdown, 5 s
        // the app goes to the background while it counts down, and comes back after the ad
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(unity);
        android.callActivityOnStop(unity);
        android.callActivityOnSaveInstanceState(unity, new Bundle());
        await("onRewardedInterstitialAdClosed(RI_MAIN)");
        android.callActivityOnRestart(unity);
        android.callActivityOnStart(unity);
        android.callActivityOnResume(unity);
        assertEquals(List.of("onRewardedInterstitialAdOpened(RI_MAIN)", "onRewardedInterstitialAdRewarded(RI_MAIN, coin 10)",
                "onRewardedInterstitialAdClosed(RI_MAIN)"), calls.subList(2, 5));
        assertTrue(got("/v1/ri/units/RI_MAIN/reward").contains("token=token-RI_MAIN"));

        ad.preloadUnit(new String[] {"RI_MAIN"});
        settle(() -> find("/v1/ri/units/RI_MAIN") != null); // once AdMob's 10 s latency has passed
        settle(() -> false);
        ad.show("RI_MAIN");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(unity.getResources().getIdentifier("tv_skip", "id", unity.getPackageName())).performClick();
        await("onRewardedInterstitialAdSkipped(RI_MAIN)");
    }

    @Test
    public void initializeFromManifestStartsTheManifestsMedia() throws Exception {
        seen = AdApiServer.requests.size();
        CoreController.getInstance().initializeFromManifest(unity, listener(AdiscopeInitializeListener.class), "tag", null);
        await("onInitialized(true)");
        assertTrue(got("/v1/session").startsWith("mediaId=1001&"));
    }

    @Test
    public void theSessionsTimestampHasAsciiDigitsOnAnArabicDevice() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            initialize("1001");
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(got("/v1/session").matches(".*&timestamp=[0-9]{14}&.*"));
    }

    @Test
    public void childMediaKeepsTheAdIdOffAndHasNoOfferwall() throws Exception {
        AdApiServer.childMedia.add("1002");
        initialize("1002");
        assertTrue(AdiscopeSession.getInstance().isAdIdDisabled());
        assertEquals("00000000-0000-0000-0000-000000000000", CoreController.getInstance().getTrackingId());
        OfferwallAd offerwall = CoreController.getInstance().getOfferwallAd(unity);
        offerwall.setOfferwallAdListener(listener(OfferwallAdListener.class));
        assertTrue(offerwall.show(unity, "OW_MAIN", new String[0]));
        await("onOfferwallAdFailedToShow(OW_MAIN, " + AdiscopeError.GOOGLE_FAMILY_ERROR + ")");
        assertFalse(calls.contains("onOfferwallAdOpened(OW_MAIN)"));
    }
}
