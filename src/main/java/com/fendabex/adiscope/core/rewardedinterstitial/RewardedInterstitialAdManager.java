/*
 * Mediates rewarded interstitial ads. It fetches media settings from the server once, then works
 * through a queue of unit ids one at a time, fetching each unit's settings and trying its network
 * instances through mediation adapters. Waterfall instances go first, then bidding instances,
 * which get a price floor taken from the last waterfall eCPM tried. Adapter callbacks come back
 * through the listener methods, which advance the instance queues, record loaded instances per
 * unit and move on to the next unit. Showing picks a loaded instance, opens an intro dialog and
 * falls back to the next loaded instance when a show fails. Most steps log an event to
 * ReportLogQueue, and app callbacks are posted to the main-thread handler.
 */
package com.fendabex.adiscope.core.rewardedinterstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.AdapterRegistry;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.VersionChecker;
import com.fendabex.adiscope.core.a0.IntroScreenDialog;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.NetworkErrorChecker;
import com.fendabex.adiscope.core.model.RewardedInterstitialMediaInfo;
import com.fendabex.adiscope.core.model.RewardedInterstitialUnitInfo;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.transaction.TransactionQueue;
import com.fendabex.adiscope.mediation.IMediationAdapter;
import com.fendabex.adiscope.mediation.rewardedinterstitial.IMediationRewardedInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.rewardedinterstitial.IMediationRewardedInterstitialAdListener;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.rewardedinterstitial.RewardedInterstitialAd;
import com.fendabex.adiscope.rewardedinterstitial.RewardedInterstitialAdShowListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

/**
 * Acts both as the public ad object and as the listener that every mediation adapter reports to.
 * Load state is therefore shared between the request path and the adapter callbacks.
 */
public class RewardedInterstitialAdManager implements RewardedInterstitialAd, IMediationRewardedInterstitialAdListener{

    /**
     * Host activity. Adapters are initialized and shown with it, the intro dialog uses its
     * fragment manager, and its class name decides when adapters are destroyed.
     */
    private Activity activity;

    /**
     * Null until a listener is set. Every callback post checks for null, so events before that
     * point are dropped.
     */
    private RewardedInterstitialAdShowListener adListener;
    /**
     * Listener whose methods do nothing. It is installed when null is passed to
     * setRewardedInterstitialAdListener.
     */
    private RewardedInterstitialAdShowListener defaultListener;

    /**
     * True while one unit is being loaded. It is set in loadUnit and cleared on success, no-fill,
     * exhausted instances or failLoad.
     */
    private boolean isLoading = false;
    /**
     * True while a batch from loadQueue is being worked through. It blocks a second loadUnits or
     * startPreload call and is cleared when the queue empties or the media info fetch fails.
     */
    private boolean isRequesting = false;
    /**
     * Guards against a second show. It is set by show and cleared on close, skip, or a final show
     * failure.
     */
    private boolean isShowing = false;
    /**
     * Becomes true once any unit info lists bidding instances and is never reset here. It changes
     * how selectNetworkMeta orders waterfall instances.
     */
    private boolean hasBidding = false;
    /**
     * Set by the latency timer when it finishes and cleared when a new timer starts.
     * shouldIgnoreLoaded reads it.
     */
    private boolean latencyExpired;
    /**
     * While this and isAdmobLatency are true and latencyExpired is false, loadUnit defers new
     * units until the timer ends.
     */
    private boolean latencyTimerRunning = false;
    /**
     * Set in loadWithAdapter for every instance, true only when the network name is "admob". So
     * deferral applies only after an admob instance started the timer.
     */
    private boolean isAdmobLatency = false;

    /**
     * Time the current unit info request started. handleUnitInfoResponse copies it into the unit
     * info, and loadTime values are measured from it.
     */
    private long requestStartTime;
    /**
     * Main-looper handler. Timeouts, latency timers, adapter loads and listener callbacks all run
     * through it.
     */
    private Handler handler;

    /**
     * Cached media settings. They are fetched once by fetchMediaInfo and reused for later loads;
     * null means not fetched yet.
     */
    private RewardedInterstitialMediaInfo mediaInfo;
    /**
     * Per-network config keyed by network name. A network missing here is skipped in loadNetwork,
     * and an entry is removed when its adapter fails to load.
     */
    private Map<String, RewardedInterstitialMediaInfo.NetworkMeta> networkConfigs = new HashMap<>();
    /**
     * Adapters cached by name so each is loaded and initialized only once.
     */
    private final Map<String, IMediationRewardedInterstitialAdAdapter> adapters = new HashMap<>();
    /**
     * Latest unit info per unit id. It holds per-unit flags such as expired, viewed,
     * requireReload, loadTimeout and requireGetUnitInfo.
     */
    private Map<String, RewardedInterstitialUnitInfo> unitInfos = new HashMap<>();

    /**
     * Waterfall instances still to try for the unit being loaded. loadNextNetwork peeks at the
     * head and loadNetwork polls it.
     */
    private final Queue<RewardedInterstitialUnitInfo.NetworkMeta> waterfallQueue = new ConcurrentLinkedQueue<>();
    /**
     * Bidding instances still to try. They are used only once waterfallQueue is empty, or after a
     * waterfall instance has loaded.
     */
    private final Queue<RewardedInterstitialUnitInfo.NetworkMeta> biddingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Unit ids waiting to load; the head is the unit in progress. loadNextNetwork removes the head
     * when the unit's first instance starts, so later code treats the new head as the next unit.
     */
    private Queue<String> loadQueue = new ConcurrentLinkedQueue<>();

    /**
     * Successfully loaded instances per unit. A key being present is what isLoaded means, and
     * showing and failures remove the key.
     */
    private final Map<String, ArrayList<RewardedInterstitialUnitInfo.NetworkMeta>> loadedNetworkMetas = new HashMap<>();

    /**
     * Most recent per-instance timeout. It is replaced on each loadNextNetwork call without
     * removing the earlier one.
     */
    private Runnable networkTimeoutRunnable;
    /**
     * Per-unit load timeout. It is removed and rescheduled each time a unit's instance queues are
     * built.
     */
    private Runnable loadTimeoutRunnable;
    private CountDownTimer latencyTimer;
    private LatencyCallback latencyCallback;
    /**
     * eCPM of the last waterfall instance sent to an adapter, used as the priceFloor for the next
     * bidding instance. For example, a waterfall instance at 2.5 gives the following bidding
     * instance the floor "2.5".
     */
    private double lastEcpm = 0;

    /**
     * Filled lazily by getInstance from CoreController, not by the constructor.
     */
    private static RewardedInterstitialAdManager sInstance;
    /**
     * Unit info from the last successful unit info response. It is only assigned in
     * handleUnitInfoResponse, and createUnitInfoCallback reads its instance lists.
     */
    private RewardedInterstitialUnitInfo loadingUnitInfo;
    /**
     * Unit whose ad has opened and not yet closed. While it is set, onShowFailed does not trigger
     * a reload for that unit.
     */
    private RewardedInterstitialUnitInfo shownUnitInfo;
    /**
     * Index into the sorted loaded instances for the current show attempt. It is reset to 0 by
     * show and incremented after each selection, so retries walk down the list.
     */
    private int showRequestOrder;
    /**
     * Waterfall plus bidding instance count of the unit being loaded. It is written into every
     * load event as load_totalInstanceCount.
     */
    private int totalInstanceCount;

    /**
     * Guards only the listener assignment; other state is touched without it.
     */
    private final Object lock = new Object();

