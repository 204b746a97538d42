/*
 * Runs one interstitial ad unit through load, show and close by choosing among network adapters.
 * load fetches the unit's settings from the server and fills a waterfall queue and a bidding
 * queue. loadNextInstance then tries the queue heads one at a time, each with its own timeout on
 * the main handler, and the adapter callbacks on this object either move on to the next head or
 * end the load. Instances that load are gathered in loadedInstances; show sorts them so bidding
 * results come first and walks them with showCount, trying further candidates after some show
 * failures. The flags loading, loaded, showing and opened decide which public calls go ahead, and
 * every listener callback is posted to the main thread.
 */
package com.fendabex.adiscope.core.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.AdapterRegistry;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.NetworkErrorChecker;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.session.InitializeCallback;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.InterstitialInfo.InstanceMeta;
import com.fendabex.adiscope.core.model.InterstitialInfo.NetworkMeta;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.mediation.IMediationAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

/**
 * Serves both as the public interstitial API and as the listener that adapters report to.
 * loadInstance and initMaxAdapter pass this object to initializeInterstitial, so adapter events
 * arrive on the on* methods below.
 */
public class InterstitialAdController implements InterstitialAd, MediationInterstitialAdListener {

  /**
   * Bundle key for the core controller's proxy mode. It goes into each adapter initialization
   * bundle and into each instance's server parameters.
   */
  public static String childYnKey = "child_yn";
  /**
   * Server-parameter key that putBiddingInfo reads. It equals the literal key that
   * loadNextInstance and onAdLoaded write the floor under, so the two must stay in step.
   */
  public static String priceFloorKey = "priceFloor";
  /**
   * Cached by getInstance, and only once the core controller is initialized.
   */
  private static InterstitialAdController instance;
  /**
   * Adapters cached by network name. Lookups use the instance's network, but puts use
   * adapter.getName(), so the cache only hits when those two names match.
   */
  private final Map adapters = new HashMap<String, MediationInterstitialAdAdapter>();
  /**
   * Network settings from the server responses, keyed by name. Each load replaces entries with the
   * same name, and this class never clears the map.
   */
  private final Map networkMetas = new HashMap<String, NetworkMeta>();

  // 입찰 순서를 따르길 위한 순서대로 체크
  private final Queue biddingQueue = new ConcurrentLinkedQueue();
  /**
   * Waterfall instances in server order. The head is the instance being loaded and is polled only
   * when it fails, so the queue sizes also drive load-order numbering.
   */
  private final Queue waterfallQueue = new ConcurrentLinkedQueue();

  /**
   * Instances that finished loading for the current unit; these are the show candidates.
   * selectBestInstance re-sorts the list in place, and it is emptied on a new load or a show
   * failure.
   */
  private final ArrayList loadedInstances = new ArrayList<>();
  private Activity activity;
  private InterstitialAdListener listener;
  private InterstitialAdListener noOpListener;
  /**
   * Set true when a server response contains bidding instances. Nothing here sets it back to
   * false, so it stays on for later loads of this controller.
   */
  private Boolean biddingEnabled = false;
  private InterstitialInfo interstitialInfo;
  private String unitId = "";
  /**
   * eCPM of the last instance handed to an adapter. loadNextInstance sends it as the price floor
   * when it falls through to the bidding queue.
   */
  private double priceFloor = 0;
  private boolean loaded;
  private boolean loading;
  private boolean showing;
  /**
   * Set by onAdOpened. It makes isLoaded report false until the next load resets it.
   */
  private boolean opened;
  private Handler mainHandler;
  /**
   * Start of the current load in ms. Every loadTime value in the reports is measured from it.
   */
  private long loadStartTime;
  /**
   * Count of waterfall plus bidding instances in the current response; load-order numbers are
   * based on it.
   */
  private int totalInstanceCount;
  /**
   * Index into the sorted loadedInstances of the next candidate to show. show resets it to 0 and
   * showNext increments it.
   */
  private int showCount;
  /**
   * Limits the early initialization in loadNextInstance to at most once per controller; nothing in
   * this class sets it back to true.
   */
  private boolean checkMaxFirst = true;
  /**
   * Timeout for the instance currently loading. It is removed before each new one is posted, so at
   * most one is pending.
   */
  private Runnable timeoutRunnable;

  /**
   * The handler is bound to the activity's main looper, so all posted listener callbacks, adapter
   * load calls and timeouts run on the main thread.
   */
  public InterstitialAdController(Activity activity) {
    this.activity = activity;
    this.mainHandler = new Handler(activity.getMainLooper());

    // setInterstitialAdListener installs this when it is given null, so detaching routes callbacks
    // to an object that ignores them.
    noOpListener = new InterstitialAdListener() {
      @Override
      public void onInterstitialAdLoaded() {
        // no-op
      }

      @Override
      public void onInterstitialAdFailedToLoad(AdiscopeError error) {
        // no-op
      }

      @Override
      public void onInterstitialAdFailedToShow(String unitId, AdiscopeError error) {
        // no-op
      }

      @Override
      public void onInterstitialAdOpened(String unitId) {
        // no-op
      }

      @Override
      public void onInterstitialAdClosed(String unitId) {
        // no-op
      }
    };
  }

  /**
   * Returns true only when all of these hold: the unit id matches the latest load, no load is
   * running, no ad from it has opened, and loadedInstances is non-empty. The loaded flag is not
   * consulted, so after show clears it this can still return true until the ad opens or a show
   * fails.
   */
  @Override
  public synchronized boolean isLoaded(String unitId) {
    if (TextUtils.isEmpty(unitId)) {
      return false;
    }
    if (loading == true) {
      return false;
    }
    if (opened || !this.unitId.equals(unitId)) {
      return false;
    }

    if (!loadedInstances.isEmpty()) {
      return true;
    }

    return false;
  }

