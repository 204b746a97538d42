/*
 * Manages rewarded-video ads across several mediation adapters. It fetches media and unit
 * configuration from the server and loads ad instances from three queues: direct-sold, bidding and
 * waterfall. Loaded instances are collected into a show list, the best one is shown, and adapter
 * callbacks are relayed to the app's RewardedVideoAdListener through a main-looper handler. A load
 * passes from load to postLoad and startLoad, then to the media-info fetch. Adapter results return
 * through onAdLoaded and onAdFailedToLoad, which fill showList or offerwallShowList and then
 * either load the next queue, report success through notifyLoaded, or report failure through
 * notifyLoadFailed, notifyNoMoreItem or dispatchNoFill. All paths share requestStates (keyed by
 * network and placement), loadResults (reusable preloaded results) and flags such as isLoading,
 * isShowing, hasRewardId and isOfferwallMode, which decide which callbacks reach the app.
 */
package com.fendabex.adiscope.core.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.AdTransactionType;
import com.fendabex.adiscope.core.AdapterRegistry;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.LoadType;
import com.fendabex.adiscope.core.RequestStatus;
import com.fendabex.adiscope.core.VersionChecker;
import com.fendabex.adiscope.core.adevent.act.AdEventActivity;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.NetworkErrorChecker;
import com.fendabex.adiscope.core.model.AdEventInfo;
import com.fendabex.adiscope.core.model.AdInstanceData;
import com.fendabex.adiscope.core.model.AdLoadResult;
import com.fendabex.adiscope.core.model.AdRequestState;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.core.model.OfferwallRewardedVideoUnitInfo;
import com.fendabex.adiscope.core.model.PreloadInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallRVInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.request.AdEventCompleteRequest;
import com.fendabex.adiscope.core.model.request.RVLoadRequest;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.transaction.TransactionQueue;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;
import com.fendabex.adiscope.maltese.NativeLib;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.IMediationAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class RewardedVideoManager implements RewardedVideoAd, IMediationRewardedVideoAdListener {
    /**
     * Keys used in the Bundles handed to adapters at initialization; KEY_PRICE_FLOOR is also read
     * back from a bidding instance's server parameters when logging opens, rewards and failures.
     */
    public static String KEY_UNIT_ID = "unitId";
    public static String KEY_NETWORK_TIMEOUT = "networkTimeout";
    public static String KEY_CHILD_YN = "child_yn";
    public static String KEY_PRICE_FLOOR = "priceFloor";
    public static String KEY_IS_CHILD_MEDIA = "isChildMedia";
    /**
     * Lazily filled by getInstance from CoreController; it stays null until the core controller
     * reports itself initialized.
     */
    private static RewardedVideoManager instance;
    /**
     * Raw response of the last offerwall unit-info request, kept so fetchUnitInfo can parse it for
     * an offerwall load without another network call; fetchOfferwallUnit nulls it before each new
     * request.
     */
    private Response unitInfoResponse;
    private EventListener eventListener;
    private boolean isRegularReady;
    /**
     * True from startLoad until notifyLoaded, a non-cached notifyLoadFailedWithFlag or
     * dispatchNoFill. The failure reporters return at once when it is false, so an adapter
     * callback arriving after the load has ended reports nothing to the app.
     */
    private boolean isLoading;
    /**
     * Set by showNext and cleared by dispatchAdClosed or dispatchShowFail; while it is true, show
     * returns false and startLoad ignores new loads.
     */
    private boolean isShowing;
    private boolean isRegularOpened;
    private boolean isOfferwallOpened;
    /**
     * Set by the timeout runnable when a load times out with something already in the show list;
     * it is logged as SHOW_IS_RESURRECTION on open and reward, and prepareLoad resets it to false.
     */
    private boolean isResurrection;
    /**
     * Position in the sorted show list of the instance to try next. Each show resets it to 0, and
     * each attempt in showFromList increments it, so a failed bidding show can fall through to the
     * next entry.
     */
    private int showIndex;
    private long loadStartTime;
    /**
     * Sum of direct, bidding and waterfall instances for the current unit, computed in prepareLoad
     * and logged as load_totalInstanceCount.
     */
    private int totalInstanceCount;
    /**
     * The two init-pending flags serialize SDK initialization of a pair of networks; see
     * startInitialize and initPendingNetwork.
     */
    private boolean admobInitPending;
    private boolean vungleInitPending;
    private PreloadInfo preloadInfo;
    boolean isUserIdValid;
    MediaInfo mediaInfo;
    boolean isPreloading;
    UnitInfo unitInfo;
    CountDownTimer preloadTimer;
    private AdiscopeInitializeListener initializeListener;
    private RewardedVideoAdListener listener;
    private RewardedVideoAdListener previousListener;
    private UnitInfo regularUnitInfo;
    private OfferwallUnitInfo.RVConfig offerwallRvConfig;
    private OfferwallRewardedVideoUnitInfo offerwallUnitInfo;
    private OfferwallListener offerwallListener;
    /**
     * True once prepareLoad finds bidding instances for the current load; it lets a late failure
     * still complete the load when the show list is not empty. startLoad resets it.
     */
    private Boolean hasBidding = Boolean.FALSE;
    /**
     * Unit id of the load in progress; compared in isLoaded, onAdLoaded and the timeout runnable,
     * and cleared by reset and clearLoadState.
     */
    private String pendingUnitId = "";
    /**
     * Regular unit whose instances currently fill showList; isLoaded only answers true for this
     * unit.
     */
    private String preloadUnitId = "";
    /**
     * Regular unit to reload once the offerwall activity is destroyed, when a regular show was
     * pending.
     */
    private String pendingLoadUnitId = "";
    /**
     * Adapters keyed by their getName(), filled during initialization; it is also used for show,
     * destroy and trace-id lookups.
     */
    private final Map<String, AbsMediationRewardedVideoAdAdapter> adapters = new HashMap<>();
    /**
     * The three queues are filled by prepareLoad and drained by loadFromQueue;
     * ConcurrentLinkedQueue lets adapter callbacks poll them without extra locking.
     */
    private final Queue<UnitInfo.NetworkMeta> biddingQueue = new ConcurrentLinkedQueue<>();
    private final Queue<UnitInfo.NetworkMeta> waterfallQueue = new ConcurrentLinkedQueue<>();
    private final Queue<UnitInfo.NetworkMeta> directQueue = new ConcurrentLinkedQueue<>();
    /**
     * Per-instance request state under the key "network::placement" from buildStateKey; one map
     * holds both PRELOAD and REGULAR_LOAD entries, so lookups must check getLoadType.
     */
    private final Map<String, AdRequestState> requestStates = new ConcurrentHashMap<>();
    /**
     * Instances loaded for the regular unit, in arrival order; selectBestNetwork re-sorts it in
     * place when showing.
     */
    private final ArrayList<UnitInfo.NetworkMeta> showList = new ArrayList<>();
    private boolean isOfferwallMode = false;
    /**
     * Rv unit id kept from the last non-null offerwall config, used by isOfferwallUnit when
     * offerwallRvConfig is null.
     */
    private String offerwallRvUnitId = "";
    private final ArrayList<UnitInfo.NetworkMeta> offerwallShowList = new ArrayList<>();
    /**
     * Marks that a regular ad is waiting to be shown or reloaded after the offerwall closes;
     * notifyLoaded consumes it and suppresses one onRewardedVideoAdLoaded.
     */
    private boolean pendingRegularShow = false;
    private boolean isOfferwallLoading = false;
    /**
     * hasRewardId, rewardId and rewardTransactionId tie rewards to an ad-event flow. While a
     * reward id is set, only callbacks for the primary unit reach the app listener.
     */
    private boolean hasRewardId = false;
    private String rewardId = "";
    private String rewardTransactionId = "";
    /**
     * Unit whose callbacks are hidden from the app unless a reward id is set; an empty value means
     * no primary unit.
     */
    private String primaryUnitId = "";
    private boolean isPrimaryLoad = false;
    /**
     * Seconds before the timeout runnable fires; 20 until prepareLoad replaces it with the media
     * info's value.
     */
    private int loadTimeoutSeconds = 20;
    private final Object lock = new Object();
    /**
     * Lets the bidding adapter with extra parameters be built at most once, from whichever of
     * startInitialize or initNetworkAdapter reaches it first.
     */
    private boolean isMaxInitPending = true;
    private boolean isFirstLoad = true;
    private boolean isAutoInitialized = false;
    /**
     * initializedCount and networkCount drive notifyAutoInitialized: it fires when the counts
     * meet, or when the scheduled init timeout runs first.
     */
    private int initializedCount = 0;
    private int networkCount = 0;
    /**
     * Results of successful preloads and loads, used for price floors, instance reuse and the
     * preload summary; shown entries are removed in showFromList.
     */
    private final ArrayList<AdLoadResult> loadResults = new ArrayList<>();
    /**
     * Next load order given to a polled instance; prepareLoad resets it to 1.
     */
    private int loadOrder = 1;
    /**
     * Network names already reported once, so isNetworkFirstLoad is true only on a network's first
     * logged load.
     */
    private final Set<String> initializedNetworks = new HashSet<>();

    /**
     * Posted by prepareLoad after loadTimeoutSeconds and removed when the load ends. If it finds
     * the load still running, it either completes the load with what has already arrived or
     * reports TIME_OUT.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A load already finished has cleared isLoading, so a stale run does nothing.
            if (RewardedVideoManager.this.isLoading) {
                // Checks whichever list belongs to the pending unit; a non-empty list with a
                // listener set turns the timeout into a success.
                if (RewardedVideoManager.this.isOfferwallUnit(RewardedVideoManager.this.pendingUnitId)) {
                    if (!RewardedVideoManager.this.offerwallShowList.isEmpty() && RewardedVideoManager.this.listener != null) {
                        RewardedVideoManager.this.isResurrection = true;
                    }
                } else if (!RewardedVideoManager.this.showList.isEmpty() && RewardedVideoManager.this.listener != null) {
                    RewardedVideoManager.this.isResurrection = true;
                }

                if (RewardedVideoManager.this.isResurrection) {
                    // Passed as not cached, so rvLoadSuccess is logged with the instances loaded
                    // so far. Example: two instances in showList and one still loading give
                    // showListCount 2.
                    RewardedVideoManager.this.notifyLoaded(RewardedVideoManager.this.pendingUnitId, false);
                    return;
                }

                Bundle data = new Bundle();
                data.putString("desc", AdiscopeDescription.getTimeOutDescription(RewardedVideoManager.this.loadTimeoutSeconds));
                AdiscopeError timeOutError = AdiscopeError.TIME_OUT;
                // When unit info exists, the error carries its xb3 trace id; otherwise the shared
                // TIME_OUT constant is used.
                AdiscopeError error = RewardedVideoManager.this.unitInfo != null
                        ? new AdiscopeError.Builder().xb3TraceId(RewardedVideoManager.this.unitInfo.getXb3TraceId())
                        .build(AdiscopeError.TIME_OUT) : timeOutError;
                RewardedVideoManager.this.notifyLoadFailed(RewardedVideoManager.this.pendingUnitId, error, data);
            }
        }
    };
    private Activity activity;
    private RewardedVideoAdListener defaultListener;
    private Handler handler;
    private NativeLib nativeLib;

    public RewardedVideoManager(Activity activity) {
        this.activity = activity;
        // No-op listener installed when setRewardedVideoAdListener receives null, so dispatch code
        // can call it without guarding every method.
        this.defaultListener = new RewardedVideoAdListener() {
            @Override
            public void onRewarded(String unitId, RewardItem item) {
            }

            @Override
            public void onRewardedVideoAdClosed(String unitId) {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(String unitId, AdiscopeError error) {
            }

            @Override
            public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) {
            }

            @Override
            public void onRewardedVideoAdLoaded(String unitId) {
            }

            @Override
            public void onRewardedVideoAdOpened(String unitId) {
            }
        };
        // Every app-facing callback and every show and load step is posted to this main-looper
        // handler.
        this.handler = new Handler(activity.getMainLooper());
        // Watches all activities of the application so state can be reset when the ad-event or
        // offerwall activity, or the hosting activity, goes away.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyedActivity) {
                if (destroyedActivity != null) {
                    try {
                        RewardedVideoManager rvManager = RewardedVideoManager.this;
                        // Compares class names rather than instances, so any instance of the
                        // ad-event activity clears hasRewardId when it is destroyed.
                        if (destroyedActivity.getClass().getName().equals(AdEventActivity.class.getName())) {
                            if (rvManager.hasRewardId) {
                                rvManager.hasRewardId = false;
                            }
                        } else if (destroyedActivity.getClass().getName().equals(AdvancedOfferwallActivity.class.getName())
                                && rvManager.isOfferwallMode) {
                            rvManager.isOfferwallMode = false;
                            if (rvManager.pendingRegularShow) {
                                if (TextUtils.isEmpty(rvManager.pendingLoadUnitId) && !rvManager.showList.isEmpty()) {
                                    rvManager.pendingLoadUnitId = rvManager.showList.get(0).getUnitName();
                                }
                                if (!TextUtils.isEmpty(rvManager.pendingLoadUnitId)) {
                                    rvManager.load(rvManager.pendingLoadUnitId);
                                    rvManager.pendingLoadUnitId = "";
                                }
                            }
                        }

                        // Destroys the adapters only when the stored activity's class is
                        // destroyed; show(Activity) can replace that stored activity.
                        if (destroyedActivity.getClass().getName().equals(rvManager.activity.getClass().getName())) {
                            // Adapter failures are caught below and only logged, so one throwing
                            // adapter cannot break the callback chain.
                            rvManager.destroyAdapters();
                        }
                    } catch (Throwable t) {
                        Logger2.warn("Error occurred when call adapter.onDestroy : " + t);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity createdActivity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity pausedActivity) {
            }

            @Override
            public void onActivityResumed(Activity resumedActivity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity savedActivity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity startedActivity) {
            }

            @Override
            public void onActivityStopped(Activity stoppedActivity) {
            }
        });

        try {
            // Any exception here leaves nativeLib null.
            this.nativeLib = new NativeLib();
        } catch (Exception e) {
        }
    }

    public static RewardedVideoManager getInstance() {
        // Returns null until the core controller is initialized, so callers must handle null.
        if (!CoreController.getInstance().isInitialized()) {
            return null;
        }
        if (instance == null) {
            // The instance comes from CoreController for its current activity and is cached; later
            // calls return the same object regardless of activity.
            instance = (RewardedVideoManager) CoreController.getInstance()
                    .getRewardedVideoAd(CoreController.getInstance().getCurrentActivity());
        }
        return instance;
    }

    private void destroyAdapters() {
        // Called when the host activity is destroyed; the adapters stay in the map afterwards.
        for (IMediationRewardedVideoAdAdapter adapter : this.adapters.values()) {
            adapter.onDestroy();
        }
    }

    public void setRewardTransactionId(String transactionId) {
        // Stored under lock, and the event listener is told of the new id while the lock is held.
        synchronized (this.lock) {
            this.rewardTransactionId = transactionId;
            EventListener currentListener = this.eventListener;
            if (currentListener != null) {
                currentListener.onTransactionIdChanged(transactionId);
            }
        }
    }

    public void setRewardId(String rewardId) {
        synchronized (this.lock) {
            this.rewardId = rewardId;
            // Only a non-empty id sets hasRewardId; an empty id leaves the flag as it was.
            // Destroying the ad-event activity clears it.
            if (!TextUtils.isEmpty(rewardId)) {
                this.hasRewardId = true;
            }
        }
    }

    public void setPrimaryUnitId(String unitId) {
        this.primaryUnitId = unitId;
    }

    @Override
    public synchronized boolean isLoaded(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (this.isPrimaryUnit(unitId)) {
            return this.isPrimaryLoaded(unitId);
        }
        if (this.isOfferwallUnit(unitId)) {
            return this.isOfferwallLoaded(unitId);
        }
        if (this.isLoading) {
            return false;
        }
        return !this.isRegularOpened && this.preloadUnitId.equals(unitId) && !this.showList.isEmpty();
    }

    private boolean isPrimaryUnit(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (TextUtils.isEmpty(this.primaryUnitId)) {
            return false;
        }
        return unitId.equals(this.primaryUnitId);
    }

    private boolean isPrimaryLoaded(String unitId) {
        // Reads as (pending unit is this one and loading) or a primary load is running; either
        // case means not loaded.
        if (this.pendingUnitId.equals(unitId) && this.isLoading || this.isPrimaryLoad) {
            return false;
        }
        return !this.isRegularOpened && this.isPrimaryUnit(unitId) && this.preloadUnitId.equals(unitId)
                && !this.showList.isEmpty();
    }

    private boolean isOfferwallLoaded(String unitId) {
        if (this.offerwallRvConfig == null) {
            return false;
        }
        // Same precedence as in isPrimaryLoaded: a running load for this unit, or any offerwall
        // load, makes the answer false.
        if (this.pendingUnitId.equals(unitId) && this.isLoading || this.isOfferwallLoading) {
            return false;
        }
        return !this.isOfferwallOpened && unitId.equals(this.offerwallRvConfig.getRvUnitId())
                && !this.offerwallShowList.isEmpty();
    }

    @Override
    public void load(String unitId) {
        Logger2.debug("input.load : " + unitId);
        // An already loaded unit is reported as cached, so no rvLoadSuccess event is logged and no
        // new request goes out. A pending regular show forces a real reload instead.
        if (!this.pendingRegularShow && this.isLoaded(unitId)) {
            this.notifyLoaded(unitId, true);
            return;
        }
        this.postLoad(unitId);
    }

    @Override
    public boolean show(Activity activity) {
        this.activity = activity;
        setActivityForAdapters(activity);
        return show();
    }

    @Override
    public boolean show() {
        Logger2.debug("input.show");
        try {
            // A show in progress rejects a second call at once; the true returned below only means
            // the show was queued, not that an ad appeared.
            if (this.isShowing) {
                return false;
            }
            // showIndex is reset inside the posted task, so the sorted list is always walked from
            // its top entry.
            this.handler.post(() -> {
                try {
                    this.showIndex = 0;
                    this.showNext();
                } catch (Throwable t) {
                    Bundle args = new Bundle();
                    args.putString("desc", AdiscopeDescription.ADISCOPE_SHOW_EXCEPTION + t.getLocalizedMessage());
                    this.dispatchShowFail(this.pendingUnitId, AdiscopeError.MEDIATION_ERROR, args);
                }
            });
            return true;
        } catch (Throwable t) {
            Bundle args = new Bundle();
            args.putString("desc", AdiscopeDescription.ADISCOPE_SHOW_EXCEPTION + t.getLocalizedMessage());
            this.dispatchShowFail(this.pendingUnitId, AdiscopeError.MEDIATION_ERROR, args);
            return false;
        }
    }

    private void showNext() {
        // Set before any check, so even a failed attempt passes through dispatchShowFail, which
        // clears it again.
        this.isShowing = true;
        Bundle args = new Bundle();
        if (this.isOfferwallMode) {
            this.showOfferwallAd(args);
            return;
        }
        // isRegularReady is set by notifyLoaded and cleared when a regular ad opens or a new
        // regular load starts.
        if (!TextUtils.isEmpty(this.preloadUnitId) && this.isRegularReady) {
            this.showFromList(args, this.showList);
        } else {
            args.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            this.dispatchShowFail(this.preloadUnitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, args);
        }
    }

    // Orders the list so that bidding and direct-sold results are shown first, then by load order.
    private UnitInfo.NetworkMeta selectBestNetwork(ArrayList<UnitInfo.NetworkMeta> targetList) {
        // Comparator trace: a bidding entry beats a direct-sold entry that timed out; a
        // direct-sold entry that did not time out beats a bidding entry; any other bidding entry
        // beats a non-bidding one; ties go to the lower load order. Example: waterfall(order 3),
        // waterfall(1), bidding(2) sorts to bidding(2), waterfall(1), waterfall(3).
        if (targetList.isEmpty()) {
            return null;
        }
        Collections.sort(targetList, (a, b) -> {
            if (a.isBidding() && b.isDirectSold() && b.isNetworkTimeout()) {
                return -1;
            } else if (b.isBidding() && a.isDirectSold() && a.isNetworkTimeout()) {
                return 1;
            } else if (a.isDirectSold() && !a.isNetworkTimeout() && b.isBidding()) {
                return -1;
            } else if (b.isDirectSold() && !b.isNetworkTimeout() && a.isBidding()) {
                return 1;
            } else if (a.isBidding()) {
                return -1;
            } else if (b.isBidding()) {
                return 1;
            } else {
                return a.getLoadOrder() >= b.getLoadOrder() ? 1 : -1;
            }
        });
        // Returns the entry at showIndex rather than the first one, so retries after a show
        // failure walk down the freshly sorted list.
        return targetList.get(this.showIndex);
    }

    private void showFromList(Bundle args, ArrayList<UnitInfo.NetworkMeta> targetList) {
        // A showIndex past the end means every entry was tried, and the code falls through to the
        // show failure below.
        if (!targetList.isEmpty() && targetList.size() > this.showIndex) {
            UnitInfo.NetworkMeta nm = this.selectBestNetwork(targetList);
            ++this.showIndex;
            if (nm != null) {
                // The shown instance's load result is dropped so it cannot be reused for a later
                // load or used as a price floor.
                AdLoadResult result = this.findLoadResult(nm.getNetworkName(), nm.getPlacementId());
                if (result != null) {
                    this.loadResults.remove(result);
                }

                IMediationRewardedVideoAdAdapter adapter = this.adapters.get(nm.getNetworkName());
                if (adapter != null) {
                    // The adapter reports the outcome later through onAdOpened or
                    // onAdFailedToShow, not through a return value.
                    adapter.showVideo(nm.getUnitName(), nm);
                    return;
                }

                // Set when the network of the chosen entry has no adapter registered; the failure
                // below carries this flag.
                args.putBoolean("isRemoveAdapter", true);
            }
        }

        args.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
        this.dispatchShowFail(this.pendingUnitId, AdiscopeError.MEDIATION_ERROR, args);
    }

    private void showOfferwallAd(Bundle args) {
        // An empty offerwall list fails with SHOW_CALLED_BEFORE_LOAD under the configured
        // offerwall unit id.
        if (this.offerwallShowList.isEmpty()) {
            args.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            this.dispatchShowFail(this.offerwallRvConfig.getRvUnitId(), AdiscopeError.SHOW_CALLED_BEFORE_LOAD, args);
            return;
        }
        this.showFromList(args, this.offerwallShowList);
    }

    public void reset() {
        // Clears the waterfall queue, both show lists and both unit ids, so isLoaded answers false
        // until a new load. The bidding and direct queues, requestStates and loadResults are left
        // as they are.
        this.waterfallQueue.clear();
        this.showList.clear();
        this.offerwallShowList.clear();
        this.pendingUnitId = "";
        this.preloadUnitId = "";
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        synchronized (this.lock) {
            // Null installs the no-op default listener, so dispatch never sees null from this
            // setter.
            this.listener = listener == null ? this.defaultListener : listener;
        }
    }

    // Temporarily swaps the listener; passing null restores the previous one.
    public void replaceRewardedVideoAdListener(RewardedVideoAdListener newListener) {
        // Null restores the saved listener. If the saved listener has the same class as the
        // current one, only the saved slot is cleared. Either restoring path also drops
        // offerwallListener.
        if (newListener == null) {
            RewardedVideoAdListener previous = this.previousListener;
            if (previous != null) {
                this.offerwallListener = null;
                if (this.listener != null && previous.getClass().getName().equals(this.listener.getClass().getName())) {
                    this.previousListener = null;
                    return;
                }
                this.listener = this.previousListener;
                this.previousListener = null;
                return;
            }
        }
        // A non-null listener is swapped in and the current one saved; a second swap overwrites
        // the saved one, so only one level is kept.
        this.previousListener = this.listener;
        this.listener = newListener;
    }

    public void setOfferwallConfig(OfferwallUnitInfo.RVConfig config) {
        synchronized (this.lock) {
            // A null config clears offerwallRvConfig but leaves isOfferwallMode and
            // offerwallRvUnitId as they were.
            this.offerwallRvConfig = config;
            if (config != null) {
                this.isOfferwallMode = true;
                this.offerwallRvUnitId = config.getRvUnitId();
            }
        }
    }

    public void setOfferwallListener(OfferwallListener listener) {
        synchronized (this.lock) {
            this.offerwallListener = listener;
        }
    }

    public void setEventListener(EventListener listener) {
        synchronized (this.lock) {
            this.eventListener = listener;
        }
    }

    private void dispatchAdOpened(final String unitId) {
        // When an offerwall ad opens while regular instances are loaded, the regular show is
        // marked pending for after the offerwall closes. Outside offerwall mode the app is not
        // told.
        if (this.isOfferwallUnit(unitId)) {
            if (!this.showList.isEmpty()) {
                this.pendingRegularShow = true;
            }
            if (!this.isOfferwallMode) {
                return;
            }
        } else {
            // A regular ad opening uses up its load: regular readiness and any offerwall list are
            // cleared. A primary-unit open is hidden unless a reward id is set.
            this.isRegularReady = false;
            if (!this.offerwallShowList.isEmpty()) {
                this.offerwallShowList.clear();
            }
            this.pendingRegularShow = false;
            if (!this.hasRewardId && this.isPrimaryUnit(unitId)) {
                return;
            }
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("output.onRewardedVideoAdOpened : " + unitId);
                if (RewardedVideoManager.this.listener != null) {
                    RewardedVideoManager.this.listener.onRewardedVideoAdOpened(unitId);
                }
            }
        });
    }

    private void dispatchAdClosed(final String unitId) {
        // Cleared before the gating below, so a hidden close still lets the next show proceed.
        this.isShowing = false;
        // The same two gates as for rewards: primary units need a reward id, and offerwall units
        // need offerwall mode.
        if (this.isPrimaryUnit(unitId) && !this.hasRewardId) {
            return;
        }
        if (this.isOfferwallUnit(unitId) && !this.isOfferwallMode) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RewardedVideoManager.this.listener != null) {
                    Logger2.debug("output.onRewardedVideoAdClosed : " + unitId);
                    RewardedVideoManager.this.listener.onRewardedVideoAdClosed(unitId);
                }
            }
        });
    }

    private void dispatchRewarded(final String unitId, final RewardItem rewardItem) {
        // Keeps reward callbacks in step with the open and close gating, so the app sees none or
        // all of them for a given unit.
        if (this.isPrimaryUnit(unitId) && !this.hasRewardId) {
            return;
        }
        if (this.isOfferwallUnit(unitId) && !this.isOfferwallMode) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RewardedVideoManager.this.listener != null) {
                    // Logs type and amount only when a reward item is present.
                    Logger2.debug("output.onRewarded : " + unitId + (rewardItem != null ? ", " + rewardItem.getType() + ", " + rewardItem.getAmount() : ""));
                    RewardedVideoManager.this.listener.onRewarded(unitId, rewardItem);
                }
            }
        });
    }

    private void notifyNoMoreItem(String unitId) {
        Bundle args = new Bundle();
        args.putString("desc", AdiscopeDescription.NO_MORE_ITEM);
        AdiscopeError defaultError = AdiscopeError.MEDIATION_ERROR;
        UnitInfo currentUnitInfo = this.unitInfo;
        // The trace id is attached only when the current unit info has one; otherwise the shared
        // MEDIATION_ERROR constant is passed on.
        AdiscopeError error = currentUnitInfo != null && currentUnitInfo.getXb3TraceId() != null
                ? new AdiscopeError.Builder().xb3TraceId(this.unitInfo.getXb3TraceId()).build(AdiscopeError.MEDIATION_ERROR)
                : defaultError;
        // Goes through notifyLoadFailed, so with bidding and a non-empty show list this still ends
        // as a successful load.
        this.notifyLoadFailed(unitId, error, args);
    }

    private boolean isOfferwallUnit(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (this.offerwallRvConfig == null) {
            // Without a config, the id kept from the last non-null config is used, so units are
            // still told apart after the config is cleared.
            return !TextUtils.isEmpty(this.offerwallRvUnitId) && unitId.equals(this.offerwallRvUnitId);
        }
        return unitId.equals(this.offerwallRvConfig.getRvUnitId());
    }

    @Override
    public void onClicked(NetworkResponseData data) {
        // Only clicks on instances present in the active show list are logged; others are ignored.
        UnitInfo.NetworkMeta nm = this.findShownNetworkMeta(data, this.isOfferwallMode);
        if (nm == null) {
            return;
        }

        // Resolved from unit info rather than the show list; it is empty when the instance is not
        // in the current unit info.
        String unitId = this.resolveUnitName(data);
        IMediationAdapter adapter = this.adapters.get(nm.getNetworkName());
        if (adapter != null) {
            Logger2.info("onClicked: " + unitId + ", " + adapter.getName());
        }

        Bundle extras = this.buildLoadBundle(new Bundle(), nm);
        extras.putInt("load_requestOrder", nm.getLoadOrder());
        extras.putInt("load_totalInstanceCount", this.totalInstanceCount);
        ReportLogQueue.getInstance().logEvent("rewardedVideoClicked", extras);
    }

    @Override
    public void onAdOpened(NetworkResponseData data) {
        // Ignores opens for instances not in the active show list, so opens of stale instances
        // never reach the app.
        UnitInfo.NetworkMeta nm = this.findShownNetworkMeta(data, this.isOfferwallMode);
        if (nm == null) {
            return;
        }

        String unitId = this.resolveUnitName(data);
        IMediationAdapter adapter = this.adapters.get(nm.getNetworkName());
        if (adapter != null) {
            Logger2.info("onAdOpened: " + unitId + ", " + adapter.getName());
        }

        // Marks the unit as opened so isLoaded answers false for it until the next load.
        if (this.isOfferwallUnit(unitId)) {
            this.isOfferwallOpened = true;
        } else {
            this.isRegularOpened = true;
        }

        Bundle extras = this.buildLoadBundle(new Bundle(), nm);
        extras.putInt("load_requestOrder", nm.getLoadOrder());
        extras.putInt("load_totalInstanceCount", this.totalInstanceCount);
        // show_requestOrder is the already incremented showIndex, so the first shown entry logs 1.
        extras.putInt("show_requestOrder", this.showIndex);
        extras.putInt("show_totalInstanceCount", (this.isOfferwallUnit(unitId) ? this.offerwallShowList : this.showList).size());
        extras.putBoolean("SHOW_IS_RESURRECTION", this.isResurrection);
        // Milliseconds since the current load began, not since the show; a cached ad shown much
        // later logs a large value.
        extras.putLong("loadTime", Math.round((double) (System.currentTimeMillis() - this.loadStartTime)));
        if (nm.isBidding()) {
            String priceFloorValue = nm.getServerParameters().get(KEY_PRICE_FLOOR);
            if (priceFloorValue != null) {
                extras.putDouble("priceFloor", Double.parseDouble(priceFloorValue));
            }

            // Bidding details returned by the network are merged into the event.
            if (data.getBiddingInfo() != null) {
                extras.putAll(data.getBiddingInfo());
            }
        }

        ReportLogQueue.getInstance().logEvent("rewardedVideoView", extras);
        this.dispatchAdOpened(unitId);
    }

    @Override
    public void onAdFailedToShow(NetworkResponseData data, AdiscopeError error, Bundle args) {
        // Dropping the state lets prepareNetworkMeta create a fresh one, so this instance can be
        // requested again later.
        requestStates.remove(buildStateKey(data.getNetworkName(), data.getPlacementId()));

        // A failure for an instance not in the active show list is only logged through its state
        // removal and otherwise ignored.
        UnitInfo.NetworkMeta networkMeta = this.findShownNetworkMeta(data, this.isOfferwallMode);
        if (networkMeta == null) {
            return;
        }

        String unitId = this.resolveUnitName(data);

        // show_totalInstanceCount counts the list this instance's unit uses, regardless of
        // offerwall mode.
        args.putInt("show_requestOrder", this.showIndex);
        args.putInt("show_totalInstanceCount", (this.isOfferwallUnit(networkMeta.getUnitName()) ? this.offerwallShowList : this.showList).size());
        args.putBoolean("isBidding", networkMeta.isBidding());
        Bundle extras = this.buildLoadBundle(args, networkMeta);
        if (networkMeta.isBidding()) {
            String priceFloorValue = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
            if (priceFloorValue != null) {
                extras.putDouble("priceFloor", Double.parseDouble(priceFloorValue));
            }

            if (networkMeta.getBiddingInfo() != null) {
                extras.putAll(networkMeta.getBiddingInfo());
            }
        }

        ReportLogQueue.getInstance().logEvent("rvNetworkShowFail", extras);
        // Only when this load had bidding and the failing instance is a bidding one, the next
        // entry in the list is tried. Example: a list of 3 with showIndex 1 retries with the entry
        // at index 1.
        if (this.hasBidding && networkMeta.isBidding()) {
            if (this.isOfferwallMode) {
                if (!this.offerwallShowList.isEmpty() && this.offerwallShowList.size() > this.showIndex) {
                    this.showNext();
                    return;
                }
            } else if (!this.showList.isEmpty() && this.showList.size() > this.showIndex) {
                this.showNext();
                return;
            }
        }

        this.dispatchShowFail(unitId, AdiscopeError.MEDIATION_ERROR, extras);
    }

    private void dispatchShowFail(String unitId, final AdiscopeError error, final Bundle args) {
        // Clears isShowing first so a new show or load can start, even when the app is not
        // notified below.
        this.isShowing = false;
        if (unitId == null) {
            unitId = "";
        }

        // The failed list is emptied, so the app must load again before the next show.
        if (this.isOfferwallUnit(unitId)) {
            this.offerwallShowList.clear();
        } else {
            this.showList.clear();
        }

        // Same gating as open and close; the clearing above still happens when the callback is
        // hidden.
        if (this.isPrimaryUnit(unitId) && !this.hasRewardId) {
            return;
        }

        if (this.isOfferwallUnit(unitId) && !this.isOfferwallMode) {
            return;
        }

        final String finalUnitId = unitId;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                args.putString("userId", CoreController.getInstance().getFullUserIdTag());
                // The offerwall trace id comes from unitInfo and the regular one from
                // regularUnitInfo; it is empty when either is missing.
                args.putString("xb3TraceId", RewardedVideoManager.this.isOfferwallUnit(finalUnitId)
                        ? (RewardedVideoManager.this.unitInfo == null ? "" : RewardedVideoManager.this.unitInfo.getXb3TraceId())
                        : (RewardedVideoManager.this.regularUnitInfo == null ? "" : RewardedVideoManager.this.regularUnitInfo.getXb3TraceId()));
                // The unit id is logged upper-cased; the app callback gets the id unchanged.
                args.putString("unitId", finalUnitId.toUpperCase());
                args.putInt("errorCode", error.getCode());
                ReportLogQueue.getInstance().logEvent("rvShowFail", args);
                if (RewardedVideoManager.this.listener != null) {
                    Logger2.debug("output.onRewardedVideoAdFailedToShow : " + finalUnitId + ", " + error);
                    RewardedVideoManager.this.listener.onRewardedVideoAdFailedToShow(finalUnitId, error);
                }
            }
        });
    }

    private void postLoad(final String unitId) {
        try {
            // The load is deferred until the handler runs and the core controller reports itself
            // initialized; only a failure to post is caught here.
            this.handler.post(() -> CoreController.getInstance().runWhenInitialized(() -> this.startLoad(unitId)));
        } catch (Throwable t) {
            Bundle args = new Bundle();
            args.putString("desc", AdiscopeDescription.ADISCOPE_LOAD_EXCEPTION + t.getLocalizedMessage());
            this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
        }
    }

    private void startLoad(String unitId) {
        // During a running load, an offerwall request in offerwall mode saves the regular unit for
        // a later reload. Without offerwall mode, offerwall load or reward id, a second load is
        // rejected as already loading when no primary unit is set or when it is the primary unit
        // itself.
        if (this.isLoading) {
            if (this.isOfferwallMode && this.isOfferwallUnit(unitId)) {
                this.pendingLoadUnitId = this.preloadUnitId;
                this.pendingRegularShow = true;
            } else if (!this.isOfferwallMode && !this.isOfferwallLoading && !this.hasRewardId) {
                if (TextUtils.isEmpty(this.primaryUnitId)) {
                    Bundle args = new Bundle();
                    args.putString("desc", AdiscopeDescription.ALREADY_LOADING);
                    // The true flag logs the rejection but leaves the running load untouched.
                    this.notifyLoadFailedWithFlag(unitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, args, true);
                    return;
                }

                if (this.isPrimaryUnit(unitId)) {
                    Bundle args = new Bundle();
                    args.putString("desc", AdiscopeDescription.ALREADY_LOADING);
                    this.notifyLoadFailedWithFlag(unitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, args, true);
                    return;
                }
            }
        }

        // A load requested while an ad is on screen is dropped without any callback.
        if (this.isShowing) {
            return;
        }

        // From here on this request owns the load: the flags, the pending unit and either the
        // offerwall or the regular show list are reset.
        this.hasBidding = Boolean.FALSE;
        this.isLoading = true;
        this.pendingUnitId = unitId;

        if (this.isOfferwallUnit(unitId)) {
            this.isOfferwallLoading = true;
            this.offerwallShowList.clear();
            this.isOfferwallOpened = false;
        } else {
            // isPrimaryLoad hides this load's result from the app unless a reward id is set.
            this.isPrimaryLoad = this.isPrimaryUnit(unitId);
            this.isOfferwallLoading = false;
            this.isRegularReady = false;
            this.preloadUnitId = unitId;
            this.showList.clear();
            this.isRegularOpened = false;
        }

        // The waterfall and bidding queues are cleared, but the direct queue keeps whatever a
        // previous load left there.
        this.waterfallQueue.clear();
        this.biddingQueue.clear();
        // Start time for the loadTime values logged by success, failure and open events.
        this.loadStartTime = System.currentTimeMillis();
        // Media info is fetched or reused first; the PreloadCallback carries the unit id onward
        // from there.
        this.fetchMediaInfoFor(unitId, new PreloadCallback(this, unitId));
    }

    /**
     * Static entry point to the private fetchUnitInfo for other classes in the package.
     */
    static void requestUnitInfo(RewardedVideoManager manager, String unitId, Callback callback) {
        manager.fetchUnitInfo(unitId, callback);
    }

    private void fetchUnitInfo(final String unitId, final Callback callback) {
        // Offerwall units reuse the response stored by fetchOfferwallUnit. If nothing has been
        // stored yet, or parsing rejects it, the callback is never called.
        if (this.isOfferwallUnit(unitId)) {
            if (this.offerwallUnitInfo != null && this.unitInfoResponse != null) {
                UnitInfo parsedUnitInfo = this.parseUnitInfoResponse(unitId);
                if (parsedUnitInfo == null) {
                    return;
                }

                this.unitInfo = parsedUnitInfo;
                // The callback gets nulls because the data is already stored in unitInfo.
                callback.onResponse(null, null);
            }
            return;
        }

        // Cleared before the request, so reward and trace-id lookups see null until the new
        // response parses.
        this.regularUnitInfo = null;
        String userParam = CoreController.getInstance().getEncodedFullUserId(unitId);
        final Executor unitInfoExecutor = AdiscopeSession.getAdiscopeServiceInstance()
                .getUnitInfo(unitId, "NETWORK-V7", CoreController.getInstance().getProxyMode(), userParam,
                        CoreController.getInstance().getRewardedCheckParam());
        AdiscopeSession.getInstance().request(unitInfoExecutor, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                Logger2.info("Fail to query VideoShowInfo");
                Bundle args = new Bundle();
                args.putString("desc", AdiscopeDescription.UNIT_INFO_FAILURE + t.getLocalizedMessage());
                // Connectivity errors are reported as NETWORK_ERROR, which is logged as
                // rvNonLoadFail; other exceptions become INTERNAL_ERROR.
                if (NetworkErrorChecker.NetworkErrorMatcher.isNetworkError(t)) {
                    RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.NETWORK_ERROR, args);
                } else {
                    RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
                }

                callback.onFailure(executor, t);
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                UnitInfo parsedUnitInfo = RewardedVideoManager.this.parseUnitInfo(unitId, response);
                // Rejected responses have already been reported by parseUnitInfo, so the callback
                // is not called.
                if (parsedUnitInfo == null) {
                    return;
                }

                RewardedVideoManager.this.unitInfo = parsedUnitInfo;
                // The regular copy is kept apart because an offerwall load later overwrites
                // unitInfo, while rewards and show failures need the regular unit's data.
                RewardedVideoManager.this.regularUnitInfo = parsedUnitInfo;
                callback.onResponse(unitInfoExecutor, response);
            }
        });
    }

    private void fetchOfferwallUnit(final String unitId) {
        // Both are nulled first, so an offerwall load started during this request finds no cached
        // response and waits.
        this.offerwallUnitInfo = null;
        this.unitInfoResponse = null;
        String userParam = CoreController.getInstance().getEncodedFullUserId(unitId);
        Executor<OfferwallRewardedVideoUnitInfo> unitInfoExecutor = AdiscopeSession.getAdiscopeServiceInstance()
                .getOfferwallRVUnitInfo(unitId, "NETWORK-V7", CoreController.getInstance().getProxyMode(), userParam, CoreController.getInstance().getRewardedCheckParam());
        AdiscopeSession.getInstance().request(unitInfoExecutor, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                Logger2.info("Fail to query OfferwallRVInfo");
                Bundle args = new Bundle();
                args.putString("desc", AdiscopeDescription.UNIT_INFO_FAILURE + t.getLocalizedMessage());
                // The offerwall listener gets null on failure before the load-failure report.
                if (RewardedVideoManager.this.offerwallListener != null) {
                    RewardedVideoManager.this.offerwallListener.onOfferwallInfo(null);
                }

                if (NetworkErrorChecker.NetworkErrorMatcher.isNetworkError(t)) {
                    RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.NETWORK_ERROR, args);
                } else {
                    RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
                }
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                // A missing body is passed to the listener as null and the response is not stored.
                if (response.body() == null && RewardedVideoManager.this.offerwallListener != null) {
                    RewardedVideoManager.this.offerwallListener.onOfferwallInfo(null);
                    return;
                }
                RewardedVideoManager.this.offerwallUnitInfo = (OfferwallRewardedVideoUnitInfo) response.body();
                if (RewardedVideoManager.this.offerwallListener != null) {
                    RewardedVideoManager.this.offerwallListener.onOfferwallInfo(OfferwallRVInfo.fromOfferwallRewardedVideoUnitInfo(RewardedVideoManager.this.offerwallUnitInfo));
                }
                // Stored last, so fetchUnitInfo only sees the response after the listener has had
                // the parsed info.
                RewardedVideoManager.this.unitInfoResponse = response;
            }
        });
    }

    private UnitInfo parseUnitInfo(String unitId, Response response) {
        Bundle args = new Bundle();
        // Checks run in order: 401 client error, active flag, live flag, time limit, no instances.
        // Each rejection reports its own error and returns null.
        if (response.code() == 401) {
            Logger2.info("Initialize failed.");
            args.putString("desc", AdiscopeDescription.UNIT_INFO_CLIENT_ERROR);
            this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
            return null;
        }
        if (response.isSuccessful() && response.body() != null) {
            UnitInfo parsedUnitInfo = (UnitInfo) response.body();
            if (!parsedUnitInfo.isActive()) {
                args.putString("desc", AdiscopeDescription.UNIT_INFO_INACTIVE);
                this.notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, args);
                return null;
            }
            if (!parsedUnitInfo.isLive()) {
                args.putString("desc", AdiscopeDescription.UNIT_INFO_IS_NOT_LIVE);
                this.notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, args);
                return null;
            }
            if (parsedUnitInfo.isTimeLimited()) {
                args.putString("desc", AdiscopeDescription.TIME_LIMIT);
                this.notifyLoadFailed(unitId, AdiscopeError.TIME_LIMIT, args);
                return null;
            }
            // No fill when all three instance lists are null, or all three are empty. It is
            // reported through dispatchNoFill and logged as rvNoFill instead of rvLoadFail.
            if (parsedUnitInfo.getWaterfallInstances() == null && parsedUnitInfo.getBiddingInstances() == null
                    && parsedUnitInfo.getDirectInstances() == null || parsedUnitInfo.getWaterfallInstances().isEmpty()
                    && parsedUnitInfo.getBiddingInstances().isEmpty() && parsedUnitInfo.getDirectInstances().isEmpty()) {
                args.putString("desc", AdiscopeDescription.NO_FILL);
                AdiscopeError error = new AdiscopeError.Builder().xb3TraceId(parsedUnitInfo.getXb3TraceId()).build(AdiscopeError.NO_FILL);
                this.dispatchNoFill(unitId, error, args);
                return null;
            }
            return parsedUnitInfo;
        }

        // Both remaining cases, a failed status or a missing body, report UNIT_INFO_SERVER_ERROR;
        // only the log line differs.
        if (response.body() == null) {
            Logger2.info("Server response body is null.");
        } else {
            Logger2.info("Server response failed.");
        }

        args.putString("desc", AdiscopeDescription.UNIT_INFO_SERVER_ERROR);
        this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
        return null;
    }

    private UnitInfo parseUnitInfoResponse(String unitId) {
        // Same checks as parseUnitInfo applied to the stored offerwall response, without the
        // time-limit and no-fill checks.
        if (this.unitInfoResponse == null) {
            return null;
        }
        Bundle args = new Bundle();
        if (this.unitInfoResponse.code() == 401) {
            Logger2.info("Initialize failed.");
            args.putString("desc", AdiscopeDescription.UNIT_INFO_CLIENT_ERROR);
            this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
            return null;
        }
        if (!this.unitInfoResponse.isSuccessful()) {
            args.putString("desc", AdiscopeDescription.UNIT_INFO_SERVER_ERROR);
            this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
            Logger2.info("Server response failed.");
            return null;
        }
        UnitInfo parsedUnitInfo = (UnitInfo) this.unitInfoResponse.body();
        if (!parsedUnitInfo.isActive()) {
            args.putString("desc", AdiscopeDescription.UNIT_INFO_INACTIVE);
            this.notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, args);
            return null;
        }
        if (!parsedUnitInfo.isLive()) {
            args.putString("desc", AdiscopeDescription.UNIT_INFO_IS_NOT_LIVE);
            this.notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, args);
            return null;
        }
        return parsedUnitInfo;
    }

    final void prepareLoad(String unitId) {
        // Resets per-load counters and arms the timeout. It expects mediaInfo and unitInfo to be
        // set, since both are read without null checks.
        this.loadOrder = 1;
        int timeoutSeconds = this.loadTimeoutSeconds = mediaInfo.getRvLoadTimeoutSecond();
        this.isResurrection = false;
        // Seconds are multiplied by 1000L so the delay is computed as a long; 20 seconds gives
        // 20000 ms.
        this.handler.postDelayed(this.timeoutRunnable, timeoutSeconds * 1000L);
        // Example: 3 waterfall, 1 bidding and 0 direct instances give 4, reported as
        // load_totalInstanceCount.
        this.totalInstanceCount = unitInfo.getWaterfallInstances().size() + unitInfo.getBiddingInstances().size() + unitInfo.getDirectInstances().size();
        if (!unitInfo.getDirectInstances().isEmpty()) {
            // Every instance is stamped with the requested unit id and trace id, which later
            // callbacks use to match results and drop stale ones.
            for (UnitInfo.NetworkMeta unit : unitInfo.getDirectInstances()) {
                unit.setUnitName(unitId);
                unit.setXb3TraceId(unitInfo.getXb3TraceId());
                unit.setAdTransactionType(AdTransactionType.DIRECT_SOLD);
                unit.setDirectSold(true);
            }
        }

        if (!unitInfo.getBiddingInstances().isEmpty()) {
            for (UnitInfo.NetworkMeta unit : unitInfo.getBiddingInstances()) {
                unit.setUnitName(unitId);
                unit.setXb3TraceId(unitInfo.getXb3TraceId());
                unit.setAdTransactionType(AdTransactionType.BIDDING);
                unit.setIsBidding(true);
            }
            // Any bidding instance switches on the rule that a failure with a non-empty show list
            // still ends as a successful load.
            this.hasBidding = Boolean.TRUE;
        }

        if (!unitInfo.getWaterfallInstances().isEmpty()) {
            for (UnitInfo.NetworkMeta unit : unitInfo.getWaterfallInstances()) {
                unit.setUnitName(unitId);
                unit.setXb3TraceId(unitInfo.getXb3TraceId());
                unit.setAdTransactionType(AdTransactionType.WATERFALL);
            }
        }

        // Appends rather than replaces; startLoad has already cleared the waterfall and bidding
        // queues.
        this.directQueue.addAll(unitInfo.getDirectInstances());
        this.waterfallQueue.addAll(unitInfo.getWaterfallInstances());
        this.biddingQueue.addAll(unitInfo.getBiddingInstances());
    }

    private void notifyLoadFailed(String unitId, AdiscopeError error, Bundle args) {
        // Non-cached form: the load ends, the unit info expires and the timeout is removed.
        this.notifyLoadFailedWithFlag(unitId, error, args, false);
    }

    private void notifyLoadFailedWithFlag(final String unitId, final AdiscopeError error, Bundle args, boolean isCached) {
        // A failure after the load has ended is dropped, so only the first terminal outcome
        // counts.
        if (!this.isLoading) {
            return;
        }

        // With bidding, a failure still completes the load if something is already in the show list.
        if (this.hasBidding && error.getCode() != AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode()) {
            if (this.isOfferwallUnit(unitId)) {
                if (!this.offerwallShowList.isEmpty()) {
                    this.notifyLoaded(unitId, false);
                    return;
                }
            } else if (!this.showList.isEmpty()) {
                this.notifyLoaded(unitId, false);
                return;
            }
        }

        args.putLong("loadTime", Math.round((double) (System.currentTimeMillis() - this.loadStartTime)));
        args.putString("xb3TraceId", this.unitInfo != null ? this.unitInfo.getXb3TraceId() : "");
        args.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
        args.putInt("errorCode", error.getCode());
        args.putString("userId", CoreController.getInstance().getFullUserIdTag());
        args.putInt("isMediaFirstLoad", this.isFirstLoad ? 1 : 0);
        args.putBoolean("isMultiPreLoaded", this.preloadInfo != null && this.preloadInfo.isCompletedLoad());
        // Network errors and already-loading rejections go to rvNonLoadFail; all other failures go
        // to rvLoadFail.
        if (error.getCode() != AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode() && error.getCode() != AdiscopeError.NETWORK_ERROR.getCode()) {
            ReportLogQueue.getInstance().logEvent("rvLoadFail", args);
        } else {
            ReportLogQueue.getInstance().logEvent("rvNonLoadFail", args);
        }

        if (this.isFirstLoad) {
            this.isFirstLoad = false;
        }

        // Cached rejections stop after logging, so the running load keeps its state, timer and
        // lists.
        if (isCached) {
            return;
        }

        if (this.unitInfo != null) {
            // Expiring the unit info stops a late onAdLoaded from adding to showList for the
            // failed load.
            this.unitInfo.setExpired(true);
        }

        this.handler.removeCallbacks(this.timeoutRunnable);

        this.isLoading = false;
        // Clears the list of whichever kind of load was running; a regular failure also drops any
        // pending regular show.
        if (this.isOfferwallLoading) {
            this.offerwallShowList.clear();
        } else {
            this.showList.clear();
            this.pendingRegularShow = false;
        }

        // The primary flag is cleared either way, but the app is told only when a reward id is
        // set.
        if (this.isPrimaryLoad) {
            this.isPrimaryLoad = false;
            if (!this.hasRewardId) {
                return;
            }
        }

        if (this.isOfferwallLoading) {
            this.isOfferwallLoading = false;
            if (!this.isOfferwallMode) {
                return;
            }
        }

        // While a reward id is set, failures of non-primary units are kept from the app.
        if (!this.isPrimaryUnit(unitId) && this.hasRewardId) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RewardedVideoManager.this.listener != null) {
                    Logger2.debug("output.onRewardedVideoAdFailedToLoad : " + error);
                    RewardedVideoManager.this.listener.onRewardedVideoAdFailedToLoad(unitId, error);
                }
            }
        });
    }

    private void dispatchNoFill(final String unitId, final AdiscopeError error, Bundle args) {
        // Terminal like notifyLoadFailed, but unitInfo is not expired and the timeout stays
        // posted. The timeout then finds isLoading false and does nothing.
        if (!this.isLoading) {
            return;
        }

        args.putLong("loadTime", Math.round((double) (System.currentTimeMillis() - this.loadStartTime)));
        args.putString("xb3TraceId", this.unitInfo != null ? this.unitInfo.getXb3TraceId() : "");
        args.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
        args.putInt("errorCode", error.getCode());
        args.putString("userId", CoreController.getInstance().getFullUserIdTag());
        ReportLogQueue.getInstance().logEvent("rvNoFill", args);
        this.isLoading = false;
        if (this.isOfferwallLoading) {
            this.offerwallShowList.clear();
        } else {
            this.showList.clear();
            this.pendingRegularShow = false;
        }

        // Same gating as the failure path, except the offerwall flag is only reset when the load
        // was not a primary load.
        if (this.isPrimaryLoad) {
            this.isPrimaryLoad = false;
            if (!this.hasRewardId) {
                return;
            }
        } else if (this.isOfferwallLoading) {
            this.isOfferwallLoading = false;
            if (!this.isOfferwallMode) {
                return;
            }
        }

        if (!this.isPrimaryUnit(unitId) && this.hasRewardId) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RewardedVideoManager.this.listener != null) {
                    Logger2.debug("output.onRewardedVideoAdFailedToLoad : " + error);
                    RewardedVideoManager.this.listener.onRewardedVideoAdFailedToLoad(unitId, error);
                }
            }
        });
    }

    private void loadPreloadInstance(String networkName) {
        // Recorded here so later network-load events can report whether a user id was present.
        this.isUserIdValid = !CoreController.getInstance().isUserIdEmpty();
        AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkName);
        if (adapter == null) {
            return;
        }

        // Preloads carry the user parameter as trace id; reuseLoadedInstance swaps in the
        // instance's own trace id when the preload is later used.
        adapter.setAdiscopeTraceId(CoreController.getInstance().getUserParam());
        // Uses the first preload instance of this network; an empty id means no preload instance
        // and nothing is requested.
        String placementId = this.findPlacementId(networkName);
        if (!TextUtils.isEmpty(placementId)) {
            AdRequestState currentState = this.requestStates.get(buildStateKey(networkName, placementId));
            // A placement already loading or loaded, by a preload or a regular load, is not
            // requested twice.
            if (currentState != null && (currentState.getStatus() == RequestStatus.LOADING || currentState.getStatus() == RequestStatus.LOADED)) {
                Logger2.debugWithTag("jinara", "already loading or loaded placement => " + networkName + ", " + placementId);
                return;
            }
            // The floor is the best eCPM already preloaded. Example: results of 1.2 and 3.4 give
            // "3.4"; no results give "0.0".
            String priceFloor = String.valueOf(this.getHighestLoadedEcpm());
            Logger2.debugWithTag("jinara", networkName + " getHigherEcpmFromPreloadedList priceFloor => " + priceFloor);
            RVLoadRequest request = new RVLoadRequest.Builder(placementId).withNetworkName(networkName).setMuted(CoreController.getInstance().getConsent()).withPriceFloor(priceFloor).setIsBidding(this.isBiddingNetwork(networkName)).build();
            // The type comes from the network key alone: the key matched by isDirectSoldNetwork is
            // direct-sold, the key matched by isBiddingNetwork is bidding, and all others are
            // waterfall.
            AdTransactionType transactionType = this.isDirectSoldNetwork(networkName) ? AdTransactionType.DIRECT_SOLD : (this.isBiddingNetwork(networkName) ? AdTransactionType.BIDDING : AdTransactionType.WATERFALL);
            AdRequestState state = new AdRequestState(transactionType, LoadType.PRELOAD, networkName, placementId, RequestStatus.LOADING);
            // Registered as PRELOAD before the call, so the adapter's callback is routed to
            // handlePreloadLoaded or handlePreloadFailed.
            this.requestStates.put(buildStateKey(networkName, placementId), state);
            adapter.loadAd(request, false);
        }
    }

    private double getHighestLoadedEcpm() {
        // Returns 0.0 for an empty list, which the preload request passes on as the floor "0.0".
        if (this.loadResults.isEmpty()) {
            return 0.0;
        }
        double highestEcpm = 0.0;
        for (AdLoadResult result : this.loadResults) {
            if (highestEcpm < result.getEcpm()) {
                highestEcpm = result.getEcpm();
            }
        }
        return highestEcpm;
    }

    // Price floor for a bidding request: best waterfall eCPM already shown or loaded, else the instance's own.
    private double resolveEcpm(double nowEcpm) {
        // Example: waterfall entries of 2.5 and 1.0 in showList give 2.5. With none there, the
        // best waterfall load result is used. With none of those either, the instance's own eCPM
        // is used, and 0.0 when that is zero too.
        double higherEcpm = 0.0;
        if (!this.showList.isEmpty()) {
            for (UnitInfo.NetworkMeta nm : this.showList) {
                if (!nm.isDirectSold() && !nm.isBidding()) {
                    Logger2.debugWithTag("jinara", "get showList Ecpm => " + nm.getNetworkName() + "," + nm.getEcpm());
                    if (higherEcpm < nm.getEcpm()) {
                        higherEcpm = nm.getEcpm();
                    }
                }
            }
        }

        if (higherEcpm != 0.0) {
            return higherEcpm;
        }

        if (!this.loadResults.isEmpty()) {
            for (AdLoadResult lr : this.loadResults) {
                if (!lr.isDirectSold() && !lr.isBidding()) {
                    Logger2.debugWithTag("jinara", "get loadList Ecpm => " + lr.getNetworkName() + "," + lr.getEcpm());
                    if (higherEcpm < lr.getEcpm()) {
                        higherEcpm = lr.getEcpm();
                    }
                }
            }
        }

        if (higherEcpm != 0.0) {
            return higherEcpm;
        }
        if (nowEcpm != 0.0) {
            return nowEcpm;
        }
        return higherEcpm;
    }

    private String buildStateKey(String networkName, String placementId) {
        // Null parts become empty, so (net, null) maps to "net::"; findLoadingState splits on the
        // same separator.
        return new StringBuilder().append(networkName == null ? "" : networkName).append("::")
                .append(placementId == null ? "" : placementId).toString();
    }

    final void initRequestStates() {
        // Every preload instance starts as an IDLE PRELOAD entry, which isAllPreloadReady counts
        // as not ready until a result arrives.
        for (AdInstanceData instanceData : this.preloadInfo.getAllInstances()) {
            AdRequestState state = new AdRequestState(LoadType.PRELOAD, instanceData.getNetworkName(), instanceData.getPlacementId(), RequestStatus.IDLE);
            this.requestStates.put(this.buildStateKey(instanceData.getNetworkName(), instanceData.getPlacementId()), state);
        }
    }

    public void setInitializeListener(AdiscopeInitializeListener listener) {
        // Does nothing before core initialization; the listener is neither stored nor called.
        if (!CoreController.getInstance().isInitialized()) {
            return;
        }
        this.initializeListener = listener;
        this.fetchMediaInfo(new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                if (RewardedVideoManager.this.initializeListener != null) {
                    RewardedVideoManager.this.initializeListener.onInitialized(true);
                }
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                // With auto-initialize on, either multi-preload or plain initialization starts.
                // Otherwise the listener is told right away. When media info fails with an error
                // response, neither callback branch runs.
                if (RewardedVideoManager.this.mediaInfo != null && RewardedVideoManager.this.mediaInfo.isAutoInitialize()) {
                    if (RewardedVideoManager.this.mediaInfo.isMultiPreload()) {
                        RewardedVideoManager.this.startMultiPreload();
                    } else {
                        RewardedVideoManager.this.startInitialize();
                    }
                } else if (RewardedVideoManager.this.initializeListener != null) {
                    RewardedVideoManager.this.initializeListener.onInitialized(true);
                }
            }
        });
    }

    final void startInitialize() {
        // Runs at most once in effect: it is skipped before core init, without media info, or
        // after auto-init has already been reported.
        if (!CoreController.getInstance().isInitialized() || this.mediaInfo == null || this.isAutoInitialized) {
            return;
        }
        // The timeout reports initialization even if some networks never call back.
        this.scheduleInitTimeout();
        // Starts at the number of configured networks; each adapter that cannot be loaded is
        // subtracted so the count can still be reached.
        this.networkCount = this.mediaInfo.getNetworks().size();
        this.mediaInfo.setAutoInitializeTime(System.currentTimeMillis());
        // For the pair of network keys tested here, the first key's SDK starts while the second
        // key waits; the wait ends in initPendingNetwork once the first reports a result.
        if (this.mediaInfo.getNetworks().containsKey("admob") && this.mediaInfo.getNetworks().containsKey("vungle")) {
            this.admobInitPending = true;
        }

        // Iterates over a copy of the entries, so changes to the networks map during the loop do
        // not disturb the iteration.
        for (Map.Entry<String, MediaInfo.NetworkMeta> mapEntry : Set.copyOf(this.mediaInfo.getNetworks().entrySet())) {
            String networkName = mapEntry.getKey();
            MediaInfo.NetworkMeta networkMeta = mapEntry.getValue();
            networkMeta.setNetworkName(networkName);
            networkMeta.setElapsedTime(System.currentTimeMillis());
            // The key matched by isBiddingNetwork gets a separate adapter build on first sight,
            // which initMaxAdapter skips without its extra parameter.
            if (this.isMaxInitPending && networkName.equals("max")) {
                this.isMaxInitPending = false;
                initMaxAdapter(networkMeta);
            }

            Bundle bundle = new Bundle();
            AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkName);
            if (adapter == null) {
                try {
                    for (Map.Entry<String, String> entry : networkMeta.getServerParameters().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }

                    // Each adapter bundle holds the network's server parameters plus the
                    // child-media flag, proxy mode and network timeout.
                    bundle.putBoolean(KEY_IS_CHILD_MEDIA, AdiscopeSession.getInstance().isInitialized());
                    bundle.putString(KEY_CHILD_YN, CoreController.getInstance().getProxyMode());
                    bundle.putInt(KEY_NETWORK_TIMEOUT, mapEntry.getValue().getNetworkTimeout());
                    adapter = (AbsMediationRewardedVideoAdAdapter) AdapterRegistry.loadAdapter(this.getClass().getClassLoader(), networkName);
                } catch (Throwable t) {
                    // Adapter load failures skip this network and lower the expected count,
                    // whether the failure was a missing class, a version mismatch or anything
                    // else.
                    --this.networkCount;
                    if (t instanceof ClassCastException) {
                        Logger2.debug("Adiscope adapter not found : " + networkName + ", exception : " + t.getLocalizedMessage());
                        continue;
                    }
                    if (t instanceof VersionChecker.VersionException) {
                        Logger2.warn("Adiscope adapter version invalid : " + networkName + ", exception : " + t.getLocalizedMessage());
                        continue;
                    }
                    Logger2.debug("Adiscope adapter load failed : " + networkName + ", Throwable : " + t.getLocalizedMessage());
                    continue;
                }
            }

            // An adapter already initialized, for example by initMaxAdapter, is neither
            // initialized again nor put into the map again.
            if (!adapter.isAdapterInitialized()) {
                adapter.initialize(this.activity, CoreController.getInstance().getFullUserIdTag(), this, bundle);
                if (!this.adapters.containsKey(adapter.getName())) {
                    this.adapters.put(adapter.getName(), adapter);
                }
            }

            // admob and vungle are not initialized at the same time; the second waits for the first.
            if (adapter.getName().equals("admob") && this.vungleInitPending
                    || adapter.getName().equals("vungle") && this.admobInitPending) {
                continue;
            }

            // Whichever member of the pair reaches here first sets the flag that makes the other
            // wait.
            if (adapter.getName().equals("vungle")) {
                if (this.mediaInfo.getNetworks().containsKey("admob")) {
                    this.vungleInitPending = true;
                }
            } else if (adapter.getName().equals("admob") && this.mediaInfo.getNetworks().containsKey("vungle")) {
                this.admobInitPending = true;
            }

            adapter.networkSdkInitialize(mapEntry.getValue());
        }
    }

    private void scheduleInitTimeout() {
        long timeoutMs;
        // Default of 10 seconds, replaced by the timeout of the first non-bidding network the
        // iteration meets; postDelayed treats that value as milliseconds.
        timeoutMs = 10000L;
        for (MediaInfo.NetworkMeta networkMeta : this.mediaInfo.getNetworks().values()) {
            if (!TextUtils.isEmpty(networkMeta.getNetworkName()) && !isBiddingNetwork(networkMeta.getNetworkName())) {
                timeoutMs = networkMeta.getNetworkTimeout();
                break;
            }
        }

        this.handler.postDelayed(this::notifyAutoInitialized, timeoutMs);
    }

    private void notifyAutoInitialized() {
        // Idempotent: the timeout and the counting paths can both call it, but the listener hears
        // only once.
        if (this.isAutoInitialized) {
            return;
        }
        this.isAutoInitialized = true;
        Bundle bundle = new Bundle();
        bundle.putLong("initializedTotalTime", this.mediaInfo.getAutoInitializeTime());
        ReportLogQueue.getInstance().logEvent("autoInitializedSuccess", bundle);
        AdiscopeInitializeListener currentListener = this.initializeListener;
        if (currentListener != null) {
            currentListener.onInitialized(true);
        }
    }

    private void reportInitFailure(AdiscopeError error, Bundle params) {
        // A missing bundle is replaced so the error code can always be attached.
        if (params == null) {
            params = new Bundle();
        }
        params.putInt("errorCode", error.getCode());
        this.onInitNetworkInitializedFail(error, params, null);
    }

    private void reportInitFail(AdiscopeError error, Bundle bundle) {
        // Logs only when a bundle is given; a null bundle makes this a no-op.
        if (bundle != null) {
            bundle.putInt("errorCode", error.getCode());
            ReportLogQueue.getInstance().logEvent("initNetworkInitializedFail", bundle);
        }
    }

    private void startMultiPreload() {
        // Set before posting so the load callbacks treat results as preloads; it is reset if
        // posting fails.
        this.isPreloading = true;
        try {
            this.handler.post(() -> CoreController.getInstance().runWhenInitialized(() -> {
                // The timer is created before preload info is fetched; this method does not start
                // it.
                this.createPreloadTimer();
                this.fetchPreloadInfo(new PreloadStartCallback(this));
            }));
        } catch (Throwable t) {
            this.isPreloading = false;
            Bundle args = new Bundle();
            args.putString("desc", AdiscopeDescription.ADISCOPE_MULTI_PRELOAD_EXCEPTION + t.getLocalizedMessage());
            this.notifyLoadFailed(this.preloadUnitId, AdiscopeError.INTERNAL_ERROR, args);
        }
    }

    private void fetchPreloadInfo(final Callback callback) {
        // Fetches only once; with preload info already present, neither branch of the callback
        // runs.
        if (this.preloadInfo == null) {
            Executor<PreloadInfo> unitInfoExecutor = AdiscopeSession.getAdiscopeServiceInstance().getMultiPreloadUnitInfo();
            AdiscopeSession.getInstance().request(unitInfoExecutor, new Callback() {
                @Override
                public void onFailure(Executor executor, Throwable t) {
                    Logger2.info("Fail to query MediaInfo/Preload UnitInfo");
                    Bundle args = new Bundle();
                    args.putString("desc", AdiscopeDescription.PRELOAD_UNIT_INFO_FAILURE + t.getLocalizedMessage());
                    RewardedVideoManager.this.reportInitFail(AdiscopeError.NETWORK_ERROR, args);
                    callback.onFailure(executor, t);
                }

                @Override
                public void onResponse(Executor executor, Response response) {
                    Bundle args = new Bundle();
                    // A 401, an unsuccessful status and an empty body all log
                    // initNetworkInitializedFail and call onFailure with a null throwable.
                    if (response.code() == 401) {
                        Logger2.info("Initialize failed.");
                        args.putString("desc", AdiscopeDescription.PRELOAD_UNIT_INFO_CLIENT_ERROR);
                        RewardedVideoManager.this.reportInitFail(AdiscopeError.INTERNAL_ERROR, args);
                        callback.onFailure(executor, null);
                    } else if (!response.isSuccessful()) {
                        Logger2.info("Server response failed.");
                        args.putString("desc", AdiscopeDescription.PRELOAD_UNIT_INFO_SERVER_ERROR);
                        RewardedVideoManager.this.reportInitFail(AdiscopeError.INTERNAL_ERROR, args);
                        callback.onFailure(executor, null);
                    } else if (response.body() == null) {
                        Logger2.info("Response body is empty");
                        args.putString("desc", AdiscopeDescription.PRELOAD_UNIT_INFO_BODY_EMPTY);
                        RewardedVideoManager.this.reportInitFail(AdiscopeError.INTERNAL_ERROR, args);
                        callback.onFailure(executor, null);
                    } else {
                        // Stored before onResponse so the callback can read it; the callback gets
                        // nulls.
                        RewardedVideoManager.this.preloadInfo = (PreloadInfo) response.body();
                        callback.onResponse(null, null);
                    }
                }
            });
        }
    }

    // Direct-sold instances go first, then waterfall or bidding depending on what the show list holds.
    final void loadNextInstances(String unitId) {
        // The direct queue is always drained first, and in a normal load with no waterfall
        // instances, bidding waits for the direct-sold result.
        if (!this.directQueue.isEmpty()) {
            this.loadFromQueue(unitId, this.directQueue);
            // In a non-preloading load with direct-sold entries and no waterfall entries,
            // only the direct-sold entries go out now. Bidding waits for their result.
            if (!this.isPreloading && this.unitInfo.getWaterfallInstances().isEmpty()) {
                Logger2.debugWithTag("jinara", "wait to next network load => " + this.isPreloading + ", " + this.waterfallQueue.size() + ", " + this.biddingQueue.size());
                return;
            }
        }

        // Reads as (list empty and waterfall queued) or bidding already in the list: load
        // waterfall. Otherwise, with no direct-sold or bidding entry listed and bidding queued,
        // load bidding; all remaining cases fall back to waterfall. Example: empty list with
        // waterfall [w1, w2] and bidding [b1] loads w1 and w2 first.
        if (this.isListEmpty(unitId) && !this.waterfallQueue.isEmpty() || this.isBiddingInList(unitId)) {
            this.loadFromQueue(unitId, this.waterfallQueue);
        } else if (!this.hasDirectSoldInList(unitId) && !this.isBiddingInList(unitId) && !this.biddingQueue.isEmpty()) {
            this.loadFromQueue(unitId, this.biddingQueue);
        } else {
            this.loadFromQueue(unitId, this.waterfallQueue);
        }
    }

    private void loadFromQueue(String unitId, Queue<UnitInfo.NetworkMeta> queue) {
        // Drains the whole queue in one pass; one call requests every queued instance, not just
        // the head.
        while (!queue.isEmpty()) {
            UnitInfo.NetworkMeta networkMeta = this.prepareNetworkMeta(queue.poll());
            if (networkMeta != null) {
                // May call onAdLoaded synchronously with a cached result before anything new is
                // requested.
                this.reuseLoadedInstance(networkMeta);
                if (this.findLoadResult(networkMeta.getNetworkName(), networkMeta.getPlacementId()) != null) {
                    Logger2.debugWithTag("jinara", "이미 재사용 가능한 인스턴스가 로드되어 있어 RV 로드 진행하지 않음 " + networkMeta.getNetworkName() + ", " + networkMeta.getPlacementId());
                    // Stops draining once a reusable result is found, so the remaining entries
                    // stay queued for the next step.
                    return;
                }

                // An instance still loading from an earlier request is skipped, not requested
                // twice.
                if (this.isNetworkLoading(networkMeta)) {
                    Logger2.debugWithTag("jinara", "이미 로드 중인 인스턴스" + networkMeta.getNetworkName() + ", " + networkMeta.getPlacementId());
                    continue;
                }
                this.loadInstance(unitId, networkMeta);
            }
        }
    }

    private void notifyLoaded(final String unitId, boolean isCached) {
        // Ends the load before logging so callbacks arriving during the report see it finished.
        this.isLoading = false;
        // Regular readiness is set for any regular unit, and for an offerwall unit only when
        // regular instances exist.
        if (!this.isOfferwallUnit(unitId) || !this.showList.isEmpty()) {
            this.isRegularReady = true;
        }

        // Cached answers skip the success event, so rvLoadSuccess counts each real load once.
        if (!isCached) {
            Bundle extras = new Bundle();
            extras.putLong("loadTime", Math.round((double) (System.currentTimeMillis() - this.loadStartTime)));
            extras.putString("xb3TraceId", this.unitInfo != null ? this.unitInfo.getXb3TraceId() : "");
            extras.putString("userId", CoreController.getInstance().getFullUserIdTag());
            extras.putInt("isMediaFirstLoad", this.isFirstLoad ? 1 : 0);
            extras.putBoolean("isMultiPreLoaded", this.preloadInfo != null && this.preloadInfo.isCompletedLoad());
            if (this.isFirstLoad) {
                this.isFirstLoad = false;
            }

            JSONArray loadList = new JSONArray();
            // The logged list shows the instance names of whichever list this load filled.
            if (this.isOfferwallLoading) {
                for (UnitInfo.NetworkMeta nm : this.offerwallShowList) {
                    loadList.put(nm.getInstanceName());
                }
                extras.putInt("showListCount", this.offerwallShowList.size());
            } else {
                for (UnitInfo.NetworkMeta nm : this.showList) {
                    loadList.put(nm.getInstanceName());
                }
                extras.putInt("showListCount", this.showList.size());
            }

            extras.putString("showList", loadList.toString());
            ReportLogQueue.getInstance().logEvent("rvLoadSuccess", extras);
        }

        this.handler.removeCallbacks(this.timeoutRunnable);
        // Same gating as failures: primary loads need a reward id, and offerwall loads need
        // offerwall mode.
        if (this.isPrimaryLoad) {
            this.isPrimaryLoad = false;
            if (!this.hasRewardId) {
                return;
            }
        } else if (this.isOfferwallLoading) {
            this.isOfferwallLoading = false;
            if (!this.isOfferwallMode) {
                return;
            }
        }

        // A regular load that only refilled the list for a pending show is not announced; the
        // pending flag is consumed here.
        if (!this.isOfferwallUnit(unitId) && !this.isOfferwallMode && this.pendingRegularShow) {
            this.pendingRegularShow = false;
            return;
        }

        // While a reward id is set, only the primary unit's success reaches the app.
        if (!this.isPrimaryUnit(unitId) && this.hasRewardId) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RewardedVideoManager.this.listener != null) {
                    Logger2.debug("output.onRewardedVideoAdLoaded");
                    // A null unit id is reported to the app as an empty string.
                    RewardedVideoManager.this.listener.onRewardedVideoAdLoaded(unitId == null ? "" : unitId);
                }
            }
        });
    }

    private void initMaxAdapter(MediaInfo.NetworkMeta baseNetworkMeta) {
        if (baseNetworkMeta != null) {
            // Built here only when the network's server parameters have a non-empty value under
            // the checked key; otherwise initNetworkAdapter may build it later.
            if (TextUtils.isEmpty(baseNetworkMeta.getServerParameters().get("amazonAppId"))) {
                return;
            }

            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : baseNetworkMeta.getServerParameters().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            bundle.putBoolean(KEY_IS_CHILD_MEDIA, AdiscopeSession.getInstance().isInitialized());
            bundle.putString(KEY_CHILD_YN, CoreController.getInstance().getProxyMode());
            bundle.putInt(KEY_NETWORK_TIMEOUT, baseNetworkMeta.getNetworkTimeout());

            try {
                AbsMediationRewardedVideoAdAdapter adapter = (AbsMediationRewardedVideoAdAdapter) AdapterRegistry.loadAdapter(this.getClass().getClassLoader(), baseNetworkMeta.getNetworkName());
                adapter.initialize(this.activity, CoreController.getInstance().getFullUserIdTag(), this, bundle);
                // Registered even though its SDK start is left to the normal loop.
                this.adapters.put(adapter.getName(), adapter);
            } catch (Throwable t) {
                if (t instanceof ClassCastException) {
                    Logger2.debug("Adiscope adapter not found : max, exception : " + t.getLocalizedMessage());
                } else if (t instanceof VersionChecker.VersionException) {
                    Logger2.warn("Adiscope adapter version invalid : max, exception : " + t.getLocalizedMessage());
                } else {
                    Logger2.debug("Adiscope adapter load failed : max, Throwable : " + t.getLocalizedMessage());
                }
            }
        }
    }

    private void initMaxWithAmazon(String unitId, MediaInfo.NetworkMeta networkMeta, UnitInfo.NetworkMeta nextMeta) {
        if (networkMeta != null && nextMeta != null) {
            // Applies only when the next bidding instance belongs to the network matched by
            // isBiddingNetwork and carries the checked parameter.
            if (!nextMeta.getNetworkName().equals("max")) {
                return;
            }

            if (TextUtils.isEmpty(nextMeta.getServerParameters().get("amazonAppId"))) {
                return;
            }

            if (nextMeta.getServerParameters() != null) {
                Bundle bundle = new Bundle();
                // Media-level parameters go in first and instance parameters second, so instance
                // values win on shared keys.
                for (Map.Entry<String, String> entry : networkMeta.getServerParameters().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, String> entry : nextMeta.getServerParameters().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                bundle.putBoolean(KEY_IS_CHILD_MEDIA, AdiscopeSession.getInstance().isInitialized());
                bundle.putString(KEY_CHILD_YN, CoreController.getInstance().getProxyMode());
                bundle.putString(KEY_UNIT_ID, unitId);
                bundle.putInt(KEY_NETWORK_TIMEOUT, networkMeta.getNetworkTimeout());

                try {
                    AbsMediationRewardedVideoAdAdapter adapter = (AbsMediationRewardedVideoAdAdapter) AdapterRegistry.loadAdapter(this.getClass().getClassLoader(), nextMeta.getNetworkName());
                    adapter.initialize(this.activity, CoreController.getInstance().getFullUserIdTag(), this, bundle);
                    this.adapters.put(adapter.getName(), adapter);
                } catch (Throwable t) {
                    if (t instanceof ClassCastException) {
                        Logger2.debug("Adiscope adapter not found : " + nextMeta.getNetworkName() + ", exception : " + t.getLocalizedMessage());
                    } else if (t instanceof VersionChecker.VersionException) {
                        Logger2.warn("Adiscope adapter version invalid : " + nextMeta.getNetworkName() + ", exception : " + t.getLocalizedMessage());
                    } else {
                        Logger2.debug("Adiscope adapter load failed : " + nextMeta.getNetworkName() + ", Throwable : " + t.getLocalizedMessage());
                    }
                }
            }
        }
    }

    private void initNetworkAdapter(String unitId, UnitInfo.NetworkMeta networkMeta) {
        // Instances whose network is missing from media info are skipped without any event.
        MediaInfo.NetworkMeta baseNetworkMeta = this.mediaInfo.getNetworks().get(networkMeta.getNetworkName());
        if (baseNetworkMeta == null) {
            return;
        }

        // Looks at the next queued bidding instance, so the bidding adapter can be built with its
        // parameters before that instance is polled.
        UnitInfo.NetworkMeta nextMeta = this.biddingQueue.peek();
        if (this.isMaxInitPending && (networkMeta.getNetworkName().equals("max") || nextMeta != null && nextMeta.getNetworkName().equals("max"))) {
            this.isMaxInitPending = false;
            this.initMaxWithAmazon(unitId, this.mediaInfo.getNetworks().get("max"), nextMeta);
        }

        Bundle bundle = new Bundle();
        AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
        if (adapter == null) {
            try {
                // The bundle is filled only when the adapter must be created; an existing adapter
                // is initialized with an empty bundle.
                for (Map.Entry<String, String> entry : this.mediaInfo.getValidNetworkMetas().get(networkMeta.getNetworkName()).getServerParameters().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                bundle.putBoolean(KEY_IS_CHILD_MEDIA, AdiscopeSession.getInstance().isInitialized());
                bundle.putString(KEY_CHILD_YN, CoreController.getInstance().getProxyMode());
                bundle.putString(KEY_UNIT_ID, unitId);
                bundle.putInt(KEY_NETWORK_TIMEOUT, baseNetworkMeta.getNetworkTimeout());
                adapter = (AbsMediationRewardedVideoAdAdapter) AdapterRegistry.loadAdapter(this.getClass().getClassLoader(), networkMeta.getNetworkName());
            } catch (Throwable t) {
                // The network is marked invalid under both the instance name and the network name
                // before the load is reported with RESULT_NOT_FOUND_ADAPTER.
                this.mediaInfo.removeInvalidNetwork(networkMeta.getInstanceName());
                if (t instanceof ClassCastException) {
                    Logger2.debug("Adiscope adapter not found : " + networkMeta.getNetworkName() + ", exception : " + t.getLocalizedMessage());
                } else if (t instanceof VersionChecker.VersionException) {
                    Logger2.warn("Adiscope adapter version invalid : " + networkMeta.getNetworkName() + ", exception : " + t.getLocalizedMessage());
                } else {
                    Logger2.debug("Adiscope adapter load failed : " + networkMeta.getNetworkName() + ", Throwable : " + t.getLocalizedMessage());
                }

                Bundle args = this.buildLoadBundle(new Bundle(), networkMeta);
                args.putString("desc", AdiscopeDescription.NETWORK_NOT_FOUND);
                args.putInt("result", AdiscopeNetworkResult.RESULT_NOT_FOUND_ADAPTER);
                ReportLogQueue.getInstance().logEvent("rvNetworkLoad", args);
                this.mediaInfo.removeInvalidNetwork(networkMeta.getNetworkName());
                // The instance gets no load callback here, so its state stays as
                // prepareNetworkMeta left it.
                return;
            }
        }

        if (!adapter.isAdapterInitialized()) {
            adapter.initialize(this.activity, CoreController.getInstance().getFullUserIdTag(), this, bundle);
            if (!this.adapters.containsKey(adapter.getName())) {
                this.adapters.put(adapter.getName(), adapter);
            }
        }

        // After initialization the instance is requested at once through loadAdapter.
        this.loadAdapter(networkMeta, adapter);
    }

    private void loadInstance(String unitId, UnitInfo.NetworkMeta networkMeta) {
        AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
        // An initialized adapter loads directly; otherwise initNetworkAdapter builds or
        // initializes it first and then loads.
        if (adapter != null && adapter.isAdapterInitialized()) {
            this.loadAdapter(networkMeta, adapter);
        } else {
            this.initNetworkAdapter(unitId, networkMeta);
        }
    }

    private void loadAdapter(UnitInfo.NetworkMeta networkMeta, AbsMediationRewardedVideoAdAdapter adapter) {
        // The adapter's trace id is switched to this instance's before each request.
        adapter.setAdiscopeTraceId(networkMeta.getAdiscopeTraceId());
        networkMeta.getServerParameters().put(KEY_CHILD_YN, CoreController.getInstance().getProxyMode());
        // Only bidding requests carry a price floor, taken from resolveEcpm.
        RVLoadRequest request = networkMeta.isBidding()
                ? new RVLoadRequest.Builder(networkMeta.getPlacementId()).withNetworkName(networkMeta.getNetworkName())
                .setMuted(CoreController.getInstance().getConsent().booleanValue()).withPriceFloor(String.valueOf(this.resolveEcpm(networkMeta.getEcpm())))
                .setIsBidding(networkMeta.isBidding()).build()
                : new RVLoadRequest.Builder(networkMeta.getPlacementId()).withNetworkName(networkMeta.getNetworkName())
                .setMuted(CoreController.getInstance().getConsent().booleanValue()).setIsBidding(networkMeta.isBidding()).build();
        AdRequestState state = new AdRequestState(networkMeta.getAdTransactionType(), LoadType.REGULAR_LOAD, networkMeta.getNetworkName(), networkMeta.getPlacementId(), RequestStatus.LOADING);
        String stateKey = this.buildStateKey(networkMeta.getNetworkName(), networkMeta.getPlacementId());
        // Recorded as LOADING before the adapter runs, so isNetworkLoading and hasBiddingLoading
        // see the request at once.
        this.requestStates.put(stateKey, state);

        try {
            // The request itself runs later on the handler; this try only covers posting, and a
            // failure there is routed through onAdFailedToLoad.
            handler.post(() -> adapter.loadWithSdkInitialize(request));
        } catch (Throwable t) {
            Bundle args = new Bundle();
            args.putString("desc", AdiscopeDescription.ADISCOPE_LOAD_EXCEPTION + t.getLocalizedMessage());
            this.onAdFailedToLoad(new NetworkResponseData(networkMeta.getNetworkName(), networkMeta.getPlacementId()), AdiscopeError.INTERNAL_ERROR, args);
        }
    }

    private UnitInfo.NetworkMeta prepareNetworkMeta(UnitInfo.NetworkMeta networkMeta) {
        if (networkMeta == null) {
            return null;
        }
        String stateKey = this.buildStateKey(networkMeta.getNetworkName(), networkMeta.getPlacementId());
        AdRequestState currentState = this.requestStates.get(stateKey);
        // A fresh IDLE state replaces a missing or FAILED one; LOADING and LOADED states,
        // including those from preloads, are kept.
        if (!this.requestStates.containsKey(stateKey) || currentState != null && currentState.getStatus() == RequestStatus.FAILED) {
            AdRequestState state = new AdRequestState(networkMeta.getAdTransactionType(), LoadType.REGULAR_LOAD, networkMeta.getNetworkName(), networkMeta.getPlacementId(), RequestStatus.IDLE);
            this.requestStates.put(stateKey, state);
        }

        // Re-derives the flags from the transaction type prepareLoad assigned.
        if (networkMeta.getAdTransactionType() == AdTransactionType.DIRECT_SOLD) {
            networkMeta.setDirectSold(true);
        } else if (networkMeta.getAdTransactionType() == AdTransactionType.BIDDING) {
            networkMeta.setIsBidding(true);
        }

        // Example: after prepareLoad, three polled instances get load orders 1, 2 and 3, whatever
        // queue they came from.
        networkMeta.setLoadOrder(this.loadOrder++);
        networkMeta.setElapsedTime(System.currentTimeMillis());
        networkMeta.setIsVolumeOff(CoreController.getInstance().getConsent());
        return networkMeta;
    }

    private AdLoadResult buildLoadResult(NetworkResponseData resp, AdInstanceData networkMeta, AdRequestState requestState) {
        long currentTime = System.currentTimeMillis();
        // Elapsed time runs from the state's load start to now; the load date marks when the
        // result may stop being reusable.
        return new AdLoadResult.Builder(networkMeta.getInstanceName(), resp.getPlacementId())
                .withNetworkName(resp.getNetworkName()).setClientCallback(networkMeta.isClientReward())
                .setBiddingInfo(resp.getBiddingInfo())
                .setBidding(requestState.getAdTransactionType() == AdTransactionType.BIDDING)
                .setDirectSold(requestState.getAdTransactionType() == AdTransactionType.DIRECT_SOLD)
                .setEcpm(networkMeta.getEcpm()).setElapsedTime(currentTime - requestState.getLoadStartTime())
                .setLoadDate(currentTime).build();
    }

    private PreloadInfo.NetworkMeta.Instance findPreloadInstance(String networkName) {
        // Returns the first preload instance of the network and casts it to the preload instance
        // type.
        for (AdInstanceData networkMeta : this.preloadInfo.getAllInstances()) {
            if (networkMeta.getNetworkName().equals(networkName)) {
                return (PreloadInfo.NetworkMeta.Instance) networkMeta;
            }
        }
        return null;
    }

    private String findPlacementId(String networkName) {
        // First match only; networks with several preload instances always use the first
        // placement.
        for (AdInstanceData networkMeta : this.preloadInfo.getAllInstances()) {
            if (networkMeta.getNetworkName().equals(networkName)) {
                return networkMeta.getPlacementId();
            }
        }
        return "";
    }

    private boolean isAllPreloadReady() {
        // Outside multi-preload this always answers true.
        if (!this.isPreloading) {
            return true;
        }
        for (AdInstanceData instanceData : this.preloadInfo.getAllInstances()) {
            AdRequestState state = this.requestStates.get(this.buildStateKey(instanceData.getNetworkName(), instanceData.getPlacementId()));
            if (state == null) {
                return false;
            }
            // An instance with no state, or one still IDLE or LOADING, holds back the preload
            // summary.
            if (state.getStatus() == RequestStatus.IDLE || state.getStatus() == RequestStatus.LOADING) {
                return false;
            }
        }
        return true;
    }

    private boolean hasNetworkInstance(String networkName) {
        // Searches direct, then bidding, then waterfall instances of the current unit info by
        // network name.
        if (this.unitInfo.getDirectInstances() != null) {
            for (UnitInfo.NetworkMeta meta : this.unitInfo.getDirectInstances()) {
                if (meta.getNetworkName().equals(networkName)) {
                    return true;
                }
            }
        }
        if (this.unitInfo.getBiddingInstances() != null) {
            for (UnitInfo.NetworkMeta meta : this.unitInfo.getBiddingInstances()) {
                if (meta.getNetworkName().equals(networkName)) {
                    return true;
                }
            }
        }
        for (UnitInfo.NetworkMeta meta : this.unitInfo.getWaterfallInstances()) {
            if (meta.getNetworkName().equals(networkName)) {
                return true;
            }
        }
        return false;
    }

    private void reportInitNetworkLoad(String networkName, Bundle params) {
        // Three specific network keys also report the adapter's trace id as networkUserId.
        if (networkName.equals("vungle") || networkName.equals("pangle") || networkName.equals("max")) {
            AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkName);
            if (adapter != null && !TextUtils.isEmpty(adapter.getAdiscopeTraceId())) {
                params.putString("networkUserId", adapter.getAdiscopeTraceId());
            }
        }

        ReportLogQueue.getInstance().logEvent("initNetworkLoad", params);
    }

    private Bundle buildPreloadBundle(Bundle bundle, NetworkResponseData resp, PreloadInfo.NetworkMeta.Instance networkMeta, AdRequestState requestState) {
        IMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
        String networkVersion = adapter != null && adapter.getVersionName() != null ? adapter.getVersionName() : "";
        if (bundle == null) {
            bundle = new Bundle();
        }

        // isBidding here comes from the network key, not from the request state.
        bundle.putBoolean("isBidding", this.isBiddingNetwork(networkMeta.getNetworkName()));
        bundle.putString("network", networkMeta.getNetworkName());
        bundle.putString("networkVersion", networkVersion);
        bundle.putDouble("ecpm", networkMeta.getEcpm());
        bundle.putString("placement_id", networkMeta.getPlacementId());
        bundle.putString("instanceName", networkMeta.getInstanceName());
        bundle.putDouble("networkTime", (double) (System.currentTimeMillis() - requestState.getLoadStartTime()));
        bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
        // Calling this marks the network, so a later event for the same network reports false.
        bundle.putBoolean("isNetworkFirstLoad", this.markNetworkFirstLoad(networkMeta.getNetworkName()));
        bundle.putBoolean("isInstanceReuse", false);
        bundle.putInt("isUserId", this.isUserIdValid ? 1 : 0);
        if (this.isBiddingNetwork(networkMeta.getNetworkName())) {
            bundle.putAll(resp.getBiddingInfo());
        }

        return bundle;
    }

    private Bundle buildLoadBundle(Bundle args, UnitInfo.NetworkMeta networkMeta) {
        IMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
        String networkVersion;
        String placementId;
        // Placement id and version are both blank when the adapter is missing or has no version
        // name.
        if (adapter != null && adapter.getVersionName() != null) {
            networkVersion = adapter.getVersionName();
            placementId = networkMeta.getPlacementId();
        } else {
            networkVersion = "";
            placementId = "";
        }

        if (args == null) {
            args = new Bundle();
        }

        args.putBoolean("isBidding", networkMeta.isBidding());
        args.putString("xb3TraceId", networkMeta.getXb3TraceId());
        args.putString("network", networkMeta.getNetworkName());
        args.putString("adiscopeTraceId", networkMeta.getAdiscopeTraceId());
        args.putString("networkVersion", networkVersion);
        args.putDouble("ecpm", networkMeta.getEcpm());
        args.putString("placement_id", placementId);
        args.putString("unitId", networkMeta.getUnitName());
        args.putString("instanceName", networkMeta.getInstanceName());
        args.putString("userId", CoreController.getInstance().getFullUserIdTag());
        // isTimeOut is true for a network timeout or for a result that arrived after the load
        // ended.
        args.putBoolean("isTimeOut", networkMeta.isNetworkTimeout() || networkMeta.isLoadTimeout());
        return args;
    }

    private boolean markNetworkFirstLoad(String networkName) {
        // Set.add returns true only the first time a name is added.
        return this.initializedNetworks.add(networkName);
    }

    private UnitInfo.NetworkMeta findShownNetworkMeta(NetworkResponseData data, boolean isOfferwall) {
        // Without unit info nothing is matched, so every show callback is ignored.
        if (this.unitInfo == null) {
            return null;
        }
        // The list is chosen by offerwall mode, not by the instance's unit.
        ArrayList<UnitInfo.NetworkMeta> targetList = isOfferwall ? this.offerwallShowList : this.showList;
        for (UnitInfo.NetworkMeta nm : targetList) {
            if (nm.getNetworkName().equals(data.getNetworkName()) && nm.getPlacementId().equals(data.getPlacementId())) {
                return nm;
            }
        }
        return null;
    }

    private UnitInfo.NetworkMeta findNetworkMeta(NetworkResponseData data) {
        UnitInfo currentUnitInfo = this.unitInfo;
        if (currentUnitInfo == null) {
            return null;
        }
        // Searches waterfall, then bidding, then direct-sold; the first entry with the same
        // network and placement wins.
        for (UnitInfo.NetworkMeta nm : currentUnitInfo.getWaterfallInstances()) {
            if (nm.getNetworkName().equals(data.getNetworkName()) && nm.getPlacementId().equals(data.getPlacementId())) {
                return nm;
            }
        }
        for (UnitInfo.NetworkMeta nm : this.unitInfo.getBiddingInstances()) {
            if (nm.getNetworkName().equals(data.getNetworkName()) && nm.getPlacementId().equals(data.getPlacementId())) {
                return nm;
            }
        }
        for (UnitInfo.NetworkMeta nm : this.unitInfo.getDirectInstances()) {
            if (nm.getNetworkName().equals(data.getNetworkName()) && nm.getPlacementId().equals(data.getPlacementId())) {
                return nm;
            }
        }
        return null;
    }

    private boolean hasValidLoadResult(UnitInfo.NetworkMeta networkMeta) {
        AdLoadResult loadResult = this.findLoadResult(networkMeta.getNetworkName(), networkMeta.getPlacementId());
        // A result loaded before the last midnight counts as expired.
        return loadResult != null && !Utils.isMidnightPassed(loadResult.getLoadDate());
    }

    private AdLoadResult findLoadResult(String networkName, String placementId) {
        for (AdLoadResult lr : this.loadResults) {
            // Entries with a null, or empty network or placement are skipped rather than matched.
            if (lr != null && !TextUtils.isEmpty(lr.getNetworkName()) && !TextUtils.isEmpty(lr.getPlacementId())
                    && lr.getNetworkName().equals(networkName) && lr.getPlacementId().equals(placementId)) {
                return lr;
            }
        }
        return null;
    }

    private boolean isWaterfallIdle() {
        for (Map.Entry<String, AdRequestState> entry : this.requestStates.entrySet()) {
            AdRequestState value = entry.getValue();
            // Only regular-load waterfall requests count; waterfall preloads in flight do not stop
            // the flow.
            if (value.getAdTransactionType() == AdTransactionType.WATERFALL
                    && value.getLoadType() == LoadType.REGULAR_LOAD && value.getStatus() == RequestStatus.LOADING) {
                return false;
            }
        }
        return true;
    }

    private boolean hasBiddingLoading() {
        // Regular bidding requests still loading make the load wait before reporting success or
        // no-more-items.
        for (AdRequestState value : this.requestStates.values()) {
            if (value.getAdTransactionType() == AdTransactionType.BIDDING
                    && value.getLoadType() == LoadType.REGULAR_LOAD && value.getStatus() == RequestStatus.LOADING) {
                return true;
            }
        }
        return false;
    }

    private boolean hasDirectSoldLoading() {
        for (AdRequestState value : this.requestStates.values()) {
            if (value.getAdTransactionType() == AdTransactionType.DIRECT_SOLD
                    && value.getLoadType() == LoadType.REGULAR_LOAD && value.getStatus() == RequestStatus.LOADING) {
                return true;
            }
        }
        return false;
    }

    private boolean isDirectSoldTimeout() {
        // Reads the first direct-sold state the map iteration meets and returns its timeout flag;
        // later entries are not looked at.
        for (AdRequestState value : this.requestStates.values()) {
            if (value.getAdTransactionType() == AdTransactionType.DIRECT_SOLD) {
                return value.isTimeout();
            }
        }
        return false;
    }

    private boolean isListEmpty(String unitId) {
        // The list is chosen by the unit id.
        return (this.isOfferwallUnit(unitId) ? this.offerwallShowList : this.showList).isEmpty();
    }

    private boolean isBiddingInList(String unitId) {
        ArrayList<UnitInfo.NetworkMeta> targetList = this.isOfferwallUnit(unitId) ? this.offerwallShowList : this.showList;
        for (UnitInfo.NetworkMeta nm : targetList) {
            if (nm.isBidding()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasDirectSoldInList(String unitId) {
        ArrayList<UnitInfo.NetworkMeta> targetList = this.isOfferwallUnit(unitId) ? this.offerwallShowList : this.showList;
        for (UnitInfo.NetworkMeta nm : targetList) {
            if (nm.isDirectSold()) {
                return true;
            }
        }
        return false;
    }

    private boolean isNetworkLoading(UnitInfo.NetworkMeta networkMeta) {
        String stateKey = this.buildStateKey(networkMeta.getNetworkName(), networkMeta.getPlacementId());
        AdRequestState state = this.requestStates.get(stateKey);
        return state != null && state.getStatus() == RequestStatus.LOADING;
    }

    private AdRequestState findLoadingState(String networkName) {
        for (String key : this.requestStates.keySet()) {
            // The key is split on the "::" separator; "net::p1" gives "net".
            String networkPrefix = key.split("::")[0];
            if (!TextUtils.isEmpty(networkPrefix) && networkName.equals(networkPrefix)) {
                AdRequestState state = this.requestStates.get(key);
                // Only regular requests still loading match, so preload entries never receive init
                // callbacks through this path.
                if (state != null && state.getLoadType() == LoadType.REGULAR_LOAD && state.getStatus() == RequestStatus.LOADING) {
                    return state;
                }
            }
        }
        return null;
    }

    public void loadIfOfferwallEnabled(String unitId) {
        OfferwallUnitInfo.RVConfig config = this.offerwallRvConfig;
        // Fetches offerwall info only when a config with rewarded video turned on exists and the
        // id is the offerwall unit.
        if (config != null && config.isRvUse() && this.isOfferwallUnit(unitId)) {
            this.fetchOfferwallUnit(unitId);
        }
    }

    private void setActivityForAdapters(Activity activity) {
        for (AbsMediationRewardedVideoAdAdapter adapter : this.adapters.values()) {
            // Only two adapter names receive the new activity.
            if (!adapter.getName().equals("admob") && !adapter.getName().equals("max")) {
                continue;
            }
            try {
                adapter.setActivity(activity);
                // Putting back under an existing key replaces a value without changing the map's
                // structure, so the iteration over values continues.
                this.adapters.put(adapter.getName(), adapter);
            } catch (Exception e) {
                Logger2.debugWithTag("jinara", "RewardedVideoAd.show(activity) adapter.setActivity failed => " + e.getLocalizedMessage());
            }
        }
    }

    private void notifyRewardResult(String unitId, int serverHttpCode, int resultCode, String resultMessage) {
        // Read once into a local so a concurrent setEventListener cannot null it between check and
        // call.
        EventListener currentListener = this.eventListener;
        if (currentListener != null) {
            currentListener.onRewardResult(unitId, serverHttpCode, resultCode, resultMessage);
        }
    }

    private void logRewardRequest(String adiscopeTraceId) {
        // Queues the ad-event completion with reward id, transaction id and trace id so it is sent
        // again later.
        Bundle params = new Bundle();
        params.putString("rid", this.rewardId);
        params.putString("rtid", this.rewardTransactionId);
        params.putString("atid", adiscopeTraceId);
        TransactionQueue.getInstance().enqueue("requestAdEventComplete", params);
    }

    private void sendVideoStatsView(String unitId, UnitInfo.NetworkMeta networkMeta) {
        // Fire-and-forget: both callbacks are empty, and only a NullPointerException from missing
        // values is caught.
        try {
            String userParam = CoreController.getInstance().getEncodedFullUserId(unitId);
            Executor<Void> statsExecutor = AdiscopeSession.getAdiscopeServiceInstance()
                    .postVideoStatsView(unitId, networkMeta.getNetworkName(), networkMeta.getInstanceName(), userParam,
                            networkMeta.getAdiscopeTraceId());
            AdiscopeSession.getInstance().request(statsExecutor, new Callback() {
                @Override
                public void onFailure(Executor executor, Throwable t) {
                }

                @Override
                public void onResponse(Executor executor, Response response) {
                }
            });
        } catch (NullPointerException e) {
            Logger2.warn("postVideoStatsView params not found exception : " + e);
        }
    }

    private void sendClientSideReward(final String unitId, final String network, final String videoToken,
                                      final String adiscopeTraceId, final String instanceName) {
        try {
            final String userIdTag = CoreController.getInstance().getUserParam();
            // A missing timestamp or authorization is sent as an empty string.
            String timestamp = AdiscopeSession.getInstance().getTimestamp() != null ? AdiscopeSession.getInstance().getTimestamp() : "";
            String authorization = AdiscopeSession.getInstance().getAuthorization() != null ? AdiscopeSession.getInstance().getAuthorization() : "";
            final String mediaSecret = AdiscopeSession.getInstance().getMediaSecret();
            UnitInfo currentUnitInfo = this.regularUnitInfo;
            // Flag 0 is used when there is no regular unit info.
            final int flag = currentUnitInfo != null ? currentUnitInfo.getFlag() : 0;
            // The request goes through nativeLib.a000000; the callback only logs success.
            nativeLib.a000000(unitId, network, instanceName, videoToken, adiscopeTraceId,
                    userIdTag, timestamp, authorization, mediaSecret,
                    null, flag, new NativeLib.RewardCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            Logger2.info("Fail to sendClientSideReward. errorCode: " + code + ", errorMessage: " + message);

                            // Falls back to a queued server-side reward request.
                            Bundle params = new Bundle();
                            params.putString("ui", userIdTag);
                            params.putString("ms", mediaSecret);
                            params.putInt("f", flag);
                            RewardedVideoManager.this.requestVideoReward(params, unitId, network, videoToken, adiscopeTraceId, instanceName);
                        }

                        @Override
                        public void onSuccess() {
                            Logger2.info("sendClientSideReward succeeded");
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    private void requestVideoReward(Bundle params, String unitId, String network, String videoToken, String userId, String instanceName) {
        // Adds the reward fields to the given bundle and queues the request for the transaction
        // queue to send.
        if (params == null) {
            params = new Bundle();
        }

        params.putString("unitId", unitId);
        params.putString("network", network);
        params.putString("instanceName", instanceName);
        params.putString("videoToken", videoToken);
        params.putString("userId", userId);
        TransactionQueue.getInstance().enqueue("requestVideoReward", params);
    }

    private void requestRewardComplete(final String adiscopeTraceId) {
        // Sent to the ad-event service with the current reward and transaction ids.
        Executor<AdEventInfo> completeExecutor = AdiscopeSession.getAdEventServiceInstance().postAdEventRVComplete(new AdEventCompleteRequest(this.rewardId, this.rewardTransactionId, adiscopeTraceId));
        AdiscopeSession.getInstance().request(completeExecutor, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                Logger2.info("Failed to requestAdEventRVComplete. Throwable : " + t.getLocalizedMessage());
                // Transport failures tell the event listener 500 with result -1 and queue a retry.
                RewardedVideoManager.this.notifyRewardResult(RewardedVideoManager.this.rewardId, 500, -1, "");
                RewardedVideoManager.this.logRewardRequest(adiscopeTraceId);
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                // A successful response with a non-empty result message is passed on as is, with
                // no retry.
                if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(((AdEventInfo) response.body()).getResultMessage())) {
                    RewardedVideoManager.this.notifyRewardResult(RewardedVideoManager.this.rewardId, response.code(), ((AdEventInfo) response.body()).getResultCode(), ((AdEventInfo) response.body()).getResultMessage());
                    return;
                }
                // Otherwise the body, or else the parsed error body, is used; a missing result
                // gets -1 and a retry.
                AdEventInfo adEventInfo = (AdEventInfo) (response.body() != null ? response.body()
                        : Utils.getNson().fromJson(response.errorBody(), AdEventInfo.class));
                if (adEventInfo == null) {
                    Logger2.info("response is null");
                    RewardedVideoManager.this.notifyRewardResult(RewardedVideoManager.this.rewardId, response.code(), -1, "");
                    RewardedVideoManager.this.logRewardRequest(adiscopeTraceId);
                } else {
                    RewardedVideoManager.this.notifyRewardResult(RewardedVideoManager.this.rewardId, response.code(), adEventInfo.getResultCode(), adEventInfo.getResultMessage() != null ? adEventInfo.getResultMessage() : "");
                    // A retry is queued unless the call succeeded with result code 200.
                    if (!response.isSuccessful() || adEventInfo.getResultCode() != 200) {
                        RewardedVideoManager.this.logRewardRequest(adiscopeTraceId);
                    }
                }
            }
        });
    }

    private String resolveUnitName(NetworkResponseData data) {
        // Empty when the network and placement are not in the current unit info.
        UnitInfo.NetworkMeta networkMeta = this.findNetworkMeta(data);
        return networkMeta != null && !TextUtils.isEmpty(networkMeta.getUnitName()) ? networkMeta.getUnitName() : "";
    }

    private void handlePreloadLoaded(NetworkResponseData response, AdRequestState currentState) {
        // Marks the preload LOADED under the same key, so later regular loads can reuse it.
        currentState.setStatus(RequestStatus.LOADED);
        this.requestStates.put(this.buildStateKey(response.getNetworkName(), response.getPlacementId()), currentState);
        PreloadInfo.NetworkMeta.Instance networkMeta = this.findFirstPreloadInstance(response);
        // A result and an initNetworkLoad event are recorded only when preload info lists the
        // network.
        if (networkMeta != null) {
            AdLoadResult result = this.buildLoadResult(response, networkMeta, currentState);
            this.loadResults.add(result);
            Bundle extras = this.buildPreloadBundle(new Bundle(), response, networkMeta, currentState);
            extras.putInt("result", AdiscopeNetworkResult.RESULT_SUCCESS);
            this.reportInitNetworkLoad(response.getNetworkName(), extras);
        }

        // The preload summary fires once all preload instances have finished.
        if (this.isAllPreloadReady()) {
            this.notifyPreloadSuccess();
        }
    }

    private void handlePreloadFailed(NetworkResponseData response, AdRequestState currentState, Bundle args) {
        // A failed preload counts as finished, so it does not block the preload summary.
        currentState.setStatus(RequestStatus.FAILED);
        this.requestStates.put(this.buildStateKey(response.getNetworkName(), response.getPlacementId()), currentState);
        PreloadInfo.NetworkMeta.Instance networkMeta = this.findPreloadInstance(response.getNetworkName());
        if (networkMeta != null) {
            this.reportInitNetworkLoad(response.getNetworkName(), this.buildPreloadBundle(args, response, networkMeta, currentState));
        }

        if (this.isAllPreloadReady()) {
            this.notifyPreloadSuccess();
        }
    }

    // Promotes a matching preload request to a regular load and reuses its result if still valid today.
    private void reuseLoadedInstance(UnitInfo.NetworkMeta networkMeta) {
        // Runs for each polled instance before a request is made.
        String stateKey = this.buildStateKey(networkMeta.getNetworkName(), networkMeta.getPlacementId());
        AdRequestState state = this.requestStates.get(stateKey);
        if (state != null) {
            // Promotion makes the later onAdLoaded take the regular path instead of the preload
            // path.
            if (state.getLoadType() == LoadType.PRELOAD) {
                Logger2.debugWithTag("jinara", "프리로드에 동일 인스턴스 존재하여 승격된 네트워크 " + state);
                state.promoteToRegularLoad();
                this.requestStates.put(stateKey, state);
            }

            if (state.getStatus() == RequestStatus.LOADED) {
                AdLoadResult result = this.findLoadResult(networkMeta.getNetworkName(), networkMeta.getPlacementId());
                if (this.hasValidLoadResult(networkMeta)) {
                    if (result != null) {
                        AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
                        // An adapter still carrying the user parameter from its preload gets the
                        // instance's trace id, so events and rewards carry the load's trace id.
                        if (adapter != null && adapter.getAdiscopeTraceId().equals(CoreController.getInstance().getUserParam())) {
                            adapter.setAdiscopeTraceId(networkMeta.getAdiscopeTraceId());
                        }

                        NetworkResponseData cachedData = new NetworkResponseData(networkMeta.getNetworkName(), networkMeta.getPlacementId());
                        // Bidding details saved with the preload are copied into the synthetic
                        // response.
                        if (networkMeta.isBidding()) {
                            cachedData.getBiddingInfo().putAll(result.getBiddingInfo());
                        }

                        // A synthetic callback that adds the cached instance to the show list as
                        // if the network had just loaded it.
                        this.onAdLoaded(cachedData);
                    }
                } else if (result != null) {
                    // An expired result is dropped along with its state, so the following
                    // loadInstance requests the placement afresh.
                    this.requestStates.remove(stateKey);
                    this.loadResults.remove(result);
                }
            }
        }
    }

    private PreloadInfo.NetworkMeta.Instance findFirstPreloadInstance(NetworkResponseData resp) {
        // Only the first instance of the network's list is considered; its presence is checked but
        // the list must not be empty.
        for (Map.Entry<String, PreloadInfo.NetworkMeta> entry : this.preloadInfo.getNetworks().entrySet()) {
            if (entry.getKey().equals(resp.getNetworkName()) && entry.getValue().getInstanceList() != null
                    && entry.getValue().getInstanceList().get(0) != null) {
                return entry.getValue().getInstanceList().get(0);
            }
        }
        return null;
    }

    private boolean hasMaxPreload(PreloadInfo preloadInfo) {
        // True when preload info lists the network key matched by isBiddingNetwork.
        if (preloadInfo != null && preloadInfo.getNetworks() != null) {
            return preloadInfo.getNetworks().containsKey("max");
        }
        return false;
    }

    private void notifyPreloadSuccess() {
        // Runs once per multi-preload; isPreloading is cleared before the summary is built.
        if (!this.isPreloading) {
            return;
        }
        this.isPreloading = false;
        this.preloadInfo.setCompletedLoad();
        Bundle params = new Bundle();
        params.putLong("preloadTotalTime", this.mediaInfo.getAutoInitializeTime());
        JSONArray loadList = new JSONArray();
        // The summary lists every load result present at this moment, including reused ones.
        for (AdLoadResult item : this.loadResults) {
            loadList.put(item.getInstanceName());
        }

        params.putInt("loadListCount", this.loadResults.size());
        params.putString("loadList", loadList.toString());
        ReportLogQueue.getInstance().logEvent("preloadSuccess", params);
    }

    private boolean isDirectSoldNetwork(String networkName) {
        // One fixed network key is treated as direct-sold.
        return networkName.equals("tnkpub");
    }

    private boolean isBiddingNetwork(String networkName) {
        // One fixed network key is treated as bidding.
        return networkName.equals("max");
    }

    private void fetchMediaInfo(final Callback callback) {
        // Fetched once and then reused; an existing media info calls onResponse straight away.
        if (this.mediaInfo == null) {
            Executor<MediaInfo> mediaInfoExecutor = AdiscopeSession.getAdiscopeServiceInstance().getMediaInfoV3();
            AdiscopeSession.getInstance().request(mediaInfoExecutor, new Callback() {
                @Override
                public void onFailure(Executor executor, Throwable t) {
                    Logger2.info("Fail to query VideoInfo");
                    Bundle args = new Bundle();
                    args.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE + t.getLocalizedMessage());
                    RewardedVideoManager.this.reportInitFailure(AdiscopeError.NETWORK_ERROR, args);
                    callback.onFailure(executor, t);
                }

                @Override
                public void onResponse(Executor executor, Response response) {
                    Bundle args = new Bundle();
                    // A 401, an unsuccessful status and an empty body are reported but call
                    // neither callback method.
                    if (response.code() == 401) {
                        Logger2.info("Initialize failed.");
                        args.putString("desc", AdiscopeDescription.MEDIA_INFO_CLIENT_ERROR);
                        RewardedVideoManager.this.reportInitFailure(AdiscopeError.INTERNAL_ERROR, args);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        Logger2.info("Server response failed.");
                        args.putString("desc", AdiscopeDescription.MEDIA_INFO_SERVER_ERROR);
                        RewardedVideoManager.this.reportInitFailure(AdiscopeError.INTERNAL_ERROR, args);
                        return;
                    }
                    if (response.body() == null) {
                        Logger2.info("Response body is empty");
                        args.putString("desc", AdiscopeDescription.MEDIA_INFO_BODY_EMPTY);
                        RewardedVideoManager.this.reportInitFailure(AdiscopeError.INTERNAL_ERROR, args);
                        return;
                    }
                    RewardedVideoManager.this.mediaInfo = (MediaInfo) response.body();
                    Map<String, MediaInfo.NetworkMeta> networkMetaMap = RewardedVideoManager.this.mediaInfo.getValidNetworkMetas();
                    // Walks every network and builds a bundle of its valid server parameters; the
                    // bundles stay local to the loop.
                    for (String mapKey : RewardedVideoManager.this.mediaInfo.getNetworks().keySet()) {
                        MediaInfo.NetworkMeta networkMeta = networkMetaMap.get(mapKey);
                        if (networkMeta == null) {
                            continue;
                        }
                        Bundle bundle = new Bundle();
                        for (Map.Entry<String, String> entry : networkMeta.getServerParameters().entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }
                    }

                    callback.onResponse(null, null);
                }
            });
        } else {
            callback.onResponse(null, null);
        }
    }

    private void fetchMediaInfoFor(final String unitId, final Callback callback) {
        // Same fetch as fetchMediaInfo, but errors become load failures for the unit.
        if (this.mediaInfo == null) {
            Executor<MediaInfo> mediaInfoExecutor = AdiscopeSession.getAdiscopeServiceInstance().getMediaInfoV3();
            AdiscopeSession.getInstance().request(mediaInfoExecutor, new Callback() {
                @Override
                public void onFailure(Executor executor, Throwable t) {
                    Logger2.info("Fail to query VideoInfo");
                    Bundle args = new Bundle();
                    args.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE + t.getLocalizedMessage());
                    // Connectivity errors become NETWORK_ERROR and others INTERNAL_ERROR; the
                    // callback's onFailure follows.
                    if (NetworkErrorChecker.NetworkErrorMatcher.isNetworkError(t)) {
                        RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.NETWORK_ERROR, args);
                    } else {
                        RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
                    }

                    callback.onFailure(executor, t);
                }

                @Override
                public void onResponse(Executor executor, Response response) {
                    Bundle args = new Bundle();
                    if (response.code() == 401) {
                        Logger2.info("Initialize failed.");
                        args.putString("desc", AdiscopeDescription.MEDIA_INFO_CLIENT_ERROR);
                        RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        Logger2.info("Server response failed.");
                        args.putString("desc", AdiscopeDescription.MEDIA_INFO_SERVER_ERROR);
                        RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
                        return;
                    }
                    if (response.body() == null) {
                        Logger2.info("Response body is empty");
                        args.putString("desc", AdiscopeDescription.MEDIA_INFO_BODY_EMPTY);
                        RewardedVideoManager.this.notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, args);
                        return;
                    }
                    RewardedVideoManager.this.mediaInfo = (MediaInfo) response.body();
                    Map<String, MediaInfo.NetworkMeta> networkMetaMap = RewardedVideoManager.this.mediaInfo.getValidNetworkMetas();
                    // Iterates over valid network metas only; each bundle also gets the unit id.
                    for (String mapKey : RewardedVideoManager.this.mediaInfo.getValidNetworkMetas().keySet()) {
                        MediaInfo.NetworkMeta networkMeta = networkMetaMap.get(mapKey);
                        Bundle bundle = new Bundle();
                        for (Map.Entry<String, String> entry : networkMeta.getServerParameters().entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }

                        bundle.putString(RewardedVideoManager.KEY_UNIT_ID, unitId);
                    }

                    callback.onResponse(null, null);
                }
            });
        } else {
            callback.onResponse(null, null);
        }
    }

    @Override
    public void onAdLoaded(Bundle args) {
        if (args != null) {
            // While a regular load is running, the adapter's event counts as a load event;
            // otherwise it counts as init-time.
            String eventName = this.isLoading && this.regularUnitInfo != null ? "rvNetworkLoad" : "initNetworkLoad";
            ReportLogQueue.getInstance().logEvent(eventName, args);
        }
    }

    @Override
    public void onInitializationSucceeded(Bundle args) {
        if (args != null) {
            // Same split as the load event, for network initialization.
            String eventName = this.isLoading && this.regularUnitInfo != null ? "rvNetworkInitialized" : "initNetworkInitialized";
            ReportLogQueue.getInstance().logEvent(eventName, args);
        }
    }

    @Override
    public void onAdFailedToLoad(NetworkResponseData response, AdiscopeError error, Bundle args) {
        // Preload failures are handled separately and never affect the regular load.
        AdRequestState currentState = this.requestStates.get(this.buildStateKey(response.getNetworkName(), response.getPlacementId()));
        if (currentState != null && currentState.getLoadType() == LoadType.PRELOAD) {
            this.handlePreloadFailed(response, currentState, args);
            return;
        }
        UnitInfo.NetworkMeta networkMeta = this.findNetworkMeta(response);
        // Failures for instances outside the current unit info, without a trace id, or without
        // state are dropped without logging.
        if (networkMeta != null && networkMeta.getAdiscopeTraceId() != null && currentState != null) {
            if (!this.isLoading) {
                // A failure after the load has ended is marked as a load timeout for the logs.
                networkMeta.setLoadTimeout(true);
            }

            int networkResult = args.getInt("result");
            if (networkResult == AdiscopeNetworkResult.RESULT_TIME_OUT) {
                networkMeta.setNetworkTimeout(true);
                // A network timeout is recorded on both the instance and its state.
                currentState.setTimeout(true);
            }

            // A direct-sold timeout keeps its LOADING status, so hasDirectSoldLoading stays true
            // and its late result can still complete the load.
            if (currentState.getAdTransactionType() != AdTransactionType.DIRECT_SOLD || networkResult != AdiscopeNetworkResult.RESULT_TIME_OUT) {
                currentState.setStatus(RequestStatus.FAILED);
            }

            this.requestStates.put(this.buildStateKey(response.getNetworkName(), response.getPlacementId()), currentState);
            Bundle extras = this.buildLoadBundle(args, networkMeta);
            extras.putInt("load_requestOrder", networkMeta.getLoadOrder());
            extras.putInt("load_totalInstanceCount", this.totalInstanceCount);
            extras.putLong("networkTime", networkMeta.getElapsedTime());

            if (networkMeta.isBidding()) {
                if (response.getBiddingInfo() != null) {
                    extras.putAll(response.getBiddingInfo());
                }
                if (networkMeta.getServerParameters() != null) {
                    String priceFloorValue = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
                    if (priceFloorValue != null) {
                        extras.putDouble("priceFloor", Double.parseDouble(priceFloorValue));
                    }
                }
            }

            if (networkMeta.getNetworkName().equals("vungle")
                    || networkMeta.getNetworkName().equals("pangle")
                    || networkMeta.getNetworkName().equals("max")) {
                AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
                if (adapter != null && !TextUtils.isEmpty(adapter.getAdiscopeTraceId())) {
                    extras.putString("networkUserId", adapter.getAdiscopeTraceId());
                }
            }

            extras.putBoolean("isNetworkFirstLoad", this.markNetworkFirstLoad(networkMeta.getNetworkName()));
            extras.putBoolean("isPreLoad", this.isPreloading);
            extras.putInt("isUserId", this.isUserIdValid ? 1 : 0);
            extras.putBoolean("isInstanceReuse", this.findLoadResult(networkMeta.getNetworkName(), networkMeta.getPlacementId()) != null);
            ReportLogQueue.getInstance().logEvent("rvNetworkLoad", extras);

            // A regular failure can also complete the preload set.
            if (this.isPreloading && this.isAllPreloadReady()) {
                this.notifyPreloadSuccess();
            }

            // Results from an older unit fetch have a different trace id and are only logged.
            if (this.unitInfo != null && !networkMeta.getXb3TraceId().equals(this.unitInfo.getXb3TraceId())) {
                return;
            }

            if (networkMeta.isDirectSold()) {
                this.logRequestStates();
                // A timed-out direct-sold instance waits while regular waterfall requests are
                // still loading.
                if (networkResult == AdiscopeNetworkResult.RESULT_TIME_OUT && !this.isWaterfallIdle()) {
                    return;
                }
            }

            String unitId = networkMeta.getUnitName();
            if (networkMeta.isBidding()) {
                // A bidding failure ends the load: no more items when the list is empty, otherwise
                // success; any waterfall still queued is then loaded.
                if (this.isOfferwallUnit(unitId) && this.offerwallShowList.isEmpty()
                        || !this.isOfferwallUnit(unitId) && this.showList.isEmpty()) {
                    if (this.isLoading) {
                        this.notifyNoMoreItem(unitId);
                    }
                } else {
                    if (this.isLoading) {
                        this.notifyLoaded(unitId, false);
                    }
                    if (!this.waterfallQueue.isEmpty()) {
                        this.loadNextInstances(unitId);
                    }
                }
            } else {
                // A waterfall failure waits while other waterfall requests run and nothing is
                // listed yet.
                if (!this.isWaterfallIdle() && (this.isOfferwallUnit(unitId) && this.offerwallShowList.isEmpty()
                        || !this.isOfferwallUnit(unitId) && this.showList.isEmpty())) {
                    return;
                }

                // A waterfall failure also waits for a direct-sold request that has not timed out.
                if (!this.unitInfo.getDirectInstances().isEmpty() && this.hasDirectSoldLoading() && !this.isDirectSoldTimeout()) {
                    return;
                }

                // With bidding still queued, the next step loads it, unless a direct-sold instance
                // is already listed.
                if (!this.biddingQueue.isEmpty()) {
                    if (this.hasDirectSoldInList(unitId)) {
                        return;
                    }
                    this.loadNextInstances(unitId);
                } else {
                    // With nothing left to queue, a running bidding request still gets its chance
                    // to finish.
                    if (this.hasBiddingLoading()) {
                        return;
                    }

                    if (this.isLoading) {
                        // A direct-sold failure succeeds with a filled list, reports no more items
                        // when no waterfall is running, and otherwise keeps waiting.
                        if (networkMeta.isDirectSold()) {
                            if (!this.showList.isEmpty()) {
                                this.notifyLoaded(unitId, false);
                            } else if (this.isWaterfallIdle()) {
                                this.notifyNoMoreItem(unitId);
                            }
                        } else {
                            this.notifyNoMoreItem(unitId);
                        }
                    }
                }
            }
        }
    }

    private void logRequestStates() {
        Logger2.debugWithTag("jinara", "****************************************");
        // Debug dump of every request state with load type, status and timeout.
        for (Map.Entry<String, AdRequestState> entry : this.requestStates.entrySet()) {
            AdRequestState state = entry.getValue();
            Logger2.debugWithTag("jinara", entry.getKey() + ", " + state.getLoadType() + ", " + state.getStatus() + ", " + state.isTimeout());
        }
        Logger2.debugWithTag("jinara", "****************************************");
    }

    @Override
    public void onAdLoaded(NetworkResponseData response) {
        AdRequestState currentState = this.requestStates.get(this.buildStateKey(response.getNetworkName(), response.getPlacementId()));
        // Preload successes are handled separately and never end the regular load directly.
        if (currentState != null && currentState.getLoadType() == LoadType.PRELOAD) {
            Logger2.debugWithTag("jinara", "프리로드에 대한 결과는 다른 함수에서 처리하자 =>" + response.getNetworkName());
            this.handlePreloadLoaded(response, currentState);
            return;
        }
        UnitInfo.NetworkMeta networkMeta = this.findNetworkMeta(response);
        // A result with no matching unit instance, no state or no unit name is ignored after a
        // debug log.
        if (networkMeta == null || currentState == null) {
            Logger2.debugWithTag("jinara", "networkMeta or currentState is null => " + response.getNetworkName() + "," + response.getPlacementId() + ", " + currentState);
            return;
        }
        if (TextUtils.isEmpty(networkMeta.getUnitName())) {
            Logger2.debugWithTag("jinara", "networkMeta.unitName is empty => " + response.getNetworkName() + "," + response.getPlacementId() + "\n" + networkMeta);
            return;
        }
        if (!this.isLoading) {
            // A result after the load has ended is marked as a load timeout for the logs.
            networkMeta.setLoadTimeout(true);
        }

        currentState.setStatus(RequestStatus.LOADED);
        this.requestStates.put(this.buildStateKey(response.getNetworkName(), response.getPlacementId()), currentState);
        // Results for a different pending unit are recorded as LOADED but not listed.
        if (!TextUtils.isEmpty(this.pendingUnitId) && !this.pendingUnitId.equals(networkMeta.getUnitName())) {
            return;
        }

        if (this.unitInfo != null && this.hasNetworkInstance(networkMeta.getNetworkName())) {
            // Checked before the new result is stored: a reusable result means loadResults already
            // holds this placement, and a duplicate means the instance is already in the list.
            boolean isReusablePlacement = this.findLoadResult(networkMeta.getNetworkName(), networkMeta.getPlacementId()) != null;
            boolean isContains = this.containsDuplicate(this.isOfferwallLoading ? this.offerwallShowList : this.showList, networkMeta);
            if (networkMeta.getAdiscopeTraceId() == null) {
                return;
            }

            long loadTime = Math.round((double) (System.currentTimeMillis() - this.loadStartTime));
            Bundle extras = this.buildLoadBundle(new Bundle(), networkMeta);
            extras.putInt("load_requestOrder", networkMeta.getLoadOrder());
            extras.putInt("load_totalInstanceCount", this.totalInstanceCount);
            extras.putBoolean("isDuplicatedInstance", isContains);
            extras.putLong("networkTime", networkMeta.getElapsedTime());
            extras.putLong("loadTime", loadTime);
            extras.putInt("result", 1);
            if (networkMeta.isBidding()) {
                String priceFloorValue = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
                if (priceFloorValue != null) {
                    extras.putDouble("priceFloor", Double.parseDouble(priceFloorValue));
                }

                if (response.getBiddingInfo() != null) {
                    extras.putAll(response.getBiddingInfo());
                    networkMeta.setBiddingInfo(response.getBiddingInfo());
                }

                // A bidding result above the configured eCPM raises the instance's eCPM, which
                // also affects later price floors.
                if (response.getEcpm() > networkMeta.getEcpm()) {
                    networkMeta.setEcpm(String.valueOf(response.getEcpm()));
                    extras.putDouble("ecpm", response.getEcpm());
                }
            }

            if (networkMeta.getNetworkName().equals("vungle")
                    || networkMeta.getNetworkName().equals("pangle")
                    || networkMeta.getNetworkName().equals("max")) {
                AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkMeta.getNetworkName());
                if (adapter != null && !TextUtils.isEmpty(adapter.getAdiscopeTraceId())) {
                    extras.putString("networkUserId", adapter.getAdiscopeTraceId());
                }
            }

            extras.putBoolean("isNetworkFirstLoad", this.markNetworkFirstLoad(networkMeta.getNetworkName()));
            extras.putBoolean("isPreLoad", this.isPreloading);
            extras.putInt("isUserId", this.isUserIdValid ? 1 : 0);
            extras.putBoolean("isInstanceReuse", this.findLoadResult(networkMeta.getNetworkName(), networkMeta.getPlacementId()) != null);
            ReportLogQueue.getInstance().logEvent("rvNetworkLoad", extras);
            // Results from an older unit fetch are logged but not listed.
            if (this.unitInfo != null && !networkMeta.getXb3TraceId().equals(this.unitInfo.getXb3TraceId())) {
                return;
            }

            if (this.isOfferwallLoading) {
                // Nothing is added while an ad is on screen, so the list being shown never
                // changes.
                if (!isContains && !this.isShowing) {
                    this.offerwallShowList.add(networkMeta);
                }
            } else {
                // A regular result is stored for reuse unless it is already stored or listed.
                if (!isReusablePlacement && !isContains) {
                    this.loadResults.add(this.buildLoadResult(response, networkMeta, currentState));
                }

                if (!isContains && !this.isShowing) {
                    UnitInfo currentUnitInfo = this.unitInfo;
                    // Expired unit info means the load already failed, so the instance is kept for
                    // reuse but not listed.
                    if (currentUnitInfo != null && !currentUnitInfo.isExpired()) {
                        this.showList.add(networkMeta);
                    }
                }
            }

            if (this.isPreloading && this.isAllPreloadReady()) {
                this.notifyPreloadSuccess();
            }

            String unitId = networkMeta.getUnitName();
            // Direct-sold success ends the load unless bidding is still loading. Bidding success
            // ends it and starts any queued waterfall. Waterfall success waits for direct-sold,
            // otherwise loads queued bidding or ends the load.
            if (networkMeta.isDirectSold()) {
                if (this.hasBiddingLoading()) {
                    return;
                }
                if (this.isLoading) {
                    this.notifyLoaded(unitId, false);
                }
            } else if (networkMeta.isBidding()) {
                if (this.isLoading) {
                    this.notifyLoaded(unitId, false);
                }
                if (!this.waterfallQueue.isEmpty()) {
                    this.loadNextInstances(unitId);
                }
            } else {
                if (!this.unitInfo.getDirectInstances().isEmpty()) {
                    // A waterfall success defers to a direct-sold request still running, or to one
                    // already listed.
                    if (this.hasDirectSoldLoading() && !this.isDirectSoldTimeout()) {
                        return;
                    }
                    if (this.hasDirectSoldInList(unitId)) {
                        return;
                    }
                }

                if (!this.biddingQueue.isEmpty()) {
                    this.loadNextInstances(unitId);
                } else {
                    if (this.hasBiddingLoading()) {
                        return;
                    }
                    if (this.isLoading) {
                        this.notifyLoaded(unitId, false);
                    }
                    if (!this.waterfallQueue.isEmpty()) {
                        this.loadNextInstances(unitId);
                    }
                }
            }
        }
    }

    private boolean containsDuplicate(ArrayList<UnitInfo.NetworkMeta> targetList, UnitInfo.NetworkMeta networkMeta) {
        // Duplicates are matched by network and instance name, not by placement.
        if (targetList.isEmpty()) {
            return false;
        }
        for (UnitInfo.NetworkMeta nm : targetList) {
            if (nm.getNetworkName().equals(networkMeta.getNetworkName()) && nm.getInstanceName().equals(networkMeta.getInstanceName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInitNetworkInitialized(MediaInfo.NetworkMeta networkMeta) {
        // Init results without a network name are ignored.
        if (networkMeta == null || networkMeta.getNetworkName() == null) {
            return;
        }
        // A finished member of the paired networks releases the other member's SDK initialization.
        this.initPairedNetwork(networkMeta.getNetworkName());
        // During a regular load, a network with a pending request gets its init event reported as
        // the load's, and the expected count is lowered instead of raising initializedCount.
        if (this.isLoading) {
            AdRequestState state = this.findLoadingState(networkMeta.getNetworkName());
            if (state != null) {
                NetworkResponseData data = new NetworkResponseData(networkMeta.getNetworkName(), state.getPlacementId());
                if (networkMeta.getBiddingInitStatus() != null) {
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> entry : networkMeta.getBiddingInitStatus().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    data.getBiddingInfo().putAll(bundle);
                }
                this.onInitializationSucceeded(this.adapters.get(networkMeta.getNetworkName()), data);
                synchronized (this.lock) {
                    // Example: 4 expected with 3 initialized; this success lowers the expected
                    // count to 3, which matches, so auto-init is reported.
                    int remaining = --this.networkCount;
                    if (this.initializedCount == remaining) {
                        this.notifyAutoInitialized();
                    }
                    return;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("network", networkMeta.getNetworkName());
        bundle.putLong("initializedTime", networkMeta.getElapsedTime());
        ReportLogQueue.getInstance().logEvent("initNetworkInitialized", bundle);
        synchronized (this.lock) {
            // Outside that case each success raises initializedCount; reaching networkCount
            // reports auto-init.
            if (++this.initializedCount == this.networkCount) {
                this.notifyAutoInitialized();
            }
        }
        // In multi-preload, each non-bidding network preloads its instance as soon as its SDK is
        // up.
        if (this.mediaInfo.isMultiPreload() && !networkMeta.getNetworkName().equals("max")) {
            Logger2.debugWithTag("jinara", "waterfall load!!!!! " + networkMeta.getNetworkName());
            this.loadPreloadInstance(networkMeta.getNetworkName());
        }
    }

    @Override
    public void onInitNetworkInitializedFail(AdiscopeError error, Bundle args, MediaInfo.NetworkMeta networkMeta) {
        // Failures without a network name are ignored.
        if (networkMeta == null || networkMeta.getNetworkName() == null) {
            return;
        }
        this.initPairedNetwork(networkMeta.getNetworkName());
        if (this.isLoading) {
            AdRequestState state = this.findLoadingState(networkMeta.getNetworkName());
            if (state != null) {
                NetworkResponseData data = new NetworkResponseData(networkMeta.getNetworkName(), state.getPlacementId());
                if (networkMeta.getBiddingInitStatus() != null) {
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> entry : networkMeta.getBiddingInitStatus().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    data.getBiddingInfo().putAll(bundle);
                }
                this.onInitializationFailed(this.adapters.get(networkMeta.getNetworkName()), error, data);
                // Unlike the success path, a failure during a load raises initializedCount.
                synchronized (this.lock) {
                    if (++this.initializedCount == this.networkCount) {
                        this.notifyAutoInitialized();
                    }
                    return;
                }
            }
        }
        if (args == null) {
            args = new Bundle();
        }
        // Failures outside a load are logged as initNetworkInitializedFail with the network name
        // and time.
        args.putLong("initializedTime", networkMeta.getElapsedTime());
        args.putString("network", networkMeta.getNetworkName());
        this.reportInitFail(error, args);
        synchronized (this.lock) {
            if (++this.initializedCount == this.networkCount) {
                this.notifyAutoInitialized();
            }
        }
    }

    @Override
    public void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, AdiscopeError error, NetworkResponseData response) {
        // Releases the paired network, logs the failure, then removes the adapter and marks the
        // network invalid so later loads skip it.
        if (response != null) {
            if (response.getNetworkName().equals("vungle") && this.vungleInitPending) {
                this.initPendingNetwork("admob");
            } else if (response.getNetworkName().equals("admob") && this.admobInitPending) {
                this.initPendingNetwork("vungle");
            }

            ReportLogQueue.getInstance().logEvent("rvNetworkInitialized", this.buildInitBundle(adapter, response, false));
            // The adapter is dereferenced here, so this path expects a non-null adapter.
            Logger2.error("onInitializationFailed: " + adapter.getName() + ", error: " + error);
            this.adapters.remove(adapter.getName());
            this.mediaInfo.removeInvalidNetwork(adapter.getName());
        }
    }

    @Override
    public void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, NetworkResponseData response) {
        // Releases the paired network and logs a successful network initialization.
        if (response != null) {
            if (response.getNetworkName().equals("vungle") && this.vungleInitPending) {
                this.initPendingNetwork("admob");
            } else if (response.getNetworkName().equals("admob") && this.admobInitPending) {
                this.initPendingNetwork("vungle");
            }

            Bundle args = this.buildInitBundle(adapter, response, true);
            ReportLogQueue.getInstance().logEvent("rvNetworkInitialized", args);
        }
    }

    private Bundle buildInitBundle(AbsMediationRewardedVideoAdAdapter adapter, NetworkResponseData response, boolean isSuccess) {
        Bundle args = new Bundle();
        // Returns an empty bundle when the network and placement are not in the current unit info.
        UnitInfo.NetworkMeta networkMeta = this.findNetworkMeta(response);
        if (networkMeta != null) {
            args.putInt("load_requestOrder", networkMeta.getLoadOrder());
            args.putInt("load_totalInstanceCount", this.totalInstanceCount);
            args.putString("network", adapter != null ? adapter.getName() : "");
            args.putInt("result", isSuccess ? AdiscopeNetworkResult.RESULT_SUCCESS : AdiscopeNetworkResult.RESULT_COMMON_FAIL);
            args.putString("xb3TraceId", networkMeta.getXb3TraceId());
            args.putString("adiscopeTraceId", networkMeta.getAdiscopeTraceId());
            args.putDouble("ecpm", networkMeta.getEcpm());
            args.putString("placement_id", networkMeta.getPlacementId());
            args.putString("unitId", networkMeta.getUnitName());
            args.putString("instanceName", networkMeta.getInstanceName());
            args.putString("userId", CoreController.getInstance().getFullUserIdTag());
            args.putString("networkVersion", adapter != null ? adapter.getVersionName() : "");
            args.putBoolean("isBidding", networkMeta.isBidding());
            args.putLong("initializedTime", networkMeta.getElapsedTime());
        }

        return args;
    }

    private void initPairedNetwork(String networkName) {
        // Only the member of the pair that started first releases the other.
        if (networkName.equals("vungle") && this.vungleInitPending) {
            this.initPendingNetwork("admob");
        } else if (networkName.equals("admob") && this.admobInitPending) {
            this.initPendingNetwork("vungle");
        }
    }

    private void initPendingNetwork(final String networkName) {
        synchronized (this.lock) {
            // The flags are checked under lock so only the first caller proceeds.
            if (!this.vungleInitPending && !this.admobInitPending) {
                return;
            }
        }
        // The deferred network is started only when its adapter is registered.
        if (!TextUtils.isEmpty(networkName) && this.adapters.containsKey(networkName)) {
            AbsMediationRewardedVideoAdAdapter adapter = this.adapters.get(networkName);
            if (adapter == null) {
                return;
            }

            // Both flags are cleared before the SDK call, so the pair is released only once.
            synchronized (this.lock) {
                this.vungleInitPending = false;
                this.admobInitPending = false;
            }

            adapter.networkSdkInitialize(this.mediaInfo.getNetworks().get(networkName));
        }
    }

    @Override
    public void onAdClosed(NetworkResponseData response) {
        if (response == null) {
            return;
        }
        // Closes for instances not in the current unit info are ignored.
        UnitInfo.NetworkMeta nm = this.findNetworkMeta(response);
        if (nm == null) {
            return;
        }

        String unitId = nm.getUnitName();
        Logger2.info("onAdClosed: " + unitId + ", " + response.getNetworkName());
        Bundle extras = this.buildLoadBundle(new Bundle(), nm);
        extras.putInt("load_requestOrder", nm.getLoadOrder());
        extras.putInt("load_totalInstanceCount", this.totalInstanceCount);
        ReportLogQueue.getInstance().logEvent("rewardedVideoClosed", extras);
        // The app-facing close goes through the same gating as opens and rewards.
        this.dispatchAdClosed(unitId);
    }

    @Override
    public void onRewarded(NetworkResponseData response, RewardItem item) {
        // Rewards count only for instances in the active show list.
        UnitInfo.NetworkMeta nm = this.findShownNetworkMeta(response, this.isOfferwallMode);
        if (nm != null && response != null) {
            String unitId = this.resolveUnitName(response);
            Logger2.info("onRewarded: " + unitId + ", " + response.getNetworkName() + ", RewardItem: " + item.toString());
            String instanceName = nm.getInstanceName();
            // The reward type and amount come from the offerwall or regular unit info, not from
            // the network's own reward item.
            RewardItem rewardItem = this.isOfferwallUnit(unitId)
                    ? this.createRewardItem(this.offerwallUnitInfo.getRewardUnit(), this.offerwallUnitInfo.getRewardAmount())
                    : this.createRewardItem(this.regularUnitInfo.getRewardUnit(), this.regularUnitInfo.getRewardAmount());
            Bundle args = this.buildLoadBundle(new Bundle(), nm);
            args.putInt("load_requestOrder", nm.getLoadOrder());
            args.putInt("load_totalInstanceCount", this.totalInstanceCount);
            args.putInt("show_requestOrder", this.showIndex);
            args.putInt("show_totalInstanceCount", (this.isOfferwallUnit(unitId) ? this.offerwallShowList : this.showList).size());
            args.putString("rewardUnit", rewardItem.getType());
            args.putLong("rewardAmount", rewardItem.getAmount());
            args.putBoolean("SHOW_IS_RESURRECTION", this.isResurrection);
            if (nm.isBidding()) {
                String priceFloorValue = nm.getServerParameters().get(KEY_PRICE_FLOOR);
                if (priceFloorValue != null) {
                    args.putDouble("priceFloor", Double.parseDouble(priceFloorValue));
                }

                if (response.getBiddingInfo() != null) {
                    args.putAll(response.getBiddingInfo());
                }
            }

            ReportLogQueue.getInstance().logEvent("rewardedVideoRewarded", args);
            // A reward uses up the load: the queue, the pending unit and the list are cleared, and
            // the instance's state removed.
            this.clearLoadState(unitId);
            this.requestStates.remove(this.buildStateKey(response.getNetworkName(), response.getPlacementId()));
            // A primary unit with a reward id completes the ad event; otherwise a client-reward
            // instance sends its reward from the client.
            if (this.isPrimaryUnit(unitId) && this.hasRewardId) {
                this.requestRewardComplete(nm.getAdiscopeTraceId());
            } else if (nm.isClientReward()) {
                String token = this.isOfferwallUnit(unitId) ? this.offerwallUnitInfo.getToken() : this.regularUnitInfo.getToken();
                this.sendClientSideReward(unitId, nm.getNetworkName(), token, nm.getAdiscopeTraceId(), instanceName);
            }

            // A view statistic is sent for every reward, whatever the reward path.
            this.sendVideoStatsView(unitId, nm);
            this.dispatchRewarded(unitId, rewardItem);
        }
    }

    private RewardItem createRewardItem(final String unitType, final long amount) {
        return new RewardItem() {
            @Override
            public String getType() {
                // A null reward unit is reported as an empty type.
                return unitType == null ? "" : unitType;
            }

            @Override
            public long getAmount() {
                return amount;
            }
        };
    }

    private void clearLoadState(String unitId) {
        // Clears the waterfall queue and the pending unit; a regular unit also loses its loaded
        // unit id.
        this.waterfallQueue.clear();
        this.pendingUnitId = "";
        if (this.isOfferwallUnit(unitId)) {
            this.offerwallShowList.clear();
        } else {
            this.showList.clear();
            this.preloadUnitId = "";
        }
    }

    private void createPreloadTimer() {
        // Ten seconds in total, with a tick every five seconds; a tick acts only once a result has
        // arrived.
        this.preloadTimer = new CountDownTimer(10000L, 5000L) {
            @Override
            public void onFinish() {
                // The finish passes false, so the bidding preload is requested even without any
                // result.
                RewardedVideoManager.this.handlePreloadTimer(false);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (!RewardedVideoManager.this.loadResults.isEmpty()) {
                    RewardedVideoManager.this.handlePreloadTimer(true);
                }
            }
        };
    }

    private void handlePreloadTimer(boolean shouldCancel) {
        // With results present, the bidding network's preload starts; a tick then cancels the
        // timer.
        if (!this.loadResults.isEmpty()) {
            if (this.hasMaxPreload(this.preloadInfo)) {
                this.loadPreloadInstance("max");
            }
            if (shouldCancel) {
                this.preloadTimer.cancel();
            }
            return;
        }
        // With no results, only the final call starts the bidding preload.
        if (!shouldCancel && this.hasMaxPreload(this.preloadInfo)) {
            this.loadPreloadInstance("max");
        }
    }

    /**
     * Receives offerwall info after fetchOfferwallUnit, or null when that request fails or returns
     * no body.
     */
    public interface OfferwallListener {
        void onOfferwallInfo(OfferwallRVInfo info);
    }

    /**
     * Receives transaction id changes from setRewardTransactionId and the outcome of the ad-event
     * completion request.
     */
    public interface EventListener {
        void onTransactionIdChanged(String transactionId);

        void onRewardResult(String rewardId, int serverHttpCode, int resultCode, String resultMessage);
    }
}