    public RewardedInterstitialAdManager(Activity activity) {
        this.activity = activity;
        // Binding the handler to the activity's main looper makes every posted adapter call and
        // listener callback run on the UI thread.
        this.handler = new Handler(activity.getMainLooper());
        this.defaultListener = new RewardedInterstitialAdShowListener() {
            @Override
            public void onRewardedInterstitialAdOpened(String adUnitId) {

            }

            @Override
            public void onRewardedInterstitialAdFailedToShow(String adUnitId, AdiscopeError error) {

            }

            @Override
            public void onRewardedInterstitialAdSkipped(String adUnitId) {

            }

            @Override
            public void onRewardedInterstitialAdClosed(String adUnitId) {

            }

            @Override
            public void onRewardedInterstitialAdRewarded(String adUnitId, RewardItem item) {

            }
        };
        // Registered on the whole application, so it sees every activity's destruction, not just
        // this one.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyedActivity) {
                try {
                    // Compares class names rather than instances. Destroying any activity of the
                    // same class as the host, including a recreated one, destroys all adapters.
                    if (destroyedActivity != null
                            && destroyedActivity.getClass().getName().equals(RewardedInterstitialAdManager.this.activity.getClass().getName())) {
                        destroyAdapters();
                    }
                } catch (Throwable throwable) {
                    Logger2.warn("Error occurred when call adapter.onDestroy : " + throwable);
                }
            }
        });
    }

    /**
     * Asks the server for a unit's status and always answers the listener, if there is one,
     * exactly once. A non-success HTTP response gives INVALID_REQUEST with an empty status, and a
     * transport failure gives NETWORK_ERROR with an empty status.
     */
    @Override
    public void getUnitStatus(final String unitId, final IUnitStatus statusListener) {
        Executor<UnitStatus> callback = AdiscopeSession.getAdiscopeServiceInstance().
                getRewardedInterstitialUnitStatus(unitId, CoreController.getInstance().getMediaId());

        AdiscopeSession.getInstance().request(callback, new Callback<UnitStatus>() {
            @Override
            public void onResponse(Executor<UnitStatus> executor, Response<UnitStatus> response) {
                // On success the error argument is null and the body is passed as is, which may
                // itself be null.
                if (response.isSuccessful()) {
                    UnitStatus unitStatus = response.body();
                    if (statusListener != null)
                        statusListener.onResult(null, unitStatus);

                } else {
                    if (statusListener != null)
                        statusListener.onResult(AdiscopeError.INVALID_REQUEST, new UnitStatus());
                }
            }

            @Override
            public void onFailure(Executor<UnitStatus> executor, Throwable throwable) {
                if (statusListener != null)
                    statusListener.onResult(AdiscopeError.NETWORK_ERROR, new UnitStatus());
            }
        });
    }

    /**
     * Only logs the click as riClicked with the instance's load order; no app callback is fired
     * for clicks.
     */
    @Override
    public void onAdClicked(String unitId, RewardedInterstitialUnitInfo.NetworkMeta meta) {
        final IMediationAdapter adapter = adapters.get(meta.getNetworkName());
        if (adapter != null) {
            Logger2.debug("onClicked: " + unitId + ", " + adapter.getName());
        }

        Bundle bundle = fillMetaBundle(new Bundle(), meta);
        bundle.putInt("load_requestOrder", meta.getLoadOrder());
        bundle.putInt("load_totalInstanceCount", totalInstanceCount);
        ReportLogQueue.getInstance().logEvent("riClicked", bundle);
    }

    /**
     * Ends a show. It clears show state, drops the unit's loaded instances and queues the unit for
     * reload before telling the app it closed.
     */
    @Override
    public void onAdClosed(String unitId, RewardedInterstitialUnitInfo.NetworkMeta meta) {
        isShowing = false;
        shownUnitInfo = null;
        // The loaded instances are removed first so that reloadUnit's loadUnit does not take the
        // "already loaded" shortcut.
        loadedNetworkMetas.remove(unitId);
        reloadUnit(unitId);
        final IMediationAdapter adapter = adapters.get(meta.getNetworkName());
        if (adapter != null) {
            Logger2.debug("onAdClosed: " + unitId + ", " + adapter.getName());

        }
        handler.post(() -> {
            if (adListener != null) {
                adListener.onRewardedInterstitialAdClosed(unitId);
            }
        });
    }

    /**
     * Retries with the next loaded instance while any remain. For example, with two loaded
     * instances the first show leaves showRequestOrder at 1, so a failure retries index 1; a
     * second failure sees 2 > 2 as false and reports the show failure.
     */
    @Override
    public void onAdFailedToShow(String unitId, RewardedInterstitialUnitInfo.NetworkMeta meta, AdiscopeError error, Bundle bundle) {
        // A null meta comes from showUnit when no instance could be selected; then only the retry
        // decision runs.
        if (meta != null) {
            bundle.putInt("show_requestOrder", showRequestOrder);
            // Reads loadedNetworkMetas twice; zero is reported when the unit has no loaded
            // instances.
            bundle.putInt("show_totalInstanceCount", loadedNetworkMetas.get(unitId) != null ? loadedNetworkMetas.get(unitId).size() : 0);
            bundle.putBoolean("isBidding", meta.isBidding());

            // Bidding details are added only when bidding info exists. bid_network_revenue is cast
            // to Double, and every other value is stored as a string.
            if (meta.isBidding() && meta.getBiddingInfo() != null) {
                String floorPrice = meta.getServerParameters().get("priceFloor");
                if (floorPrice != null)
                    bundle.putDouble("priceFloor", Double.parseDouble(floorPrice));

                for (Map.Entry<String, Object> entry : meta.getBiddingInfo().entrySet()) {
                    if (entry.getKey().equals("bid_network_revenue")) {
                        bundle.putDouble(entry.getKey(), (Double) entry.getValue());
                    } else {
                        bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
        }

        ArrayList<RewardedInterstitialUnitInfo.NetworkMeta> networkMetas = loadedNetworkMetas.get(unitId);
        if (networkMetas != null && networkMetas.size() > showRequestOrder) {
            showUnit(unitId);
        } else {
            // No instance left, so the show flag is released before the failure is reported.
            isShowing = false;
            onShowFailed(unitId, error, fillMetaBundle(bundle, meta));
        }
    }

    /**
     * Marks the unit as shown and viewed and flags it for reload. It then logs riView with how
     * long the unit took from its info request to opening.
     */
    @Override
    public void onAdOpened(String unitId, RewardedInterstitialUnitInfo.NetworkMeta meta) {
        final IMediationAdapter adapter = adapters.get(meta.getNetworkName());
        if (adapter != null) {
            Logger2.debug("onAdOpened: " + unitId + ", " + adapter.getName());

        }
        Bundle bundle = fillMetaBundle(new Bundle(), meta);
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        if (unitInfo != null) {
            // Setting shownUnitInfo here keeps onShowFailed from reloading the unit while its ad
            // is on screen.
            shownUnitInfo = unitInfo;
            // requireReload is carried into the next unit info response and turns off the latency
            // timer and the admob late-load ignore for this unit.
            unitInfo.setRequireReload(true);
            unitInfo.setViewed(true);
            unitInfos.put(unitId, unitInfo);
            final long loadTime = System.currentTimeMillis() - unitInfo.getElapsedTime();
            bundle.putLong("loadTime", loadTime);
        }

        bundle.putInt("load_requestOrder", meta.getLoadOrder());
        bundle.putInt("load_totalInstanceCount", totalInstanceCount);
        bundle.putInt("show_requestOrder", showRequestOrder);
        bundle.putInt("show_totalInstanceCount", loadedNetworkMetas.get(unitId) != null ? loadedNetworkMetas.get(unitId).size() : 0);
        ReportLogQueue.getInstance().logEvent("riView", bundle);
        handler.post(() -> {
            if (adListener != null) {
                adListener.onRewardedInterstitialAdOpened(unitId);
            }
        });
    }

    /**
     * Handles one instance failing to load. The failure is logged first, then the load moves on to
     * the next instance unless the report belongs to an older load of the unit.
     */
    @Override
    public void onFailedToLoad(RewardedInterstitialUnitInfo.NetworkMeta meta, AdiscopeError adiscopeError, Bundle bundle) {
        // Without an adiscopeTraceId nothing is logged and the queues are not advanced.
        if (meta.getAdiscopeTraceId() == null) {
            Logger2.warn("onFailedToLoad: adiscopeTraceId is empty");
            return;
        }

        Bundle normalBundle = fillMetaBundle(bundle, meta);
        normalBundle.putInt("load_requestOrder", meta.getLoadOrder());
        normalBundle.putInt("load_totalInstanceCount", totalInstanceCount);
        normalBundle.putLong("networkTime", meta.getElapsedTime());

        if (meta.isBidding()) {
            if (meta.getBiddingInfo() != null) {
                for (Map.Entry<String, Object> entry : meta.getBiddingInfo().entrySet()) {
                    if (entry.getKey().equals("bid_network_revenue")) {
                        normalBundle.putDouble(entry.getKey(), (Double) entry.getValue());
                    } else {
                        normalBundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            if (meta.getServerParameters() != null) {
                String floorPrice = meta.getServerParameters().get("priceFloor");
                if (floorPrice != null)
                    normalBundle.putDouble("priceFloor", Double.parseDouble(floorPrice));
            }
        }
        ReportLogQueue.getInstance().logEvent("riNetworkLoad", normalBundle);

        // A different xb3TraceId means the report comes from an earlier load of this unit, so it
        // is logged but does not advance the current load.
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(meta.getUnitId());
        if (unitInfo != null && !meta.getXb3TraceId().equals(unitInfo.getXb3TraceId())) {
            return;
        }
        // Marks the unit expired. show uses this to choose its failure message, and the timeout
        // runnables return early while it is set.
        setUnitExpired(meta.getUnitId(), true);

        // The adapter reports its outcome in the bundle's "result"; a timeout also flags the
        // instance so later event bundles carry isTimeOut.
        int result = normalBundle.getInt("result");
        if (result == AdiscopeNetworkResult.RESULT_TIME_OUT) {
            meta.setTimeout(true);
        }
        // A failed instance, bidding or waterfall, advances the queues. The unit fails with
        // NO_MORE_ITEM once no instance remains.
        loadNextNetwork(meta.getUnitId());
    }


    /**
     * Treats an adapter that failed to initialize like a failed instance: it logs
     * riNetworkInitialized with RESULT_COMMON_FAIL, marks the unit expired and tries the next
     * instance.
     */
    @Override
    public void onInitializationFailed(IMediationRewardedInterstitialAdAdapter adapter, AdiscopeError adiscopeError, RewardedInterstitialUnitInfo.NetworkMeta meta) {
        Bundle bundle = fillMetaBundle(new Bundle(), meta);

        bundle.putLong("initializedTime", meta.getElapsedTime());
        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
        setUnitExpired(meta.getUnitId(), true);
        bundle.putInt("load_totalInstanceCount", totalInstanceCount);
        bundle.putInt("load_requestOrder", meta.getLoadOrder());
        ReportLogQueue.getInstance().logEvent("riNetworkInitialized", bundle);

        loadNextNetwork(meta.getUnitId());
    }

    /**
     * The second half of loadNetwork for adapters that initialize asynchronously. After logging,
     * it continues to the actual ad load.
     */
    @Override
    public void onInitializationSucceeded(IMediationRewardedInterstitialAdAdapter adapter, RewardedInterstitialUnitInfo.NetworkMeta meta) {

        Bundle bundle = fillMetaBundle(new Bundle(), meta);

        bundle.putLong("initializedTime", meta.getElapsedTime());
        bundle.putInt("result", AdiscopeNetworkResult.RESULT_SUCCESS);
        bundle.putInt("load_totalInstanceCount", totalInstanceCount);
        bundle.putInt("load_requestOrder", meta.getLoadOrder());
        ReportLogQueue.getInstance().logEvent("riNetworkInitialized", bundle);

        loadWithAdapter(meta.getUnitId(), meta, adapter);
    }

    /**
     * Records a loaded instance and decides whether the unit is done. A bidding win, or a
     * waterfall win with no bidding left, completes the unit. A waterfall win with bidding still
     * queued drops the remaining waterfall and tries the bidding head against the new floor.
     */
    @Override
    public void onLoaded(RewardedInterstitialUnitInfo.NetworkMeta meta) {
        // A late admob load that arrives after the unit's load timeout and latency expiry is
        // dropped only when another unit is now loading. For the same unit it is still recorded.
        if (shouldIgnoreLoaded(meta)) {
            if (!loadingUnitInfo.getAdUnitId().equals(meta.getUnitId())) {
                isLoading = false;
                return;
            }
        }

        // Instances accumulate per unit, so a waterfall win followed by a bidding win leaves two
        // entries for selectNetworkMeta to order.
        ArrayList<RewardedInterstitialUnitInfo.NetworkMeta> metas = loadedNetworkMetas.get(meta.getUnitId());
        if (metas == null) {
            metas = new ArrayList<>();
        }
        // A successful instance clears the expired flag set by earlier failures of the same unit.
        setUnitExpired(meta.getUnitId(), false);
        metas.add(meta);
        loadedNetworkMetas.put(meta.getUnitId(), metas);

        // Passing null makes fillMetaBundle create a fresh bundle.
        Bundle bundle = fillMetaBundle(null, meta);
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(meta.getUnitId());
        if (unitInfo != null) {
            final long loadTime = System.currentTimeMillis() - unitInfo.getElapsedTime();
            bundle.putLong("loadTime", loadTime);
            if (unitInfo.isLoadTimeout()) {
                bundle.putBoolean("isTimeOut", true);
            }
        }
        bundle.putLong("networkTime", meta.getElapsedTime());
        bundle.putInt("load_requestOrder", meta.getLoadOrder());
        bundle.putInt("load_totalInstanceCount", totalInstanceCount);
        if (meta.isBidding()) {
            String floorPrice = meta.getServerParameters().get("priceFloor");
            if (floorPrice != null)
                bundle.putDouble("priceFloor", Double.parseDouble(floorPrice));

            if (meta.getBiddingInfo() != null) {
                for (Map.Entry<String, Object> entry : meta.getBiddingInfo().entrySet()) {
                    if (entry.getKey().equals("bid_network_revenue")) {
                        bundle.putDouble(entry.getKey(), (Double) entry.getValue());
                    } else {
                        bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
        }

        // Both queues are cleared so that no late timeout or callback continues this unit's
        // instance search.
        if (meta.isBidding()) {
            // load success
            waterfallQueue.clear();
            biddingQueue.clear();
            onLoadSucceeded(meta.getUnitId(), bundle);
        } else {
            // A waterfall instance loaded but bidding instances remain, so the bidding head gets
            // the next load order and is tried with the loaded eCPM as its floor.
            if (!biddingQueue.isEmpty()) {
                waterfallQueue.clear();
                RewardedInterstitialUnitInfo.NetworkMeta networkMeta = biddingQueue.peek();
                if (networkMeta != null) {
                    networkMeta.setUnitId(networkMeta.getUnitId());
                    // For example, a waterfall instance with load order 4 gives the bidding head
                    // load order 5.
                    networkMeta.setLoadOrder(meta.getLoadOrder() + 1);
                    loadNextNetwork(meta.getUnitId());
                }
            } else {
                waterfallQueue.clear();
                biddingQueue.clear();
                onLoadSucceeded(meta.getUnitId(), bundle);
            }
        }
    }

    /**
     * Reward comes from the unit info, not from the adapter's item. It is logged, sent to the app,
     * optionally confirmed to the server for client-side rewards, and always followed by a view
     * stat post.
     */
    @Override
    public void onRewarded(String unitId, RewardedInterstitialUnitInfo.NetworkMeta meta, RewardItem item) {
        // For a unit with no stored info the reward is an empty type with amount 0.
        RewardItem rewardItem = createRewardItem(unitId);
        Bundle bundle = fillMetaBundle(new Bundle(), meta);

        bundle.putInt("load_requestOrder", meta.getLoadOrder());
        bundle.putInt("load_totalInstanceCount", totalInstanceCount);
        bundle.putInt("show_requestOrder", showRequestOrder);
        bundle.putInt("show_totalInstanceCount", loadedNetworkMetas.get(unitId) != null ? loadedNetworkMetas.get(unitId).size() : 0);
        bundle.putString("rewardUnit", rewardItem.getType());
        bundle.putLong("rewardAmount", rewardItem.getAmount());

        if (meta.isBidding() && meta.getBiddingInfo() != null) {
            String floorPrice = meta.getServerParameters().get("priceFloor");
            if (floorPrice != null)
                bundle.putDouble("priceFloor", Double.parseDouble(floorPrice));

            for (Map.Entry<String, Object> entry : meta.getBiddingInfo().entrySet()) {
                if (entry.getKey().equals("bid_network_revenue")) {
                    bundle.putDouble(entry.getKey(), (Double) entry.getValue());
                } else {
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        ReportLogQueue.getInstance().logEvent("riRewarded", bundle);

        handler.post(() -> {
            if (adListener != null) {
                adListener.onRewardedInterstitialAdRewarded(unitId, rewardItem);
            }
        });

        // A client reward needs the unit token, so it is skipped when no unit info is stored.
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        if (meta.isClientReward()) {
            if (unitInfo != null) {
                sendClientSideReward(unitId, meta.getNetworkName(), unitInfo.getToken(), meta.getAdiscopeTraceId(), meta.getInstanceName());
            }
        }
        sendStatsView(unitId, meta);
    }

    /**
     * Loads every unit listed in the media settings. It runs on the main handler once
     * CoreController reports it is initialized.
     */
    @Override
    public void preloadAll() {
        try {
            handler.post(() -> CoreController.getInstance().runWhenInitialized(this::startPreload));
        } catch (Throwable throwable) {
            // Only failures in posting are caught here; errors inside startPreload are reported by
            // its own paths.
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ADISCOPE_LOAD_EXCEPTION + throwable.getLocalizedMessage());
            onLoadError(null, AdiscopeError.INTERNAL_ERROR, bundle);
        }
    }

    /**
     * Same as preloadAll but for the given unit ids, which are queued in order without checking
     * them against the media settings.
     */
    @Override
    public void preloadUnit(String[] rewardedIFds) {
        try {
            handler.post(() -> CoreController.getInstance().runWhenInitialized(() -> loadUnits(rewardedIFds)));
        } catch (Throwable throwable) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ADISCOPE_LOAD_EXCEPTION + throwable.getLocalizedMessage());
            onLoadError(null, AdiscopeError.INTERNAL_ERROR, bundle);
        }
    }

    /**
     * Passing null installs the do-nothing listener instead of clearing it.
     */
    @Override
    public void setRewardedInterstitialAdListener(final RewardedInterstitialAdShowListener listener) {
        synchronized (lock) {
            if (listener == null) {
                adListener = defaultListener;
            } else {
                adListener = listener;
            }
        }
    }

    /**
     * Validates that the unit can be shown, then runs the show on the main handler starting from
     * the first loaded instance. Each rejection goes through onShowFailed, which also drops the
     * unit's loaded instances and may start a reload.
     */
    @Override
    public void show(String unitId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("unitId", unitId);
            bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());

            if (isShowing) {
                Logger2.warn("cannot show. because rewarded interstitial is showing now");
                bundle.putString("desc", "cannot show. because rewarded interstitial is showing now");
                onShowFailed(unitId, AdiscopeError.MEDIATION_ERROR, bundle);
                return;
            }
            // A unit still being fetched or tried cannot be shown even if it has instances from
            // before.
            if (isLoadingUnit(unitId)) {
                Logger2.warn("cannot show. because rewarded interstitial is loading now");
                bundle.putString("desc", "cannot show. because rewarded interstitial is loading now");
                onShowFailed(unitId, AdiscopeError.MEDIATION_ERROR, bundle);
                return;
            }
            // Not loaded: an expired unit and a queued unit that was never viewed both report
            // MEDIATION_ERROR, and any other case reports SHOW_CALLED_BEFORE_LOAD.
            if (!isLoaded(unitId)) {
                final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
                // An expired flag means the last instance attempt for this unit failed or timed
                // out.
                if (unitInfo != null && unitInfo.isExpired()) {
                    bundle.putInt("errorCode", AdiscopeError.MEDIATION_ERROR.getCode());
                    bundle.putString("desc", "cannot show. expired unit");
                } else if (unitInfo != null && !unitInfo.isViewed() && loadQueue.contains(unitId)) {
                    // The queued, never-viewed case adds no description here, so onShowFailed's
                    // event carries none.
                    bundle.putString("xb3TraceId", unitInfo.getXb3TraceId());
                    bundle.putInt("errorCode", AdiscopeError.MEDIATION_ERROR.getCode());
                } else {
                    bundle.putString("desc", "cannot show. because rewarded interstitial is not loaded");
                    onShowFailed(unitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, bundle);
                    return;
                }
                // Show counters are added only for the two MEDIATION_ERROR cases that fall through
                // from above.
                bundle.putInt("show_requestOrder", showRequestOrder);
                bundle.putInt("show_totalInstanceCount", loadedNetworkMetas.get(unitId) != null ? loadedNetworkMetas.get(unitId).size() : 0);
                onShowFailed(unitId, AdiscopeError.MEDIATION_ERROR, bundle);
                return;
            }
            // Set before posting so that a second show call made before the post runs is rejected.
            isShowing = true;

            handler.post(() -> {
                try {
                    // Each new show starts from index 0 of the sorted loaded instances.
                    showRequestOrder = 0;
                    showUnit(unitId);
                } catch (Throwable t) {
                    isShowing = false;
                    Bundle failBundle = new Bundle();
                    failBundle.putString("desc", AdiscopeDescription.ADISCOPE_SHOW_EXCEPTION + t.getLocalizedMessage());
                    onShowFailed(unitId, AdiscopeError.MEDIATION_ERROR, failBundle);
                }
            });
        } catch (Throwable t) {
            Bundle throwableBundle = new Bundle();
            throwableBundle.putString("desc", AdiscopeDescription.ADISCOPE_SHOW_EXCEPTION + t.getLocalizedMessage());
            onShowFailed(unitId, AdiscopeError.MEDIATION_ERROR, throwableBundle);
        }
    }

    /**
     * Creates a new callback for each latency timer. When the timer ends it resumes loading the
     * unit at the head of loadQueue.
     */
    private void initLatencyCallback() {
        this.latencyCallback = new LatencyCallback() {

            // Clears all latency flags first so that the loadUnit below is not deferred again.
            public void onLatencyExpired() {
                latencyExpired = true;
                latencyTimerRunning = false;
                isAdmobLatency = false;

                if (!loadQueue.isEmpty()) {
                    final String unitId = loadQueue.peek();

                    // A unit with no stored info, or one whose info fetch was deferred by
                    // loadUnit, refetches its info; otherwise its remaining instances continue.
                    final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
                    if (unitInfo == null) {
                        loadUnit(unitId);
                    } else {
                        if (unitId != null) {
                            if (unitInfo.isRequireGetUnitInfo()) {
                                loadUnit(unitId);
                            } else {
                                loadNextNetwork(unitId);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Loaded means the unit has an entry in loadedNetworkMetas, even one that selectNetworkMeta
     * later finds empty.
     */
    private boolean isLoaded(String unitId) {
        return loadedNetworkMetas.containsKey(unitId);
    }

    /**
     * Picks the next instance to try for unitId and starts it with a timeout. With nothing left
     * the unit fails with NO_MORE_ITEM.
     */
    private void loadNextNetwork(final String unitId) {

        // Removes the unit from loadQueue when its first instance starts. After that the queue
        // head is the next unit, which onLoadSucceeded and onLoadError rely on.
        final String adUnitId = loadQueue.peek();
        if (adUnitId != null && adUnitId.equals(unitId)) {
            loadQueue.poll();
        }

        RewardedInterstitialUnitInfo.NetworkMeta networkMeta = null;
        if (!waterfallQueue.isEmpty()) {
            networkMeta = waterfallQueue.peek();
        } else if (!biddingQueue.isEmpty()) {
            networkMeta = biddingQueue.peek();
            if (networkMeta != null) {
                // The floor is written into the meta's server parameters; if that map is null or
                // cannot be changed, the instance is tried without the floor.
                try {
                    Map<String, String> parameters = networkMeta.getServerParameters();
                    parameters.put("priceFloor", Double.toString(lastEcpm));
                } catch (Exception e) {
                    // do nothing
                }
                // Marks the meta as bidding so that loadNetwork polls the bidding queue rather
                // than the waterfall queue.
                networkMeta.setBidding(true);
            }
        }

        if (networkMeta == null) {
            isLoading = false;
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.NO_MORE_ITEM);
            AdiscopeError adiscopeError = AdiscopeError.MEDIATION_ERROR;
            // With unit info present the error carries the unit's xb3TraceId.
            final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
            if (unitInfo != null) {
                adiscopeError = new AdiscopeError.Builder().xb3TraceId(unitInfo.getXb3TraceId()).build(AdiscopeError.MEDIATION_ERROR);
            }
            onLoadError(unitId, adiscopeError, bundle);
            return;
        }

        RewardedInterstitialMediaInfo.NetworkMeta networkConfig = networkConfigs.get(networkMeta.getNetworkName());

        // Default per-instance timeout is 10000 ms, replaced by the network's configured timeout,
        // which is used directly in milliseconds.
        long timeOutMill = 10 * 1000;
        if (networkConfig != null) {
            timeOutMill = networkConfig.getNetworkTimeout();
        }

        networkTimeoutRunnable = createNetworkTimeoutRunnable(networkMeta);
        handler.postDelayed(networkTimeoutRunnable, timeOutMill);
        // Instance start time. Adapters and timeouts report networkTime from it.
        networkMeta.setElapsedTime(System.currentTimeMillis());
        loadNetwork(unitId, networkMeta);
    }

    /**
     * With no media info and no batch running, the full preload path runs, including the media
     * info fetch. Otherwise the unit is queued if it is not already queued and media info is still
     * being fetched or lists it. Loading starts only if media info is present and nothing is
     * loading. Exceptions are swallowed.
     */
    private void reloadUnit(final String unitId) {
        // Swallows every exception, so a reload problem never reaches the close or show-failure
        // path that called it.
        try {
            if (!isRequesting && mediaInfo == null) {
                preloadUnit(new String[]{unitId});
                return;
            }
            if (!loadQueue.contains(unitId)) {
                final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
                if (unitInfo != null) {
                    unitInfos.put(unitId, unitInfo);
                }
                if (mediaInfo == null || mediaInfo.getUnitInfo().containsKey(unitId))
                    loadQueue.offer(unitId);
            }
            if (isLoading || mediaInfo == null) {
                return;
            }
            if (!loadQueue.isEmpty()) {
                loadUnit(loadQueue.peek());
            }
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * True only between onAdOpened and onAdClosed for that unit.
     */
    private boolean isShownUnit(String adUnitId) {
        return shownUnitInfo != null && shownUnitInfo.getAdUnitId().equals(adUnitId);
    }

    /**
     * Calls onDestroy on every cached adapter and stops any latency timer. The adapters stay in
     * the map and are reused afterwards.
     */
    private void destroyAdapters() {
        final Collection<IMediationRewardedInterstitialAdAdapter> adapterCollection = adapters.values();
        for (IMediationRewardedInterstitialAdAdapter adapter : adapterCollection) {
            adapter.onDestroy();
        }
        if (latencyTimer != null) {
            latencyTimer.cancel();
            latencyTimer = null;
        }
    }

    public void release() {
        // Do nothing
    }

    /**
     * Returns null until CoreController is initialized; after that it returns CoreController's
     * rewarded interstitial object cast to this class and keeps it.
     */
    public static RewardedInterstitialAdManager getInstance() {
        if (!CoreController.getInstance().isInitialized())
            return null;

        if (sInstance == null)
            sInstance = (RewardedInterstitialAdManager) CoreController.getInstance().getRewardedInterstitialAd(CoreController.getInstance().getActivity());

        return sInstance;
    }

    /**
     * Queues every unit id the media settings list, in the map's key order, and starts loading the
     * first one.
     */
    private void loadAllUnits() {
        fetchMediaInfo(new Callback() {
            @Override
            public void onResponse(Executor executor, Response response) {
                // Runs only after fetchMediaInfo has stored mediaInfo, so it is not null here.
                loadQueue.addAll(mediaInfo.getUnitInfo().keySet());
                loadUnit(loadQueue.peek());
            }

            @Override
            public void onFailure(Executor executor, Throwable throwable) {
                // Unlike loadUnits, any fetch failure here is reported as NETWORK_ERROR.
                isRequesting = false;
                Bundle bundle = new Bundle();
                bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE + throwable.getLocalizedMessage());
                onLoadError(null, AdiscopeError.NETWORK_ERROR, bundle);
            }
        });
    }

    /**
     * Before any unit info has arrived, the loading unit is the head of loadQueue. Afterwards
     * loadingUnitInfo decides, and since loadingUnitInfo is only ever assigned, once it is set the
     * first check never applies again.
     */
    private boolean isLoadingUnit(String unitId) {
        final String loadingItem = loadQueue.peek();
        if (isLoading && loadingUnitInfo == null && loadingItem != null && loadingItem.equals(unitId)) {
            return true;
        }
        if (isLoading && loadingUnitInfo != null && loadingUnitInfo.getAdUnitId().equals(unitId)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the per-unit load timeout. It fails the unit with TIME_OUT if the unit is still
     * loading and not expired when the timeout runs.
     */
    private Runnable createLoadTimeoutRunnable(final String unitId) {
        return new Runnable() {
            public void run() {
                final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
                // An expired unit has already failed an instance, so the timeout does nothing.
                if (unitInfo != null && unitInfo.isExpired()) {
                    return;
                }
                // The loadTimeout flag makes later event bundles for this unit report isTimeOut,
                // and shouldIgnoreLoaded reads it.
                if (isLoadingUnit(unitId) && unitInfo != null) {
                    unitInfo.setLoadTimeout(true);
                    unitInfos.put(unitId, unitInfo);

                    if (loadQueue.peek() != null) {
                        final String loadingItem = loadQueue.peek();
                        if (loadingItem != null && loadingItem.equals(unitId)) {
                            loadQueue.poll();
                        }
                    }
                    Bundle bundle = new Bundle();
                    // The description uses the media setting's timeout in seconds.
                    bundle.putString("desc", AdiscopeDescription.getTimeOutDescription(mediaInfo.getRiLoadTimeoutSecond()));
                    AdiscopeError adiscopeError = new AdiscopeError.Builder().xb3TraceId(unitInfo.getXb3TraceId()).build(AdiscopeError.TIME_OUT);
                    onLoadError(unitId, adiscopeError, bundle);
                }
            }
        };
    }

    /**
     * Runs after handleUnitInfoResponse has validated the unit. It starts the unit's load timeout,
     * stamps every instance with the unit id and trace id, and fills both instance queues before
     * trying the first one.
     */
    private Callback createUnitInfoCallback(final String adUnitId) {
        return new Callback() {
            @Override
            public void onResponse(Executor executor, Response response) {
                // Removing the earlier timeout keeps one unit's timer from failing the next unit.
                handler.removeCallbacks(loadTimeoutRunnable);
                loadTimeoutRunnable = createLoadTimeoutRunnable(adUnitId);
                // The setting is in seconds; for example, 15 gives a 15000 ms timeout.
                handler.postDelayed(loadTimeoutRunnable, mediaInfo.getRiLoadTimeoutSecond() * 1000L);

                // For example, 3 waterfall and 1 bidding instances give 4, and every instance
                // starts with load order 4.
                totalInstanceCount = loadingUnitInfo.getWaterfallInstances().size()
                        + loadingUnitInfo.getBiddingInstances().size();

                if (!loadingUnitInfo.getBiddingInstances().isEmpty()) {
                    for (RewardedInterstitialUnitInfo.NetworkMeta meta : loadingUnitInfo.getBiddingInstances()) {
                        meta.setLoadOrder(totalInstanceCount);
                        meta.setUnitId(adUnitId);
                        meta.setXb3TraceId(loadingUnitInfo.getXb3TraceId());
                    }
                    hasBidding = true;
                }

                if (!loadingUnitInfo.getWaterfallInstances().isEmpty()) {
                    for (RewardedInterstitialUnitInfo.NetworkMeta meta : loadingUnitInfo.getWaterfallInstances()) {
                        meta.setLoadOrder(totalInstanceCount);
                        meta.setUnitId(adUnitId);
                        meta.setXb3TraceId(loadingUnitInfo.getXb3TraceId());
                    }
                }
                // Instances are queued in the order the server listed them.
                waterfallQueue.addAll(loadingUnitInfo.getWaterfallInstances());
                biddingQueue.addAll(loadingUnitInfo.getBiddingInstances());
                loadNextNetwork(adUnitId);
            }

            @Override
            public void onFailure(Executor executor, Throwable throwable) {}
        };
    }

    /**
     * Ends a unit that has no instances. It logs riNoFill and moves on to the next queued unit.
     */
    private void onUnitNoFill(String unitId, AdiscopeError adiscopeError) {
        isLoading = false;
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        // loadTime is 0 when no unit info is stored.
        final long loadTime = unitInfo != null ? System.currentTimeMillis() - unitInfo.getElapsedTime() : 0;
        Bundle bundle = new Bundle();
        bundle.putLong("loadTime", loadTime);
        bundle.putString("unitId", unitId);
        bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
        bundle.putInt("errorCode", adiscopeError.getCode());
        bundle.putString("desc", adiscopeError.getDescription());
        ReportLogQueue.getInstance().logEvent("riNoFill", bundle);

        // Removes the head without checking it, since the unit was loaded from the head of the
        // queue.
        loadQueue.poll();
        if (loadQueue.isEmpty()) {
            isRequesting = false;
        } else {
            loadUnit(loadQueue.peek());
        }
    }

    /**
     * Starts one unit: it either defers while an admob latency timer runs, finishes at once if
     * instances are already loaded, or requests the unit info.
     */
    private void loadUnit(final String unitId) {
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        // The deferred unit stays in loadQueue and is resumed by the latency callback.
        if (!latencyExpired && latencyTimerRunning && isAdmobLatency) {
            Logger2.debug("admob latency timer is running... : " + unitId);
            if (unitInfo != null) {
                unitInfo.setRequireGetUnitInfo(true);
                unitInfos.put(unitId, unitInfo);
            }
            return;
        }

        // Both flags are set before the loaded check, and the shortcut path clears isLoading again
        // in onLoadSucceeded.
        isRequesting = true;
        isLoading = true;
        if (isLoaded(unitId)) {
            Logger2.debug("rewarded interstitial item is already loaded : " + unitId);

            Bundle bundle = new Bundle();
            bundle.putString("desc", "rewarded interstitial item is already loaded : " + unitId);
            // Unlike the normal path, no instance ever starts here, so the unit is removed from
            // the queue at this point.
            loadQueue.poll();
            onLoadSucceeded(unitId, bundle);
            return;
        }

        // Later copied into the unit info to measure load time.
        requestStartTime = System.currentTimeMillis();

        String encodedUserId = CoreController.getInstance().getEncodedFullUserId(unitId);

        // The request carries the unit id, a fixed "NETWORK-V1" value, proxy mode, the encoded
        // user id and the rewarded check parameter from CoreController.
        Executor<RewardedInterstitialUnitInfo> callback = AdiscopeSession.getAdiscopeServiceInstance().
                getRewardedInterstitialUnitInfo(unitId, "NETWORK-V1", CoreController.getInstance().getProxyMode(), encodedUserId, CoreController.getInstance().getRewardedCheckParam());

        final Callback unitInfoCallback = createUnitInfoCallback(unitId);

        // Unit info callback is prepared before the request so the response handler can hand valid
        // unit info straight to it.
        AdiscopeSession.getInstance().request(callback, new Callback<RewardedInterstitialUnitInfo>() {
            @Override
            public void onResponse(Executor<RewardedInterstitialUnitInfo> executor, Response<RewardedInterstitialUnitInfo> response) {
                handleUnitInfoResponse(unitId, unitInfoCallback, executor, response);
            }

            @Override
            public void onFailure(Executor<RewardedInterstitialUnitInfo> executor, Throwable throwable) {
                Logger2.debug("Fail to query RI Info");
                failLoad(unitId, AdiscopeError.INTERNAL_ERROR, AdiscopeDescription.UNIT_INFO_FAILURE + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Queues the given unit ids and starts the first. It is refused while another batch is
     * running.
     */
    private void loadUnits(final String[] rewardedIFds) {
        // A refusal is logged as riNonLoadFail because SHOW_CALLED_BEFORE_LOAD is used as the
        // error code.
        if (isRequesting) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ALREADY_LOADING);
            onLoadError(null, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, bundle);
            return;
        }

        isRequesting = true;
        fetchMediaInfo(new Callback() {
            @Override
            public void onResponse(Executor executor, Response response) {
                // Ids are appended after any already queued; duplicates are not removed.
                loadQueue.addAll(Arrays.asList(rewardedIFds));
                loadUnit(loadQueue.peek());
            }

            @Override
            public void onFailure(Executor executor, Throwable throwable) {
                isRequesting = false;
                Bundle bundle = new Bundle();
                bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE + throwable.getLocalizedMessage());
                // NetworkErrorChecker decides whether the failure counts as NETWORK_ERROR or
                // INTERNAL_ERROR.
                if (NetworkErrorChecker.NetworkErrorMatcher.matches(throwable)) {
                    onLoadError(null, AdiscopeError.NETWORK_ERROR, bundle);
                } else {
                    onLoadError(null, AdiscopeError.INTERNAL_ERROR, bundle);
                }
            }
        });
    }

    /**
     * Full preload entry point. It marks the batch as running before fetching media settings so
     * that concurrent preload calls are refused.
     */
    private void startPreload() {
        if (isRequesting) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ALREADY_LOADING);
            onLoadError(null, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, bundle);
            return;
        }

        isRequesting = true;
        loadAllUnits();
    }

    /**
     * Logs riDismiss and tells the app the intro screen was skipped; no ad is shown.
     */
    private void onUnitSkipped(String unitId, RewardedInterstitialUnitInfo unitInfo) {
        ReportLogQueue.getInstance().logEvent("riDismiss", createBaseBundle(unitId, unitInfo));

        handler.post(() -> {
            if (adListener != null) {
                adListener.onRewardedInterstitialAdSkipped(unitId);
            }
        });
    }

    /**
     * Calls back with onResponse only after mediaInfo is stored. The server failure cases report
     * their own errors and release isRequesting without calling the callback.
     */
    private void fetchMediaInfo(final Callback callback) {
        // Once fetched, the settings are reused and the callback runs synchronously with null
        // arguments, which both callers ignore.
        if (mediaInfo == null) {
            Executor<RewardedInterstitialMediaInfo> mediaInfoExecutor = AdiscopeSession.getAdiscopeServiceInstance().
                    getRewardedInterstitialMediaInfo();

            AdiscopeSession.getInstance().request(mediaInfoExecutor, new Callback<RewardedInterstitialMediaInfo>() {
                @Override
                public void onResponse(Executor<RewardedInterstitialMediaInfo> executor, Response<RewardedInterstitialMediaInfo> response) {
                    Bundle bundle = new Bundle();
                    // 401 is checked before the general success test so that it is reported as a
                    // client error.
                    if (response.code() == 401) {
                        isRequesting = false;
                        Logger2.debug("Initialize failed.");
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_CLIENT_ERROR);
                        onLoadError(null, AdiscopeError.INTERNAL_ERROR, bundle);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        isRequesting = false;
                        Logger2.debug("Server response failed.");
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_SERVER_ERROR);
                        onLoadError(null, AdiscopeError.INTERNAL_ERROR, bundle);
                        return;
                    }
                    if (response.body() == null) {
                        isRequesting = false;
                        Logger2.debug("Response body is empty");
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_BODY_EMPTY);
                        onLoadError(null, AdiscopeError.INTERNAL_ERROR, bundle);
                        return;
                    }

                    // Settings that arrive but are not live are reported as SERVER_SETTING_ERROR
                    // and are not stored, so the next call fetches again.
                    if (!response.body().isLive()) {
                        isRequesting = false;
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE);
                        onLoadError(null, AdiscopeError.SERVER_SETTING_ERROR, bundle);
                        return;
                    }

                    // Stored before the callback so that the callback can read mediaInfo.
                    mediaInfo = response.body();
                    networkConfigs = mediaInfo.getNetworks();
                    callback.onResponse(null, null);
                }

                @Override
                public void onFailure(Executor<RewardedInterstitialMediaInfo> executor, Throwable throwable) {
                    callback.onFailure(executor, throwable);
                }
            });
        } else {
            callback.onResponse(null, null);
        }
    }

    /**
     * Reports a failed show. The unit's loaded instances are dropped, so the ad cannot be retried
     * without a reload. The unit is reloaded unless it is on screen or already loading.
     */
    private void onShowFailed(String unitId, AdiscopeError adiscopeError, Bundle bundle) {
        loadedNetworkMetas.remove(unitId);
        ReportLogQueue.getInstance().logEvent("riShowFail", bundle);
        handler.post(() -> {
            if (adListener != null) {
                adListener.onRewardedInterstitialAdFailedToShow(unitId, adiscopeError);
            }
        });

        // A failure for the unit currently on screen leaves it to onAdClosed to reload.
        if (isShownUnit(unitId)) {
            return;
        }

        // While the unit loads, only the show flag is released; otherwise reloadUnit queues the
        // unit again.
        if (isLoadingUnit(unitId)) {
            isShowing = false;
        } else {
            reloadUnit(unitId);
        }
    }

    /**
     * True for an admob instance of a unit that hit its load timeout after latency expired, unless
     * the unit was marked for reload by a view.
     */
    private boolean shouldIgnoreLoaded(RewardedInterstitialUnitInfo.NetworkMeta networkMeta) {
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(networkMeta.getUnitId());
        return unitInfo != null && !unitInfo.isRequireReload() && unitInfo.isLoadTimeout() &&
                latencyExpired && networkMeta.getNetworkName().equals("admob");
    }

    /**
     * Captures the unit's reward type and amount at call time; a unit without stored info yields
     * "" and 0.
     */
    private RewardItem createRewardItem(String adUnitId) {
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(adUnitId);
        final String unit = unitInfo != null ? unitInfo.getRewardUnit() : "";
        final long amount = unitInfo != null ? unitInfo.getRewardAmount() : 0;

        return new RewardItem() {
            @Override
            public String getType() {
                return unit;
            }

            @Override
            public long getAmount() {
                return amount;
            }
        };
    }

    /**
     * Tells the server about a client-side reward. If the request fails or returns a non-success
     * code, the details are handed to TransactionQueue.
     */
    private void sendClientSideReward(final String adUnitId, final String networkName, final String token, final String adiscopeTraceId, final String instanceName) {
        Executor<Void> executor = AdiscopeSession.getAdiscopeServiceInstance().
                postRequestRewardedInterstitialReward(adUnitId, networkName, instanceName, token, adiscopeTraceId);

        AdiscopeSession.getInstance().request(executor, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> executor, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger2.debug("Failed to sendClientSideReward. code = " + response.code());
                    trackRewardRequest(adUnitId, networkName, token, adiscopeTraceId, instanceName);
                }
            }

            @Override
            public void onFailure(Executor<Void> executor, Throwable throwable) {
                Logger2.debug("Failed to sendClientSideReward. Throwable = " + throwable);
                trackRewardRequest(adUnitId, networkName, token, adiscopeTraceId, instanceName);
            }
        });
    }

    /**
     * Posts a view stat and ignores the result. Missing values that cause a NullPointerException
     * are logged instead of thrown.
     */
    private void sendStatsView(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta) {
        try {
            String encodedUserId = CoreController.getInstance().getEncodedFullUserId(unitId);
            Executor<Void> executor = AdiscopeSession.getAdiscopeServiceInstance().
                    postRewardedInterstitialStatsView(unitId, networkMeta.getNetworkName(), networkMeta.getInstanceName(), encodedUserId, networkMeta.getAdiscopeTraceId());

            AdiscopeSession.getInstance().request(executor, new Callback<Void>() {
                @Override
                public void onResponse(Executor<Void> executor, Response<Void> response) {

                }

                @Override
                public void onFailure(Executor<Void> executor, Throwable throwable) {

                }
            });
        } catch (NullPointerException e) {
            Logger2.warn("postRewardedInterstitialStatsView params not found exception : " + e);
        }
    }

    /**
     * Builds one instance's timeout. When it fires it logs RESULT_TIME_OUT for that instance and
     * moves to the next, unless the load has ended, the unit is expired or the unit already has a
     * loaded instance.
     */
    private Runnable createNetworkTimeoutRunnable(final RewardedInterstitialUnitInfo.NetworkMeta networkMeta) {
        return new Runnable() {
            public void run() {
                // Either flag being false means the unit or batch has already finished, so the
                // timeout does nothing.
                if (isLoading && isRequesting) {
                    final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(networkMeta.getUnitId());
                    if (unitInfo != null && unitInfo.isExpired()) {
                        return;
                    }
                    if (isLoaded(networkMeta.getUnitId())) { // 현재 유닛의 네트워크가 로드 되었으면 네트워크 타임아웃 안 탐
                        return;
                    }
                    Bundle bundle = fillMetaBundle(new Bundle(), networkMeta);
                    bundle.putLong("networkTime", networkMeta.getElapsedTime());
                    bundle.putInt("load_totalInstanceCount", totalInstanceCount);
                    bundle.putInt("load_requestOrder", networkMeta.getLoadOrder());
                    bundle.putInt("result", AdiscopeNetworkResult.RESULT_TIME_OUT);
                    bundle.putString("desc", AdiscopeDescription.NETWORK_TIME_OUT);
                    bundle.putInt("errorCode", AdiscopeError.MEDIATION_ERROR.getCode());
                    // The adapter may still report this instance later; its result would then be
                    // handled by onLoaded or onFailedToLoad.
                    onNetworkLoadResult(networkMeta, bundle);
                }
            }
        };
    }

    /**
     * Stores the flag in the unit's info; units without stored info are left unchanged.
     */
    private void setUnitExpired(final String unitId, final boolean expired) {
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        if (unitInfo != null) {
            unitInfo.setExpired(expired);
            unitInfos.put(unitId, unitInfo);
        }
    }

    /**
     * Checks the unit info response in order: 401, other non-success codes, empty body, then the
     * server's active, live and time-limit flags, then instance presence. Only a unit passing all
     * of them reaches the instance loading callback.
     */
    private void handleUnitInfoResponse(String unitId, Callback unitInfoCallback, Executor<RewardedInterstitialUnitInfo> executor, Response<RewardedInterstitialUnitInfo> response) {
        if (response.code() == 401) {
            Logger2.debug("Initialize failed.");
            failLoad(unitId, AdiscopeError.INTERNAL_ERROR, AdiscopeDescription.UNIT_INFO_CLIENT_ERROR);
            return;
        }

        if (!response.isSuccessful()) {
            Logger2.debug("Server response failed.");
            failLoad(unitId, AdiscopeError.INTERNAL_ERROR, AdiscopeDescription.UNIT_INFO_SERVER_ERROR);
            return;
        }

        final RewardedInterstitialUnitInfo unitInfo = response.body();

        if (unitInfo == null) {
            Logger2.debug("Response body is empty");
            failLoad(unitId, AdiscopeError.INTERNAL_ERROR, AdiscopeDescription.UNIT_INFO_CLIENT_ERROR);
            return;
        }
        // A reload mark from an earlier view carries over to the fresh unit info.
        if (unitInfos.containsKey(unitId)) {
            final RewardedInterstitialUnitInfo previousUnitInfo = unitInfos.get(unitId);
            if (previousUnitInfo != null && previousUnitInfo.isRequireReload()) {
                unitInfo.setRequireReload(true);
            }
        }
        // The info is stored before the active, live and limit checks, so those failures still
        // report loadTime and xb3TraceId.
        unitInfo.setElapsedTime(requestStartTime);
        loadingUnitInfo = unitInfo;
        unitInfos.put(unitId, unitInfo);

        if (!unitInfo.isActive()) {
            failLoad(unitId, AdiscopeError.SERVER_SETTING_ERROR, AdiscopeDescription.UNIT_INFO_INACTIVE);
            return;
        }
        if (!unitInfo.isLive()) {
            failLoad(unitId, AdiscopeError.SERVER_SETTING_ERROR, AdiscopeDescription.UNIT_INFO_IS_NOT_LIVE);
            return;
        }
        if (unitInfo.isTimeLimited()) {
            failLoad(unitId, AdiscopeError.TIME_LIMIT, AdiscopeDescription.TIME_LIMIT);
            return;
        }
        // A unit with no instances of either kind fails through the no-fill path, not onLoadError.
        if (unitInfo.getWaterfallInstances().isEmpty() && unitInfo.getBiddingInstances().isEmpty()) {
            onUnitNoFill(unitId, AdiscopeError.NO_FILL);
            return;
        }
        unitInfoCallback.onResponse(executor, response);
    }

    /**
     * Clears isLoading before reporting, since onLoadError itself only manages the queues and
     * isRequesting.
     */
    private void failLoad(String unitId, AdiscopeError error, String description) {
        isLoading = false;
        Bundle bundle = new Bundle();
        bundle.putString("desc", description);
        onLoadError(unitId, error, bundle);
    }

    /**
     * Sends one instance to its adapter. Networks with no config are skipped, and the adapter is
     * loaded if needed, initialized once, and then asked to initialize for rewarded interstitials
     * or to load directly.
     */
    private void loadNetwork(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta) {
        // Removes the meta from the queue it was peeked from, which loadNextNetwork marked through
        // setBidding.
        if (networkMeta.isBidding()) {
            biddingQueue.poll();
        } else {
            waterfallQueue.poll();
        }

        // A network absent from the media settings is skipped without logging anything.
        RewardedInterstitialMediaInfo.NetworkMeta networkConfig = networkConfigs.get(networkMeta.getNetworkName());
        if (networkConfig == null) {
            loadNextNetwork(unitId);
            return;
        }

        IMediationRewardedInterstitialAdAdapter adapter = adapters.get(networkMeta.getNetworkName());
        if (adapter == null) {
            try {
                // AdapterRegistry loads the adapter by network name with this class's class
                // loader; a cast failure means the loaded class is not a rewarded interstitial
                // adapter.
                adapter = (IMediationRewardedInterstitialAdAdapter) AdapterRegistry.loadAdapter(getClass().getClassLoader(), networkMeta.getNetworkName());
            } catch (Throwable throwable) {
                // Removing the network makes later instances of it skip at the config check
                // instead of retrying the adapter load.
                mediaInfo.getNetworks().remove(networkMeta.getNetworkName());
                networkConfigs.remove(networkMeta.getNetworkName());

                if (throwable instanceof ClassCastException)
                    Logger2.error("Adiscope adapter not found : " + networkMeta.getNetworkName() + ", exception : " + throwable.getLocalizedMessage());
                else if (throwable instanceof VersionChecker.VersionException)
                    Logger2.warn("Adiscope adapter version invalid : " + networkMeta.getNetworkName() + ", exception : " + throwable.getLocalizedMessage());
                else
                    Logger2.error("Adiscope adapter load failed : " + networkMeta.getNetworkName() + ", Throwable : " + throwable.getLocalizedMessage());

                Bundle bundle = fillMetaBundle(new Bundle(), networkMeta);
                setUnitExpired(unitId, true);
                bundle.putString("desc", AdiscopeDescription.NETWORK_NOT_FOUND);
                bundle.putInt("result", AdiscopeNetworkResult.RESULT_NOT_FOUND_ADAPTER);
                ReportLogQueue.getInstance().logEvent("riNetworkLoad", bundle);

                loadNextNetwork(unitId);
                return;
            }
        }

        // Server parameters are passed to adapter initialization as strings, together with the
        // proxy mode under child_yn.
        Bundle bundle = new Bundle();
        for (HashMap.Entry<String, String> entry : networkMeta.getServerParameters().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        bundle.putString("child_yn", CoreController.getInstance().getProxyMode());
        // The adapter is cached under its own name only when this call initializes it.
        if (!adapter.isInitializedAdapter()) {
            adapter.initializeAdapter(activity, this, bundle);
            adapters.put(adapter.getName(), adapter);
        }

        // Only waterfall instances update the floor that later bidding instances receive.
        if (!networkMeta.isBidding()) {
            lastEcpm = networkMeta.getEcpm();
        }
        // An adapter still initializing for rewarded interstitials continues through
        // onInitializationSucceeded or onInitializationFailed.
        if (!adapter.isInitializedRewardedInterstitial()) {
            adapter.initializeRewardedInterstitial(networkMeta);
        } else {
            loadWithAdapter(unitId, networkMeta, adapter);
        }
    }

    /**
     * Asks the adapter for an ad on the main thread. For units not marked for reload, it first
     * starts a latency timer that blocks new units from loading until it ends.
     */
    private void loadWithAdapter(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta, IMediationRewardedInterstitialAdAdapter adapter) {
        try {

            final RewardedInterstitialMediaInfo.NetworkMeta networkConfig = networkConfigs.get(networkMeta.getNetworkName());
            // Latency is in seconds; 0 or a missing config means no timer.
            final int latency = networkConfig != null ? networkConfig.getNetworkLatency() : 0;
            isAdmobLatency = networkMeta.getNetworkName().equals("admob");

            final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (unitInfo != null && !unitInfo.isRequireReload() && latency != 0) {
                        initLatencyCallback();
                        latencyExpired = false;
                        latencyTimerRunning = true;
                        // For example, a latency of 3 gives a 3000 ms timer ticking every 1000 ms;
                        // ticks are ignored and only onFinish matters.
                        latencyTimer = new CountDownTimer(latency * 1000L, 1000L) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                if (latencyCallback != null)
                                    latencyCallback.onLatencyExpired();
                            }
                        };
                        latencyTimer.start();
                    }
                    adapter.loadRewardedInterstitial(networkMeta);
                }
            });
        } catch (Throwable throwable) {
            // The try covers only the lookup and the post; exceptions thrown later inside the
            // posted runnable are not caught here.
            loadNextNetwork(unitId);
        }
    }

    /**
     * Shows the unit's next loaded instance through an intro dialog. When no instance or adapter
     * is available it routes through onAdFailedToShow, which may retry the next instance.
     */
    private void showUnit(String unitId) {
        ArrayList<RewardedInterstitialUnitInfo.NetworkMeta> metas = loadedNetworkMetas.get(unitId);

        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        // No entry means the instances were dropped, for example by an earlier show failure.
        if (metas == null) {
            Bundle bundle = new Bundle();
            bundle.putString("unitId", unitId);
            bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
            bundle.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
            bundle.putInt("errorCode", AdiscopeError.MEDIATION_ERROR.getCode());
            bundle.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            bundle.putInt("show_requestOrder", showRequestOrder);
            bundle.putInt("show_totalInstanceCount", loadedNetworkMetas.get(unitId) != null ? loadedNetworkMetas.get(unitId).size() : 0);
            isShowing = false;
            onShowFailed(unitId, AdiscopeError.MEDIATION_ERROR, bundle); // no loaded Ad
            return;
        }

        final RewardedInterstitialUnitInfo.NetworkMeta meta = selectNetworkMeta(metas);
        final String networkName = meta != null ? meta.getNetworkName() : "";
        final IMediationRewardedInterstitialAdAdapter adapter = adapters.get(networkName);

        // Calculate Show Order
        showRequestOrder++;
        // showRequestOrder was already incremented after selection, so onAdFailedToShow compares
        // it against the number of loaded instances to decide whether to retry.
        if (adapter != null && meta != null) {

            // Dialog receives the unit's description and timer. The ad is shown only when the
            // dialog reports its timeout; a skip dismisses the show.
            IntroScreenDialog introScreenDialog = IntroScreenDialog.newInstance(unitInfo.getDesc(), unitInfo.getTimer(), createBaseBundle(unitId, unitInfo));
            introScreenDialog.setListener(new IntroScreenDialog.IntroScreenListener() {
                @Override
                public void onSkip() {
                    isShowing = false;
                    onUnitSkipped(unitId, unitInfo);
                }

                @Override
                public void onTimeout() {
                    // Opening, failure and close then arrive through the listener methods.
                    adapter.showRewardedInterstitial(unitId, activity, meta);
                }
            });
            introScreenDialog.show(activity.getFragmentManager(), "");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("desc", "no fill");
            // Marks whether the failure came from a missing adapter (1) or a missing meta (0).
            bundle.putInt("isRemoveAdapter", adapter == null ? 1 : 0);
            onAdFailedToShow(unitId, meta, AdiscopeError.NO_FILL, bundle);
        }
    }

    /**
     * Orders loaded instances bidding first and picks the one at showRequestOrder. The list is
     * sorted in place each call.
     */
    private RewardedInterstitialUnitInfo.NetworkMeta selectNetworkMeta(ArrayList<RewardedInterstitialUnitInfo.NetworkMeta> groups) {
        if (groups.isEmpty()) return null;

        Collections.sort(groups, new Comparator<RewardedInterstitialUnitInfo.NetworkMeta>() {
            @Override
            public int compare(RewardedInterstitialUnitInfo.NetworkMeta meta1, RewardedInterstitialUnitInfo.NetworkMeta meta2) {
                if (meta1.isBidding()) {
                    return -1;
                }
                if (meta2.isBidding()) {
                    return 1;
                }
                // Waterfall instances are ordered by load order only when any unit has had bidding
                // instances; otherwise the stable sort keeps their load order.
                if (hasBidding) {
                    return meta1.getLoadOrder() > meta2.getLoadOrder() ? -1 : 1;
                }
                return 0;
            }
        });

        // Callers keep showRequestOrder below the list size: show starts at 0 and onAdFailedToShow
        // retries only while size > showRequestOrder.
        RewardedInterstitialUnitInfo.NetworkMeta meta = groups.get(showRequestOrder);
        // Copies CoreController's consent value into the meta's volume-off flag before showing.
        meta.setIsVolumeOff(CoreController.getInstance().getConsent());
        return meta;
    }

    /**
     * Common fields for dialog and dismiss events; xb3TraceId is "" when no unit info is known.
     */
    private Bundle createBaseBundle(String unitId, RewardedInterstitialUnitInfo unitInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("unitId", unitId);
        bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
        bundle.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        return bundle;
    }

    /**
     * Used by the network timeout: a timeout marks the unit expired and the instance timed out,
     * logs riNetworkLoad and tries the next instance.
     */
    private void onNetworkLoadResult(RewardedInterstitialUnitInfo.NetworkMeta networkMeta, Bundle bundle) {
        int result = bundle.getInt("result");
        if (result == AdiscopeNetworkResult.RESULT_TIME_OUT) {
            setUnitExpired(networkMeta.getUnitId(), true);
            networkMeta.setTimeout(true);
        }
        ReportLogQueue.getInstance().logEvent("riNetworkLoad", bundle);
        loadNextNetwork(networkMeta.getUnitId());
    }

    /**
     * Reports a unit or batch failure and moves loadQueue on. Both instance queues are cleared
     * first so that no pending instance of the failed unit is tried.
     */
    private void onLoadError(String unitId, AdiscopeError adiscopeError, Bundle bundle) {
        waterfallQueue.clear();
        biddingQueue.clear();
        if (bundle == null) {
            bundle = new Bundle();
        }
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(unitId);
        final long loadTime = unitInfo != null ? System.currentTimeMillis() - unitInfo.getElapsedTime() : 0;
        bundle.putLong("loadTime", loadTime);
        bundle.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        // unitId is uppercased in the event; a null unitId becomes "".
        bundle.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
        bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
        bundle.putInt("errorCode", adiscopeError.getCode());
        // A description supplied by the caller is kept; otherwise the error's own description is
        // used.
        bundle.putString("desc", bundle.getString("desc") != null ? bundle.getString("desc") : adiscopeError.getDescription());

        // SHOW_CALLED_BEFORE_LOAD and NETWORK_ERROR are logged as riNonLoadFail, all other errors
        // as riLoadFail.
        if (adiscopeError.getCode() == AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode() ||
                adiscopeError.getCode() == AdiscopeError.NETWORK_ERROR.getCode()) {
            ReportLogQueue.getInstance().logEvent("riNonLoadFail", bundle);
        } else {
            ReportLogQueue.getInstance().logEvent("riLoadFail", bundle);
        }

        if (loadQueue.isEmpty()) {
            isRequesting = false;
            return;
        }

        // The head is removed only if it is this unit; with a null unitId, or after
        // loadNextNetwork already removed it, loading continues from the current head.
        final String loadingItem = loadQueue.peek();
        if (loadingItem != null && loadingItem.equals(unitId)) {
            loadQueue.poll();
            if (loadQueue.isEmpty()) {
                isRequesting = false;
                return;
            }
        }
        loadUnit(loadQueue.peek());
    }

    /**
     * Logs the unit's loaded instance names as showList with result 1 and starts the next queued
     * unit. The finished unit is no longer at the queue head here.
     */
    private void onLoadSucceeded(String unitId, Bundle bundle) {
        isLoading = false;
        // metas can be null when no instance of this unit was recorded; then only the given bundle
        // is logged.
        ArrayList<RewardedInterstitialUnitInfo.NetworkMeta> metas = loadedNetworkMetas.get(unitId);
        if (metas != null) {
            if (bundle == null) {
                bundle = fillMetaBundle(new Bundle(), metas.get(0));
            }
            JSONArray showList = new JSONArray();
            for (RewardedInterstitialUnitInfo.NetworkMeta networkMeta : metas) {
                showList.put(networkMeta.getInstanceName());
            }
            bundle.putInt("showListCount", metas.size());
            bundle.putString("showList", showList.toString());
        }
        bundle.putInt("result", 1);
        ReportLogQueue.getInstance().logEvent("riNetworkLoad", bundle);

        // An empty queue ends the batch, which lets a new preload start.
        if (loadQueue.isEmpty()) {
            isRequesting = false;
            return;
        }
        loadUnit(loadQueue.peek());
    }

    /**
     * Queues a reward request with the unit, network, instance and token; the userId field holds
     * the adiscopeTraceId passed in.
     */
    private void trackRewardRequest(final String adUnitId, final String networkName, final String token, final String adiscopeTraceId, final String instanceName) {
        Bundle bundle = new Bundle();
        bundle.putString("unitId", adUnitId);
        bundle.putString("network", networkName);
        bundle.putString("instanceName", instanceName);
        bundle.putString("videoToken", token);
        bundle.putString("userId", adiscopeTraceId);
        TransactionQueue.getInstance().enqueue("requestRewardedInterstitialReward", bundle);
    }

    /**
     * Adds the common instance fields to the given bundle, or to a new one if null, and returns
     * it. Version and placement id stay "" unless the network's adapter is cached and reports a
     * version.
     */
    private Bundle fillMetaBundle(Bundle bundle, RewardedInterstitialUnitInfo.NetworkMeta meta) {

        final IMediationRewardedInterstitialAdAdapter adapter = adapters.get(meta.getNetworkName());
        String  version = "";
        String placementId = "";

        if (adapter != null && adapter.getVersionName() != null) {
            version = adapter.getVersionName();
            // Placement id is read from the server parameters under the key the adapter names.
            placementId = meta.getServerParameters().get(adapter.getRewardedInterstitialPlacementId());
        }
        final RewardedInterstitialUnitInfo unitInfo = unitInfos.get(meta.getUnitId());
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("isBidding", meta.isBidding());
        bundle.putString("xb3TraceId", meta.getXb3TraceId());
        bundle.putString("network", meta.getNetworkName());
        bundle.putString("adiscopeTraceId", meta.getAdiscopeTraceId());
        bundle.putString("networkVersion", version);
        bundle.putDouble("ecpm", meta.getEcpm());
        bundle.putString("placement_id", placementId);
        bundle.putString("unitId", meta.getUnitId());
        bundle.putString("instanceName", meta.getInstanceName());
        bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
        // Reports a timeout if either this instance timed out or the whole unit hit its load
        // timeout.
        bundle.putBoolean("isTimeOut", (meta.isTimeout() || (unitInfo != null && unitInfo.isLoadTimeout())));

        return bundle;
    }

    /**
     * Single callback fired by the latency CountDownTimer's onFinish.
     */
    interface LatencyCallback {
        void onLatencyExpired();
    }
}