  /**
   * Starts a new load for unitId, rejected while a load is running or an ad is showing.
   * requestInterstitialInfo runs from the callback that fires after the core controller syncs its
   * tracking id.
   */
  @Override
  public void load(String unitId) {
    Logger2.d("input.interstitial.load");
    // With SHOW_CALLED_BEFORE_LOAD, notifyLoadFail leaves the running load intact and skips the
    // listener; only a non-load failure is logged.
    if (loading) {
      failLoad(
          unitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, AdiscopeDescription.ALREADY_LOADING);
      return;
    }
    if (showing) {
      failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "cannot load. because interstitial is showing now");
      return;
    }
    // Drops candidates from any earlier load, so isLoaded and show only see instances from this
    // one.
    loadedInstances.clear();

    loadStartTime = System.currentTimeMillis();
    loaded = false;
    loading = true;
    opened = false;
    this.unitId = unitId;

    // Cancels a timeout left from an earlier load; otherwise it could still fire while loading is
    // true and fail an instance of this load.
    mainHandler.removeCallbacks(timeoutRunnable);
    CoreController.getInstance().syncTrackingId(new InitializeCallback() {
      @Override
      public void onComplete() {
        requestInterstitialInfo(unitId);
      }
    });
  }


  /**
   * Only logs and reports a click event; nothing is forwarded to the listener.
   */
  @Override
  public void onAdClick(InterstitialInfo.InstanceMeta instanceMeta) {
    MediationInterstitialAdAdapter adapter = (MediationInterstitialAdAdapter) this.adapters.get(
        instanceMeta.getNetwork());
    if (adapter != null) {
      Logger2.info("onClicked: " + instanceMeta.getUnitId() + ", " + adapter.getName());
    }
    Bundle b = buildMetaBundle(new Bundle(), instanceMeta);
    b.putInt("load_requestOrder", instanceMeta.getLoadOrder());
    b.putInt("load_totalInstanceCount", totalInstanceCount);
    ReportLogQueue.getInstance().logEvent("interstitialClick", b);

  }

  /**
   * If the instance's adapter is cached, sends a stats-view request for the closed ad. Then it
   * clears showing and notifies the listener.
   */
  @Override
  public void onAdClosed(InterstitialInfo.InstanceMeta instanceMeta) {
    IMediationAdapter adapter = (MediationInterstitialAdAdapter) adapters.get(
        instanceMeta.getNetwork());
    if (adapter != null) {
      Logger2.info("interstitial.onAdClosed: " + instanceMeta.getUnitId() + ", " + adapter.getName());
      reportStatsView(instanceMeta.getUnitId(), adapter.getName(),
          instanceMeta.getAdiscopeTraceId());
    }

    notifyClosed(instanceMeta.getUnitId());
  }

  /**
   * Reports the network's show failure with its load and show positions. If the failed instance is
   * a bidding one, bidding is on and candidates remain past showCount, it tries the next candidate
   * instead of failing the show. Example: two loaded instances, the bidding one shown first and
   * showCount now 1; since 2 > 1, showNext shows the other one.
   */
  @Override
  public void onAdFailedToShow(
      InterstitialInfo.InstanceMeta instanceMeta, AdiscopeError error, Bundle bundle) {
    IMediationAdapter adapter = (MediationInterstitialAdAdapter) adapters.get(
        instanceMeta.getNetwork());
    Logger2.info("interstitial.onAdFailedToShow: ");

    // The per-network report needs the unit id, a cached adapter and an error; without them, only
    // the overall show failure below is reported.
    if (instanceMeta.getUnitId() != null && adapter != null && error != null) {
      Logger2.info("interstitial.onAdFailedToShow: " + instanceMeta.getUnitId() + ", " + adapter
          .getName() + ", error: " + error);
      String adiscopeTraceId = instanceMeta.getAdiscopeTraceId();

      if (!TextUtils.isEmpty(adiscopeTraceId)) {
        bundle.putString("adiscopeTraceId", adiscopeTraceId);
      }

      Bundle b = buildMetaBundle(bundle, instanceMeta);
      bundle.putInt("load_requestOrder", instanceMeta.getLoadOrder());
      bundle.putInt("load_totalInstanceCount", totalInstanceCount);
      bundle.putInt("show_requestOrder", showCount);
      bundle.putInt("show_totalInstanceCount", loadedInstances.size());

      b.putInt("errorCode", error.getCode());

      if (instanceMeta.isBidding() && instanceMeta.getBiddingInfo() != null) {
        putBiddingInfo(bundle, instanceMeta);
      }
      ReportLogQueue.getInstance().logEvent("interstitialNetworkShowFail", b);

    }

    // A waterfall failure, or a list with no candidates left, goes straight to notifyShowFail,
    // which also empties loadedInstances.
    if (biddingEnabled && instanceMeta.isBidding()) {
      if (loadedInstances.size() > 0) {
        if (loadedInstances.size() > showCount) {
          showNext();
          return;
        }
      }
    }

    notifyShowFail(instanceMeta.getUnitId(), error, bundle);
  }

  /**
   * Records a loaded instance and decides whether the load is finished. A bidding result ends it
   * at once. A waterfall result ends it unless bidding instances are queued, in which case the
   * first one gets a chance to beat it. Results that arrive after their timeout are only kept as
   * extra candidates.
   */
  @Override
  public void onAdLoaded(InterstitialInfo.InstanceMeta instanceMeta) {
    // A late instance must not cancel the timeout, which by now guards the instance that was
    // started after it.
    if (!instanceMeta.isTimeout()) {
      mainHandler.removeCallbacks(timeoutRunnable);
    }

    Bundle bundle = buildMetaBundle(null, instanceMeta);

    if (instanceMeta.isBidding() && instanceMeta.getBiddingInfo() != null) {
      putBiddingInfo(bundle, instanceMeta);
    }

    long elapsedTime = System.currentTimeMillis() - loadStartTime;

    bundle.putLong("loadTime", elapsedTime);
    bundle.putInt("load_requestOrder", instanceMeta.getLoadOrder());
    bundle.putInt("load_totalInstanceCount", totalInstanceCount);
    bundle.putInt("result", 1);
    bundle.putString("desc", "");

    ReportLogQueue.getInstance().logEvent("interstitialNetworkLoad", bundle);

    // The timeout path has already moved on. A late result is kept only when bidding is on, and it
    // never ends the load.
    if (instanceMeta.isTimeout()) {
      if (biddingEnabled) {
        loadedInstances.add(instanceMeta);
      }
      return;
    }

    if (instanceMeta.isBidding()) {
      loadedInstances.add(instanceMeta);
      waterfallQueue.clear();
      biddingQueue.clear();
      notifyLoadSuccess();

    } else {

      // Example: a waterfall instance with eCPM 2.5 and load order 2 loads while a bidding
      // instance waits. It is kept, the rest of the waterfall is dropped, and the bidding instance
      // is sent with price floor 2.5 and load order 3. Whether that bid loads or fails, onAdLoaded
      // or onAdFailedToLoad then ends the load.
      if (!this.biddingQueue.isEmpty()) {
        //입찰 우선권
        waterfallQueue.clear();
        InterstitialInfo.InstanceMeta biddingInstance = (InterstitialInfo.InstanceMeta) this.biddingQueue.peek();

        if (biddingInstance != null) {

          loadedInstances.add(instanceMeta);

          biddingInstance.setIsBidding(true);
          try {
            biddingInstance.getServerParameters().put("priceFloor", Double.toString(instanceMeta.getEcpm()));
          } catch (Exception e) {
          }
          biddingInstance.setUnitId(unitId);
          // Gives the bid the order right after the waterfall instance it competes with.
          // loadAdapterInterstitial keeps this value because the instance is marked bidding.
          biddingInstance.setLoadOrder(instanceMeta.getLoadOrder() + 1);
          loadNextInstance(unitId);
        }
      } else {
        // No bid is pending, so the waterfall result ends the load and the remaining queued
        // instances are dropped.
        loadedInstances.add(instanceMeta);
        waterfallQueue.clear();
        biddingQueue.clear();
        notifyLoadSuccess();
      }
    }
  }

  /**
   * Marks the ad opened, which makes isLoaded false. It then reports a view with the load and show
   * positions and notifies the listener.
   */
  @Override
  public void onAdOpened(InterstitialInfo.InstanceMeta instanceMeta) {

    opened = true;

    IMediationAdapter adapter = (MediationInterstitialAdAdapter) adapters.get(
        instanceMeta.getNetwork());
    if (adapter != null) {
      Logger2.info("interstitial.onAdOpened: " + instanceMeta.getUnitId() + ", " + adapter.getName());
    }

    Bundle b = buildMetaBundle(null, instanceMeta);
    b.putInt("load_requestOrder", instanceMeta.getLoadOrder());
    b.putInt("load_totalInstanceCount", totalInstanceCount);
    b.putInt("show_requestOrder", showCount);
    b.putInt("show_totalInstanceCount", loadedInstances.size());
    if (instanceMeta.isBidding() && instanceMeta.getBiddingInfo() != null) {
      putBiddingInfo(b, instanceMeta);
    }

    ReportLogQueue.getInstance().logEvent("interstitialView", b);

    notifyOpened(instanceMeta.getUnitId());
  }

  /**
   * Handles a load failure from an adapter or from the timeout runnable, then moves on. A failed
   * bid goes to the next bid, or ends the load successfully if a waterfall result is already held;
   * a failed waterfall instance goes to the next queue head. A null instance uses the controller's
   * unit id and the given bundle, which must then be non-null.
   */
  @Override
  public void onAdFailedToLoad(
      InterstitialInfo.InstanceMeta instanceMeta, AdiscopeError error, Bundle bundle) {

    // A late failure from an instance that already timed out leaves the current timeout in place,
    // because that timeout guards a different instance.
    if (instanceMeta == null || !instanceMeta.isTimeout()) {
      mainHandler.removeCallbacks(timeoutRunnable);
    }

    String network = "";
    String unitId = "";
    Bundle b;

    if (instanceMeta != null) {
      IMediationAdapter adapter = (MediationInterstitialAdAdapter) adapters.get(
          instanceMeta.getNetwork());
      if (adapter != null) {
        network = adapter.getName();
      }

      unitId = instanceMeta.getUnitId();
      b = buildMetaBundle(bundle, instanceMeta);

      b.putInt("load_requestOrder", instanceMeta.getLoadOrder());
      b.putInt("load_totalInstanceCount", totalInstanceCount);


    } else {
      unitId = this.unitId;
      b = bundle;
    }

    Logger2.info("interstitial.onAdFailedToLoad: " + network + ", error: " + error);

    b.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");

    // Keeps a result the caller already set, such as the timeout code, and uses a common failure
    // otherwise.
    if (!b.containsKey("result")) {
      b.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
    }

    if (instanceMeta != null && instanceMeta.isBidding() && instanceMeta.getBiddingInfo() != null) {
      putBiddingInfo(b, instanceMeta);
    }

    ReportLogQueue.getInstance().logEvent("interstitialNetworkLoad", b);

    if (instanceMeta != null) {
      // This instance was already handled when it timed out, so a late callback is only reported.
      if (instanceMeta.isTimeout()) {
        return;
      }

      // Marks an instance failed by the timeout runnable, so a later load or failure callback from
      // its adapter takes the timed-out paths above.
      if (bundle.getInt("result") == AdiscopeNetworkResult.RESULT_TIME_OUT) {
        instanceMeta.setTimeout(true);
      }
      if (instanceMeta.isBidding()) {

        // With no waterfall result held, the next bid is tried; when none remain, loadNextInstance
        // ends the load with no more items.
        if (loadedInstances.isEmpty()) {
          this.biddingQueue.poll();
          loadNextInstance(this.unitId);
        } else {
          waterfallQueue.clear();
          biddingQueue.clear();
          notifyLoadSuccess();
        }

        return;
      }
    }

    // Removes the failed head; it is still at the head because loadNextInstance only peeks.
    this.waterfallQueue.poll();

    loadNextInstance(unitId);
  }

  /**
   * Returns null until the core controller is initialized; after that it caches the controller the
   * core hands out for its current activity.
   */
  public static InterstitialAdController getInstance() {

    if (!CoreController.getInstance().isInitialized()) {
      return null;
    }

    if (instance == null) {
      instance = (InterstitialAdController) CoreController.getInstance().getInterstitialAd(
          CoreController.getInstance().getActivity());
    }

    return instance;
  }

  /**
   * Fetches the unit's settings and, if they are usable, fills both queues and starts the first
   * load. Each rejected response ends the load through failLoad or notifyNoFill, on the checks
   * below in order.
   */
  private void requestInterstitialInfo(String unitId) {
    String fullUserId = CoreController.getInstance().getEncodedFullUserId(unitId);
    Executor<InterstitialInfo> executor = AdiscopeSession.getAdiscopeServiceInstance().getIntersitialInfo(
        unitId, "NETWORK-V2", CoreController.getInstance().getProxyMode(), fullUserId);
    AdiscopeSession.getInstance().request(executor, new Callback<InterstitialInfo>() {
          @Override
          public void onResponse(Executor<InterstitialInfo> exec, Response<InterstitialInfo> resp) {
            // A 401 is reported as an initialization error; other unsuccessful codes are reported
            // as internal errors.
            if (resp.code() == 401) {
              Logger2.info("Initialize failed.");
              failLoad(unitId, AdiscopeError.INITIALIZE_ERROR, "getIntersitialInfo - response.code() == 401");
              return;
            }
            if (!resp.isSuccessful()) {
              Logger2.info("Server response failed.");
              failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - !response.isSuccessful()");
              return;
            }

            if (resp.body() == null) {
              Logger2.info("Response body is empty");
              failLoad(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - response.body() == null");
              return;
            }

            InterstitialAdController.this.interstitialInfo = resp.body();

            if (!interstitialInfo.isActive()) {
              failLoad(
                  unitId,
                  AdiscopeError.SERVER_SETTING_ERROR,
                  "getIntersitialInfo - !interstitialInfo.isActive()");
              return;
            }

            if (!interstitialInfo.isLive()) {
              failLoad(
                  unitId,
                  AdiscopeError.SERVER_SETTING_ERROR,
                  "getIntersitialInfo - !interstitialInfo.isLive()");
              return;
            }

            // A response with no instances of either kind is reported as a no fill, not as a load
            // failure.
            if (interstitialInfo.getWaterfallInstances().isEmpty()
                && interstitialInfo.getBiddingInstances().isEmpty()) {
              notifyNoFill(
                  unitId, AdiscopeError.NO_FILL, "getIntersitialInfo - interstitialInfo.getInstances().isEmpty()");
              return;
            }

            if (interstitialInfo.getNetworks().isEmpty()) {
              notifyNoFill(unitId,
                  AdiscopeError.SERVER_SETTING_ERROR,
                  "getIntersitialInfo - interstitialInfo.getNetworks().isEmpty()");
              return;
            }

            // Network settings are stored before any instance loads, because loadInstance and the
            // timeout look them up by network name.
            for (NetworkMeta networkMeta : interstitialInfo.getNetworks()) {
              networkMetas.put(networkMeta.getName(), networkMeta);
            }

            // Example: 3 waterfall and 2 bidding instances give 5, and each bidding instance
            // starts with load order 5 until onAdLoaded reassigns one.
            totalInstanceCount = interstitialInfo.getWaterfallInstances().size() + interstitialInfo.getBiddingInstances().size();

            if (!interstitialInfo.getBiddingInstances().isEmpty()) {
              for (InstanceMeta instanceMeta : interstitialInfo.getBiddingInstances()) {
                instanceMeta.setLoadOrder(totalInstanceCount);
              }
              biddingEnabled = true;
            }

            waterfallQueue.addAll(interstitialInfo.getWaterfallInstances());
            biddingQueue.addAll(interstitialInfo.getBiddingInstances());

            loadNextInstance(unitId);
          }

          @Override
          public void onFailure(Executor<InterstitialInfo> exec, Throwable tr) {
            Logger2.info("Fail to query getIntersitialInfo");
            String desc = "getIntersitialInfo - onFailure" + tr.getLocalizedMessage();
            if (NetworkErrorChecker.INSTANCE.isNetworkError(tr)) {
              failLoad(unitId, AdiscopeError.NETWORK_ERROR, desc);
            } else {
              failLoad(unitId, AdiscopeError.INTERNAL_ERROR, desc);
            }
          }
        }
    );
  }

  /**
   * Picks the next instance, waterfall head before bidding head, sets its timeout and starts it.
   * The head is only peeked; callers poll it once it fails. When both queues are empty, the load
   * fails with no more items.
   */
  private void loadNextInstance(String unitId) {
    InterstitialInfo.InstanceMeta instance = null;

    if (!waterfallQueue.isEmpty()) {
      instance = (InterstitialInfo.InstanceMeta) waterfallQueue.peek();
    } else if (!biddingQueue.isEmpty()) {
      instance = (InterstitialInfo.InstanceMeta) biddingQueue.peek();

      if (instance != null) {
        try {
          // A bidding instance reached this way is sent, as its floor, the eCPM of the last
          // instance handed to an adapter.
          instance.getServerParameters().put("priceFloor", Double.toString(this.priceFloor));
        } catch (Exception e) {
        }
        instance.setIsBidding(true);
      }
    }

    if (instance == null) {
      failLoad(unitId, AdiscopeError.MEDIATION_ERROR, AdiscopeDescription.NO_MORE_ITEM);
      return;
    }

    // The volume-off flag is set from the core controller's consent value on every attempt.
    instance.setIsVolumeOff(CoreController.getInstance().getConsent());

    NetworkMeta network = (InterstitialInfo.NetworkMeta) this.networkMetas.get(instance.getNetwork());

    // Uses 10000 ms when the network has no settings.
    long time = network != null ? network.getNetworkTimeout() : 10000L;

    mainHandler.removeCallbacks(timeoutRunnable);

    final InterstitialInfo.InstanceMeta target = instance;

    // The runnable captures the target. If it fires while loading is still true, it cancels that
    // adapter's load and reports a timeout failure through onAdFailedToLoad, which marks the
    // instance timed out and moves on.
    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        if (loading) {
          NetworkMeta network = (NetworkMeta) networkMetas.get(target.getNetwork());
          MediationInterstitialAdAdapter adapter =
              (MediationInterstitialAdAdapter) adapters.get(target.getNetwork());

          if (adapter != null) {
            adapter.loadInterstitialCancel(target);
          }

          Bundle b = new Bundle();
          b.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");
          b.putLong("networkTime", target.getElapsedTime());
          if (adapter != null) {
            b.putLong("networkTimeout", network.getNetworkTimeout());
          }
          b.putString("desc", AdiscopeDescription.NETWORK_TIME_OUT);
          b.putInt("result", AdiscopeNetworkResult.RESULT_TIME_OUT);

          onAdFailedToLoad(target, AdiscopeError.MEDIATION_ERROR, b);
        }
      }
    };

    mainHandler.postDelayed(timeoutRunnable, time);

    // Checks the bidding head even while a waterfall instance is loading, so the adapter named in
    // this check can initialize before its turn.
    InstanceMeta inst = (InstanceMeta) biddingQueue.peek();

    if (inst != null) {
      if (checkMaxFirst && inst.getName().equals("max")) {
        checkMaxFirst = false;
        initMaxAdapter(unitId, inst);
      }
    }

    loadInstance(unitId, instance);
  }

  /**
   * Builds the adapter initialization bundle, finds or loads the adapter for the instance's
   * network, and starts the load. If the network settings or the adapter are missing, the instance
   * is removed from its queue and loadNextInstance runs again. A run of unusable instances is
   * skipped this way until one loads or the queues run out.
   */
  private void loadInstance(String unitId, InterstitialInfo.InstanceMeta instance) {
    String network = instance.getNetwork();
    // Stamps the current unit id so the callbacks and reports for this instance carry it.
    instance.setUnitId(unitId);
    InterstitialInfo.NetworkMeta networkMeta = (InterstitialInfo.NetworkMeta) this.networkMetas.get(network);
    if (networkMeta != null) {
      Bundle localBundle = new Bundle();
      /*
       * child_yn form CoreController.
       */
      localBundle.putString(childYnKey, CoreController.getInstance().getProxyMode());

      // Server parameters are copied after the proxy mode, so a server value under the same key
      // replaces it; appId is written last and always wins.
      for (Map.Entry<String, String> entry : instance.getServerParameters().entrySet()) {
        localBundle.putString(entry.getKey(), entry.getValue());
      }
      localBundle.putString("appId", networkMeta.getAppId());

      MediationInterstitialAdAdapter adapter = null;

      if (!this.adapters.containsKey(network)) {
        try {
          adapter =
              (MediationInterstitialAdAdapter)
                  AdapterRegistry.loadAdapter(
                      InterstitialAdController.class.getClassLoader(), network);

        } catch (ClassNotFoundException localClassNotFoundException) {
          Logger2.d("Adiscope adapter not found : " + network + ", exception : " + localClassNotFoundException);
        } catch (Throwable localThrowable) {
          Logger2.d("Adiscope adapter load failed : " + network + ", Throwable : " + localThrowable);
        }
      } else {
        adapter = (MediationInterstitialAdAdapter) this.adapters.get(network);
      }

      // The adapter is initialized again on every attempt, even when cached, and is stored under
      // its own name.
      if (adapter != null) {
        adapter.initializeInterstitial(activity, this, localBundle);
        this.adapters.put(adapter.getName(), adapter);
        loadAdapterInterstitial(instance);

      } else {

        Bundle bundle = buildMetaBundle(new Bundle(), instance);

        bundle.putString("desc", AdiscopeDescription.NETWORK_NOT_FOUND);
        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NOT_FOUND_ADAPTER);

        ReportLogQueue.getInstance().logEvent("interstitialNetworkLoad", bundle);

        // isBidding picks the queue the instance came from; loadNextInstance marks bidding-queue
        // instances.
        if (instance.isBidding()) {
          this.biddingQueue.poll();
        } else {
          this.waterfallQueue.poll();
        }

        loadNextInstance(unitId);
      }

    } else {
      // Without network settings, nothing is reported and the instance is simply skipped.
      if (instance.isBidding()) {
        this.biddingQueue.poll();
      } else {
        this.waterfallQueue.poll();
      }

      loadNextInstance(unitId);
    }

  }

  /**
   * Logs an initialization report built by the adapter as is; null bundles are ignored.
   */
  @Override
  public void onInitializationSucceeded(Bundle bundle) {
    if(bundle != null){
      ReportLogQueue.getInstance().logEvent("interstitialNetworkInitialized", bundle);
    }
  }

  /**
   * Reports the failed initialization with the instance's load position. It does not change load
   * state or advance the queues.
   */
  @Override
  public void onInitializationFailed(MediationInterstitialAdAdapter adapter, AdiscopeError error, InstanceMeta instanceMeta) {

    Bundle bundle = new Bundle();

    bundle.putInt("load_requestOrder", instanceMeta.getLoadOrder());
    bundle.putInt("load_totalInstanceCount", totalInstanceCount);
    bundle.putString("network", adapter.getName());
    bundle.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");
    bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
    bundle.putString("adiscopeTraceId", instanceMeta.getAdiscopeTraceId());
    bundle.putString("placement_id", instanceMeta.getPlacementId());
    bundle.putString("unitId", instanceMeta.getUnitId());
    bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
    bundle.putString("networkVersion", adapter.getVersionName());
    bundle.putLong("initializedTime", instanceMeta.getElapsedTime());

    ReportLogQueue.getInstance().logEvent("interstitialNetworkInitialized", bundle);

    // The error line is logged only when a load is running or finished.
    if (loaded || loading) {
      Logger2.e("onInitializationFailed: " + adapter.getName() + ", error: " + error);
      return;
    }

  }

  /**
   * Reports a successful adapter initialization with the same fields as the failure report.
   */
  @Override
  public void onInitializationSucceeded(MediationInterstitialAdAdapter adapter, InstanceMeta instanceMeta) {

    Bundle bundle = new Bundle();

    bundle.putInt("load_requestOrder", instanceMeta.getLoadOrder());
    bundle.putInt("load_totalInstanceCount", totalInstanceCount);
    bundle.putString("network", adapter.getName());
    bundle.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");
    bundle.putInt("result", AdiscopeNetworkResult.RESULT_SUCCESS);
    bundle.putString("adiscopeTraceId", instanceMeta.getAdiscopeTraceId());
    bundle.putString("placement_id", instanceMeta.getPlacementId());
    bundle.putString("unitId", instanceMeta.getUnitId());
    bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
    bundle.putString("networkVersion", adapter.getVersionName());
    bundle.putLong("initializedTime", instanceMeta.getElapsedTime());

    ReportLogQueue.getInstance().logEvent("interstitialNetworkInitialized", bundle);

  }

  /**
   * A null listener is replaced, so later callbacks reach an object that ignores them.
   */
  @Override
  public void setInterstitialAdListener(InterstitialAdListener listener) {
    Logger2.d("input.interstitial.setInterstitialAdListener");
    if (listener == null) {
      listener = noOpListener;
    }

    this.listener = listener;
  }

  /**
   * Shows the loaded candidates, starting from the first. Returns false only when a show is
   * already running. When nothing is loaded, it reports a show failure and still returns true. The
   * actual show is posted, so it runs on the main thread.
   */
  @Override
  public boolean show() {
    Logger2.d("input.interstitial.show");
    if (showing) {
      Logger2.warn("cannot show. because interstitial is showing now");
      return false;
    }

    final String unitId = this.unitId;

    if (!loaded) {
      Bundle bundle = new Bundle();
      bundle.putString("desc", "cannot show. because interstitial is not loaded");

      notifyShowFail(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
      return true;
    }

    showing = true;
    // Clearing loaded makes any later show call fail as not loaded until the next load succeeds.
    loaded = false;

    this.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        showCount = 0;
        showNext();
      }
    });

    return true;
  }

  /**
   * Gives the new activity to this controller and to the adapters that accept one, then shows as
   * above.
   */
  @Override
  public boolean show(Activity activity) {
    this.activity = activity;
    updateActivity(activity);

    return show();
  }

  private void notifyOpened(final String unitId) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          Logger2.d("output.interstitial.onInterstitialAdOpened");
          listener.onInterstitialAdOpened(unitId);
        }
      }
    });
  }

  /**
   * showing is cleared at once, before the posted callback, so a load called from inside the close
   * callback is not rejected as showing.
   */
  private void notifyClosed(final String unitId) {
    showing = false;

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          Logger2.d("output.interstitial.onInterstitialAdClosed");
          listener.onInterstitialAdClosed(unitId);
        }
      }
    });
  }

  /**
   * Logs a load report built by the adapter as is; null bundles are ignored.
   */
  @Override
  public void onAdLoaded(Bundle bundle) {
    if(bundle != null){
      ReportLogQueue.getInstance().logEvent("interstitialNetworkLoad", bundle);
    }
  }

  /**
   * Initializes the adapter for the network named in the check in loadNextInstance before its
   * bidding instance loads. Its bundle holds network-level parameters, then instance parameters
   * over them, then appId. It does nothing unless settings exist under that name, their name
   * equals the instance name and they have server parameters. A missing adapter class is logged
   * and otherwise ignored.
   */
  private void initMaxAdapter(String unitId, InstanceMeta instance){
    InterstitialInfo.NetworkMeta network = (InterstitialInfo.NetworkMeta) this.networkMetas.get("max");

    if(network != null && instance != null) {
      if (!network.getName().equals(instance.getName())){
        return;
      }else{
        if (network.getServerParameters() != null) {
          instance.setUnitId(unitId);
          MediationInterstitialAdAdapter adapter = null;
          Bundle localBundle = new Bundle();
          /*
           * child_yn form CoreController.
           */
          localBundle.putString(childYnKey, CoreController.getInstance().getProxyMode());

          for (Map.Entry<String, String> entry : network.getServerParameters().entrySet()) {
            localBundle.putString(entry.getKey(), entry.getValue());
          }
          for (Map.Entry<String, String> entry : instance.getServerParameters().entrySet()) {
            localBundle.putString(entry.getKey(), entry.getValue());
          }
          localBundle.putString("appId", network.getAppId());
          try {
            adapter = (MediationInterstitialAdAdapter) AdapterRegistry.loadAdapter(InterstitialAdController.class.getClassLoader(), "max");
            adapter.initializeInterstitial(activity, this, localBundle);
            this.adapters.put(adapter.getName(), adapter);
          } catch (ClassNotFoundException localClassNotFoundException) {
            Logger2.d("Adiscope adapter not found : " + network.getName() + ", exception : " + localClassNotFoundException);
          } catch (Throwable localThrowable) {
            Logger2.d("Adiscope adapter load failed : " + network.getName() + ", Throwable : " + localThrowable);
          }
        }
      }
    }
  }

  /**
   * Records the floor for later bids, numbers waterfall instances, stamps the start time and posts
   * the adapter load to the main thread.
   */
  private void loadAdapterInterstitial(final InterstitialInfo.InstanceMeta instance) {
    String network = instance.getNetwork();

    final MediationInterstitialAdAdapter adapter =
        (MediationInterstitialAdAdapter) adapters.get(network);
    if (adapter != null) {
      priceFloor = instance.getEcpm();
      // The current instance is still queued, so its position is total minus remaining plus one.
      // Example: total 5 with queues of 3 and 2 gives 1; after one waterfall failure the queues
      // hold 2 and 2, giving 2.
      int order = totalInstanceCount - (waterfallQueue.size() + biddingQueue.size()) + 1;

      if(!instance.isBidding()){
        instance.setLoadOrder(order);
      }
      instance.getServerParameters().put(childYnKey, CoreController.getInstance().getProxyMode());
      // The start time is stored on the instance; the timeout report reads it back through
      // getElapsedTime.
      instance.setElapsedTime(System.currentTimeMillis());

      mainHandler.post(
          new Runnable() {
            @Override
            public void run() {
              adapter.loadInterstitial(instance);
            }
          });
    } else {
      failLoad(this.unitId, AdiscopeError.INTERNAL_ERROR, "No adapters available");
    }
  }

  /**
   * Gives the new activity to cached adapters with the three names checked here, by calling a
   * public setInterstitialActivity(Activity) method found by reflection. An adapter where this
   * fails is logged and skipped.
   */
  private void updateActivity(Activity activity) {
    Iterator iterator = this.adapters.values().iterator();

    while (iterator.hasNext()) {
      IMediationAdapter adapter = (MediationInterstitialAdAdapter) iterator.next();
      if (adapter.getName().equals("admob") || adapter.getName().equals("admanager")
          || adapter.getName().equals("max")) {
        try {
          Method method = adapter.getClass().getMethod("setInterstitialActivity", Activity.class);
          method.invoke(adapter, activity);
          this.adapters.put(adapter.getName(), adapter);
        } catch (Exception e) {
          Logger2.log("hana", "InterstitialAd.show(activity) adapter.setActivity failed => " + e.getLocalizedMessage());
        }
      }
    }
  }

  /**
   * Sorts loadedInstances in place and returns the entry at showCount. Bidding instances go first.
   * When bidding is on, the others follow by descending load order; otherwise the comparator
   * returns 0 and the stable sort keeps insertion order. Example: with bidding on, waterfall
   * orders 1 and 4 plus a bid sort as bid, 4, 1.
   */
  private InterstitialInfo.InstanceMeta selectBestInstance() {
    if (loadedInstances.isEmpty()) {
      return null;
    }

    Comparator<InterstitialInfo.InstanceMeta> comparator =
        new Comparator<InterstitialInfo.InstanceMeta>() {
          @Override
          public int compare(InstanceMeta o1, InstanceMeta o2) {
            if (o1.isBidding()) {
              return -1;
            } else if (o2.isBidding()) {
              return 1;
            }

            if (biddingEnabled) {
              return o1.getLoadOrder() <= o2.getLoadOrder() ? 1 : -1;
            }

            return 0;
          }
        };
    Collections.sort(loadedInstances, comparator);

    // showCount must be below the list size; showNext checks this before calling.
    return (InterstitialInfo.InstanceMeta) loadedInstances.get(this.showCount);
  }

  /**
   * Ends the load as a no fill. loading and the queues are cleared at once, and the listener
   * callback and the no-fill report are posted. The listener gets the same failed-to-load callback
   * that notifyLoadFail gives.
   */
  private void notifyNoFill(final String unitId, final AdiscopeError error, final String desc) {
    loading = false;
    waterfallQueue.clear();
    biddingQueue.clear();

    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              Logger2.warn("output.interstitial.onInterstitialAdFailedToLoadNoFill : " + error + ", desc : " + desc);

              listener.onInterstitialAdFailedToLoad(error);
            }

            Bundle bundle = new Bundle();
            bundle.putLong("loadTime", System.currentTimeMillis() - loadStartTime);
            bundle.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");
            bundle.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
            bundle.putInt("errorCode", error.getCode());
            bundle.putString("desc", desc);

            ReportLogQueue.getInstance().logEvent("interstitialNoFill", bundle);
          }
        });
  }

  /**
   * Ends the load successfully. The flags flip at once, the success report lists the loaded
   * instance names in their current order, and the listener is told on the main thread.
   * interstitialInfo must already be set, which it is whenever an instance callback leads here.
   */
  private void notifyLoadSuccess() {
    loading = false;
    loaded = true;

    long elapsedTime = Math.round(System.currentTimeMillis() - loadStartTime);

    Bundle loadTimeBundle = new Bundle();
    loadTimeBundle.putLong("loadTime", elapsedTime);
    loadTimeBundle.putString("xb3TraceId", interstitialInfo.getXb3TraceId() != null ? interstitialInfo.getXb3TraceId() : "");
    loadTimeBundle.putString("userId", CoreController.getInstance().getFullUserIdTag());

    if (!this.loadedInstances.isEmpty()) {
      JSONArray jArray = new JSONArray();
      for (InstanceMeta instance : (ArrayList<InstanceMeta>) this.loadedInstances) {
        jArray.put(instance.getName());
      }
      loadTimeBundle.putInt("showListCount", this.loadedInstances.size());
      loadTimeBundle.putString("showList", jArray.toString());
    }

    ReportLogQueue.getInstance().logEvent("interstitialLoadSuccess", loadTimeBundle);

    mainHandler.post(new Runnable() {
      public void run() {
        if (listener != null) {
          Logger2.d("output.interstitial.onInterstitialAdLoaded");
          listener.onInterstitialAdLoaded();
        }
      }
    });
  }

  /**
   * Adds the common instance fields to b, creating it when null, and returns the same object.
   * networkVersion and placement_id stay empty unless the network's adapter is cached and reports
   * a version. unitId comes from the controller, not the instance.
   */
  private Bundle buildMetaBundle(Bundle b, InterstitialInfo.InstanceMeta instanceMeta) {
    String networkVersion = "";
    String placementId = "";

    IMediationAdapter adapter = (MediationInterstitialAdAdapter) adapters.get(
        instanceMeta.getNetwork());

    if (adapter != null &&
        adapter.getVersionName() != null) {
      networkVersion = adapter.getVersionName();
      placementId = instanceMeta.getPlacementId();
    }

    if (b == null) {
      b = new Bundle();
    }

    b.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");

    b.putString("network", instanceMeta.getNetwork());
    b.putString("adiscopeTraceId", instanceMeta.getAdiscopeTraceId());
    b.putString("networkVersion", networkVersion);
    b.putString("placement_id", placementId);
    b.putDouble("ecpm", instanceMeta.getEcpm());
    b.putString("unitId", this.unitId);
    b.putBoolean("isTimeOut", instanceMeta.isTimeout());
    b.putBoolean("isBidding", instanceMeta.isBidding());
    b.putString("userId", CoreController.getInstance().getFullUserIdTag());

    return b;
  }

  /**
   * Shows the candidate at showCount and advances the index. If no candidate is left, or the
   * chosen instance's adapter is not cached, the show fails with no fill.
   */
  private void showNext() {
    if (loadedInstances.size() > 0) {
      if (loadedInstances.size() > showCount) {
        InterstitialInfo.InstanceMeta instance = selectBestInstance();
        showCount++;

        if (instance != null) {
          String network = instance.getNetwork();

          Bundle bundle = new Bundle();
          for (Entry<String, String> entry : instance.getServerParameters().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
          }

          MediationInterstitialAdAdapter adapter = (MediationInterstitialAdAdapter) this.adapters.get(network);
          if (adapter != null) {
            adapter.showInterstitial(unitId, instance);
            return;
          }
        }
      }
    }

    Bundle bundle = new Bundle();
    bundle.putString("desc", "no fill");

    notifyShowFail(unitId, AdiscopeError.NO_FILL, bundle);
  }

  /**
   * Copies the floor and bid details into bundle. The instance must carry a priceFloor server
   * parameter, since Double.parseDouble throws on null. Revenue and latency entries must hold a
   * Double and a Long; other values are stored as strings.
   */
  private void putBiddingInfo(Bundle bundle, InstanceMeta instanceMeta) {
    bundle.putDouble(
        "priceFloor",
        Double.parseDouble(instanceMeta.getServerParameters().get(priceFloorKey)));
    for (Entry<String, Object> entry : instanceMeta.getBiddingInfo().entrySet()) {
      if (entry.getKey().equals("bid_network_revenue")) {
        bundle.putDouble(entry.getKey(), (Double) entry.getValue());
      } else if (entry.getKey().equals("bid_request_latency_millis")) {
        bundle.putLong(entry.getKey(), (Long) entry.getValue());
      } else {
        bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
      }
    }
  }

  /**
   * Load failure without a trace id.
   */
  private void failLoad(final String unitId, final AdiscopeError error, final String desc) {
    notifyLoadFail(unitId, error, desc, null);
  }

  /**
   * Ends the load, except for SHOW_CALLED_BEFORE_LOAD: queues are emptied and loading is cleared
   * at once. The listener and the log run later on the main thread. Network errors and
   * SHOW_CALLED_BEFORE_LOAD are logged as non-load failures.
   */
  private void notifyLoadFail(final String unitId, final AdiscopeError error, final String desc, final String adiscopeTraceId) {
    if (error.getCode() != AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode()) {
      this.loading = false;
      this.waterfallQueue.clear();
      this.biddingQueue.clear();
    }

    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              Logger2.warn("output.interstitial.onInterstitialAdFailedToLoad : " + error + ", desc : " + desc);

              if (error.getCode() != AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode()) {
                listener.onInterstitialAdFailedToLoad(error);
              }
            }

            Bundle bundle = new Bundle();
            bundle.putLong("loadTime", System.currentTimeMillis() - loadStartTime);
            bundle.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");
            bundle.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
            bundle.putInt("errorCode", error.getCode());
            bundle.putString("desc", desc);

            if (!TextUtils.isEmpty(adiscopeTraceId)) {
              bundle.putString("adiscopeTraceId", adiscopeTraceId);
            }

            // Both of these codes use the non-load event name. Every other code, including no more
            // items from exhausted queues, is logged as a load failure.
            if (error.getCode() == AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode()
                || error.getCode() == AdiscopeError.NETWORK_ERROR.getCode()) {
              ReportLogQueue.getInstance().logEvent("interstitialNonLoadFail", bundle);
            } else {
              ReportLogQueue.getInstance().logEvent("interstitialLoadFail", bundle);
            }
          }
        });
  }

  /**
   * Ends the show: showing is cleared and loadedInstances emptied at once, which makes isLoaded
   * false, and the listener callback and report are posted. A null unit id is sent as an empty
   * string; bundle must be non-null.
   */
  private void notifyShowFail(final String unitId, final AdiscopeError error, final Bundle bundle) {
    showing = false;

    final String id = unitId == null ? "" : unitId;
    loadedInstances.clear();

    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              Logger2.warn("output.interstitial.onInterstitialAdFailedToShow. unitId: " + id + ", error: " + error);

              listener.onInterstitialAdFailedToShow(id, error);
            }

            bundle.putString("xb3TraceId", interstitialInfo != null ? interstitialInfo.getXb3TraceId() : "");
            bundle.putString("unitId", id.toUpperCase());
            bundle.putInt("errorCode", error.getCode());

            ReportLogQueue.getInstance().logEvent("interstitialShowFail", bundle);
          }
        });
  }

  /**
   * Sends a view record for the closed ad; the response and any failure are ignored.
   */
  private void reportStatsView(String unitId, String network, String adiscopeTraceId) {
    String fullUserId = CoreController.getInstance().getEncodedFullUserId(unitId);
    Executor<Void> statsViewExecutor =
        AdiscopeSession.getAdiscopeServiceInstance()
            .postInterstitialStatsView(unitId, network, fullUserId, adiscopeTraceId);
    AdiscopeSession.getInstance()
        .request(
            statsViewExecutor,
            new Callback<Void>() {
              @Override
              public void onResponse(Executor<Void> exec, Response<Void> resp) {
              }

              @Override
              public void onFailure(Executor<Void> exec, Throwable tr) {
              }
            });
  }

}
