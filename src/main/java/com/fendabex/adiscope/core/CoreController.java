/*
 * Process-wide singleton that holds the SDK's initialization state, user and tracking identifiers,
 * and lazily created ad controllers. initializeFromManifest reads the media id and secret from
 * manifest meta-data and, like initialize3 to initialize6, funnels into initializeCore.
 * initializeCore records the main activity, starts logging and queues, and hands off to
 * AdiscopeSession.initializeSdk. Its wrapped callback sets initialized, drains tasks queued by
 * runWhenInitialized, then notifies the host. Until that callback reports success, every lazily
 * created controller accessor except getFeatureAd returns null.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.adevent.AdEvent;
import com.fendabex.adiscope.core.a.AdEventController;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.analytics.SeparateReportLogQueue;
import com.fendabex.adiscope.core.consent.OfferwallEvents;
import com.fendabex.adiscope.core.device.AuthChecker;
import com.fendabex.adiscope.core.device.ExceptionReporter;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.interstitial.InterstitialAdController;
import com.fendabex.adiscope.core.mediation.RewardedVideoAdFactory;
import com.fendabex.adiscope.core.mediation.RewardedVideoManager;
import com.fendabex.adiscope.core.offerwallimpl.OfferwallAdImpl;
import com.fendabex.adiscope.core.rewardedinterstitial.RewardedInterstitialAdManager;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.session.InitializeCallback;
import com.fendabex.adiscope.core.transaction.TransactionQueue;
import com.fendabex.adiscope.core.util.DevUtils;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.rewardedinterstitial.RewardedInterstitialAd;
import com.fendabex.adiscope.util.OpenLogger;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoreController {

    public static CoreController instance;
    /**
     * Monitor for singleton creation, writes to initialized and sessionInitFailed, pendingTasks
     * and lazy controller creation. synchronized is reentrant, so accessors that call
     * isInitialized while holding it do not block themselves.
     */
    private static final Object lock = new Object();

    /**
     * Set by initializeCore. The lifecycle callback replaces it when none is held before init
     * finishes, and a repeat init replaces it when it is finishing.
     */
    private Activity activity;
    /**
     * Last activity given to setCurrentActivity; getCurrentActivity prefers it over activity.
     */
    private Activity lastActivity;
    private Context appContext;
    private boolean initialized;
    private boolean initFailed;
    private boolean sessionInitFailed;
    private boolean lifecycleRegistered;
    private String mainActivityClassName = "";
    /**
     * Identity of the activity passed to initializeCore, with -1 and empty values before that. The
     * lifecycle callbacks compare against these to detect recreation or destruction, and
     * getStatusMessage prints them.
     */
    private int mainActivityHash = -1;
    private int mainActivityTaskId = -1;
    /**
     * Identity of the last non-null activity given to setCurrentActivity, used only in
     * getStatusMessage.
     */
    private String returnActivityClassName = "";
    private int returnActivityHash = -1;
    private int returnActivityTaskId = -1;
    private boolean mainActivityRecreated;
    private boolean mainActivityDestroyed;

    private String mediaId = "";
    private String cdnDomain;
    private String rewardedCheckParam = "";
    private String subDomain = "";
    private String userParam = "";
    private String userId = "";
    private String trackingId = "";
    private String proxyMode = "";
    /**
     * Callback tag from initialization; buildFullUserIdWithExtra appends it only when non-empty.
     */
    private String extraTag = "";
    private boolean consent;

    private RewardedVideoAd rewardedVideoAd;
    private OfferwallAdImpl offerwallAd;
    private FeatureAdRegistry featureAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private AdEvent adEvent;
    private InterstitialAdController interstitialAd;
    /**
     * Tasks deferred by runWhenInitialized. Only runPendingTasks drains them, after a successful
     * init callback, so a failed init leaves them queued.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public static CoreController getInstance() {
        // Holding lock makes concurrent first calls share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new CoreController();
            }

            return instance;
        }
    }

    /**
     * Returns null before init completes, or when the controller must be created and activity is
     * null (that case is also reported). Once created, the activity argument is ignored and the
     * same instance is returned.
     */
    public RewardedVideoAd getRewardedVideoAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) {
                return null;
            }

            if (this.rewardedVideoAd == null) {
                if (activity == null) {
                    Logger2.error("activity is null");
                    ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                            .report(Thread.currentThread(), new Exception("AdiscopeCore.getRewardedVideoAdInstance : activity is null"));
                    return null;
                }

                // Built through RewardedVideoAdFactory, so the concrete type is not fixed here;
                // setUserId checks for RewardedVideoManager and initMediaInfo casts to it.
                this.rewardedVideoAd = RewardedVideoAdFactory.getInstance().create(activity);
            }
            return this.rewardedVideoAd;
        }
    }


    public void setRewardedCheckParam(String rewardedCheckParam) {
        this.rewardedCheckParam = rewardedCheckParam;
    }

    public boolean setUserId(String userId) {
        Logger2.trace("input.setUserId userId:" + userId);
        // Only a changed id touches state. The rewarded video manager is reset and the rewarded
        // interstitial manager released before the new id is stored, so neither keeps data for the
        // old user.
        if (!this.userId.equals(userId)) {
            RewardedVideoAd ad = rewardedVideoAd;
            if (ad != null) {
                boolean isManager = (ad instanceof RewardedVideoManager);
                if (isManager) {
                    RewardedVideoManager v = (RewardedVideoManager) ad;
                    v.reset();
                }
            }

            RewardedInterstitialAd adr = rewardedInterstitialAd;
            if (adr instanceof RewardedInterstitialAdManager) {
                ((RewardedInterstitialAdManager) adr).release();
            }

            this.userId = userId;
        }
        // Always true; callers cannot learn from the result whether the id changed.
        return true;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getCdnDomain() {
        return cdnDomain;
    }

    public String getRewardedCheckParam() {
        return rewardedCheckParam;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getUserParam() {
        return userParam;
    }

    public Boolean getConsent() {
        // The primitive field is boxed here, so this never returns null; before setConsent it is
        // false.
        return consent;
    }

    public boolean hasActivity() {
        return activity != null;
    }

    public boolean isUserIdEmpty() {
        // True for both a null and an empty user id.
        if (TextUtils.isEmpty(this.userId)) {
            return true;
        }
        return false;
    }

    public boolean isInitialized() {
        boolean ret = false;
        // Read under lock so a value written by the init callback on another thread is seen.
        synchronized (lock) {
            ret = this.initialized;
        }
        return ret;
    }

    public boolean isSessionInitFailed() {
        return sessionInitFailed;
    }

    public OfferwallAd getOfferwallAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) {
                return null;
            }

            if (this.offerwallAd == null) {
                if (activity == null) {
                    Logger2.error("activity is null");
                    ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                            .report(Thread.currentThread(), new Exception("AdiscopeCore.getOfferWallAdInstance : activity is null"));
                    return null;
                }

                // Same null rules as getRewardedVideoAd: null before init, or null with a report
                // when creation has no activity.
                this.offerwallAd = new OfferwallAdImpl(activity);
            }
            return this.offerwallAd;
        }
    }

    public FeatureAdRegistry getFeatureAd(Activity activity) {
        synchronized (lock) {
            // Unlike the other accessors, it needs no initialization and ignores the activity
            // argument.
            if (featureAd == null) {
                this.featureAd = new FeatureAdRegistry();
            }
            return this.featureAd;
        }
    }

    public RewardedInterstitialAd getRewardedInterstitialAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) {
                return null;
            }

            if (this.rewardedInterstitialAd == null) {
                if (activity == null) {
                    Logger2.error("activity is null");
                    ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                            .report(Thread.currentThread(), new Exception("AdiscopeCore.getRewardedInterstitialAdInstance : activity is null"));
                    return null;
                }

                // Same null rules as getRewardedVideoAd: null before init, or null with a report
                // when creation has no activity.
                this.rewardedInterstitialAd = new RewardedInterstitialAdManager(activity);
            }
            return this.rewardedInterstitialAd;
        }
    }

    public void setCurrentActivity(Activity activity) {
        Logger2.debug("sendCurrentActivity " + activity);
        // A null activity clears lastActivity, so getCurrentActivity falls back to activity, but
        // the return* fields keep their previous values.
        this.lastActivity = activity;

        if (this.lastActivity != null) {
            this.returnActivityHash = this.lastActivity.hashCode();
            this.returnActivityClassName = lastActivity.getClass().getName();
            this.returnActivityTaskId = this.lastActivity.getTaskId();
        }
    }


    public void setTrackingIdAndRegister(String trackingId) {
        this.trackingId = trackingId;
        // Unlike setTrackingId, also pushes the id to the session.
        AdiscopeSession.getInstance().setAdid(this.trackingId);
    }

    public InterstitialAd getInterstitialAd(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) {
                return null;
            }

            if (this.interstitialAd == null) {
                if (activity == null) {
                    Logger2.error("activity is null");
                    ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                            .report(Thread.currentThread(), new Exception("AdiscopeCore.getInterstitialAdInstance : activity is null"));
                    return null;
                }

                this.interstitialAd = new InterstitialAdController(activity);
            }
            return this.interstitialAd;
        }
    }

    public void initialize6(Activity activity, final AdiscopeInitializeListener listener) {
        // Manifest-based init with no callback tag and a null proxy mode.
        initializeFromManifest(activity, listener, null, null);
    }

    private void registerLifecycleCallbacks(Activity activity) {
        // Registers one set of callbacks on the application for the rest of the process;
        // lifecycleRegistered stops repeat inits from adding more.
        if (activity == null || lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;

        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity ac, Bundle bundle) {
                // A main-class activity created with a different hash before init means the
                // starting activity was replaced, for example by recreation. It is only flagged
                // for getStatusMessage.
                if (!isInitialized() && mainActivityClassName.equals(ac.getClass().getName())) {
                    if (mainActivityHash != ac.hashCode()) {
                        mainActivityRecreated = true;
                        Logger2.debug("onActivityCreated " + ac + ", " + ac.hashCode() + ", " + ac.getTaskId());
                    }
                }

                // Adopts the new main-class activity and its application context only while init
                // is unfinished and no activity is held, and reports that the swap happened.
                if (!isInitialized() && CoreController.this.activity == null && mainActivityClassName.equals(ac.getClass().getName())) {
                    ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                            .report(Thread.currentThread(), new Exception("change activity reference in not initialize state => " + ac));
                    CoreController.this.activity = ac;
                    appContext = ac.getApplicationContext();
                }
            }

            @Override
            public void onActivityDestroyed(Activity ac) {
                if (mainActivityClassName.equals(ac.getClass().getName())) {
                    // Flags destruction only for the exact instance recorded at init, matched by
                    // hash; other instances of the class are just logged.
                    if (mainActivityHash == ac.hashCode()) {
                        mainActivityDestroyed = true;
                    }
                    Logger2.debug("onActivityDestroyed adiscope mainActivity => " + ac + ", " + ac.hashCode() + ", " + ac.getTaskId());
                }
            }

            @Override
            public void onActivityResumed(Activity ac) {

            }

            @Override
            public void onActivityStopped(Activity ac) {

            }

            @Override
            public void onActivityStarted(Activity ac) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity ac, Bundle bundle) {
                if (mainActivityClassName.equals(ac.getClass().getName())) {
                    Logger2.debug("onActivitySaveInstanceState " + ac);
                }
            }

            @Override
            public void onActivityPaused(Activity ac) {

            }
        });

    }

    public void initialize5(Activity activity, final AdiscopeInitializeListener listener, String callbackTag) {
        initializeFromManifest(activity, listener, callbackTag, null);
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Needs meta-data adiscope_media_id as an int above 0 and adiscope_media_secret. If either is
     * missing, or the manifest read throws (including a null metaData bundle), initFailed is set
     * and the listener gets false. subDomain is stored before the check, so it is kept even on
     * failure.
     */
    public void initializeFromManifest(Activity activity, final AdiscopeInitializeListener listener, String callbackTag, String proxyMode) {
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;

            // getInt yields 0 when the key is absent or not an int, which the id <= 0 test treats
            // as missing.
            int id = bundle.getInt("adiscope_media_id", 0);
            String secret = bundle.getString("adiscope_media_secret");
            subDomain = bundle.getString("adiscope_sub_domain");
            if (secret == null || id <= 0) {
                initFailed = true;
                if (listener != null) listener.onInitialized(false);
                return;
            }

            initializeCore(activity, String.valueOf(id), secret, callbackTag, proxyMode, listener);
        } catch (Exception e) {
            initFailed = true;
            if (listener != null) listener.onInitialized(false);
            Logger2.exception("Failed to initialize", e);
        }
    }

    public String getProxyMode() {
        return proxyMode;
    }

    public String getStatusMessage() {
        // Checked in order: success, manifest failure, session failure, initializeCore never run
        // (empty class name). Otherwise it returns a diagnostic of the main and return activity
        // identities, whether an activity is held, and the recreated and destroyed flags.
        if (isInitialized()) {
            return "success";
        } else if (initFailed) {
            return "Secret Key Fail";
        } else if (sessionInitFailed) {
            return "Session Init Fail";
        } else if (TextUtils.isEmpty(mainActivityClassName)) {
            return "initialize() is not called yet";
        } else {
            return String.format(Locale.getDefault(),
                    "inititialize fail info : %s - %d/%d(%s), return info : %s - %d/%d, lifecycle: %s/%s",
                    mainActivityClassName, mainActivityHash, mainActivityTaskId, (activity != null), returnActivityClassName, returnActivityHash, returnActivityTaskId, mainActivityRecreated, mainActivityDestroyed);
        }
    }

    public void setUserParam(String user_param) {
        this.userParam = user_param;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setCdnDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
        AdiscopeSession.getInstance().setOfferwallGuid(cdnDomain);
    }

    public String getEncodedUserId() {
        // Base64 of userId's default-charset bytes without padding or line breaks, e.g. "ab" gives
        // "YWI" rather than "YWI=".
        return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void setProxyMode(String proxy) {
        // Null keeps the previous mode. Otherwise the mode is upper-cased with the default locale,
        // so "no" becomes "NO" and matches the test in syncTrackingId.
        if (proxy != null) {
            proxyMode = proxy.toUpperCase();
        }
    }

    public String getFullUserIdTag() {
        // Encoded user id, "|" and trackingId, e.g. "YWI|tid".
        return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP) + "|" + trackingId;
    }

    /**
     * Produces encodedUserId|trackingId|extra and never appends the callback tag. A null extra is
     * appended as the text "null".
     */
    public String buildFullUserId(String extra) {
        StringBuilder buf = new StringBuilder(getEncodedUserId());
        buf.append("|")
                .append(trackingId)
                .append("|")
                .append(extra);

        return buf.toString();
    }

    public Context getContext() {
        return appContext;
    }

    public String getEncodedRewardedCheckParam() {
        String encodeRewardedCheckParam = rewardedCheckParam;

        try {
            // Form-encodes with UTF-8, so a space becomes "+" and "|" becomes "%7C". If the
            // encoding exception is thrown, the raw value is returned.
            encodeRewardedCheckParam = URLEncoder.encode(encodeRewardedCheckParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("getEncodedRewardedCheckParam error : " + e);
        }
        return encodeRewardedCheckParam;
    }

    /**
     * Same as buildFullUserId plus "|" and extraTag when a callback tag is set, e.g.
     * "YWI|tid|x|tag".
     */
    public String buildFullUserIdWithExtra(String extra) {
        StringBuffer buf = new StringBuffer(getEncodedUserId());
        buf.append("|")
                .append(trackingId)
                .append("|")
                .append(extra);

        if (!TextUtils.isEmpty(extraTag)) {
            buf.append("|").append(extraTag);
        }
        return buf.toString();
    }

    public void setUseCloudFrontProxy(boolean value) {
        Logger2.trace("input.setUseCloudFrontProxy : " + value);
        // Only forwards the flag to the session; nothing is stored here.
        AdiscopeSession.getInstance().setCloudFrontServer(value);
    }

    public void initialize4(Activity activity, String mediaId, String secretKey, final AdiscopeInitializeListener listener) {
        // Empty callback tag, then empty proxy mode through initialize3.
        initialize3(activity, mediaId, secretKey, "", listener);
    }

    public void initialize3(Activity activity, String mediaId, String secretKey, String callbackTag, final AdiscopeInitializeListener listener) {
        // Passes an empty proxy mode, unlike the manifest path, which passes null.
        initializeCore(activity, mediaId, secretKey, callbackTag, "", listener);
    }

    public void initializeCore(Activity activity, String mediaId, String secretKey, String callbackTag, String proxyMode, final AdiscopeInitializeListener listener) {
        Logger2.trace("input.initialize mediaId:" + mediaId + ", callbackTag:" + callbackTag);
        // double initialize check.
        if (initialized) {
            // On a repeat call after success, the held activity is replaced only if it is gone or
            // finishing. The listener is told true without re-running any setup.
            if (this.activity == null || this.activity.isFinishing()) {
                if (activity != null) {
                    this.activity = activity;
                }
            }
            if (listener != null) {
                listener.onInitialized(true);
            }
            return;
        }

        // A null activity fails before initFailed is cleared or any state is recorded.
        if (activity == null) {
            Logger2.error("activity is null");
            if (listener != null) {
                listener.onInitialized(false);
            }
            return;
        }

        // Clears a failure left by an earlier manifest attempt, so getStatusMessage reflects this
        // attempt.
        if (initFailed) {
            initFailed = false;
        }

        synchronized (lock) {
            // Installs ExceptionReporter around whatever default handler is current at this call.
            Thread.setDefaultUncaughtExceptionHandler(ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler()));

            this.activity = activity;
            // Recorded so the lifecycle callbacks and getStatusMessage can tell this activity
            // instance from later ones.
            this.mainActivityHash = this.activity.hashCode();
            this.mainActivityClassName = this.activity.getClass().getName();
            this.mainActivityTaskId = this.activity.getTaskId();
            registerLifecycleCallbacks(activity);

            this.appContext = activity.getApplicationContext();

            Logger2.init(this.appContext);

            this.mediaId = mediaId;
            this.extraTag = callbackTag;
            this.proxyMode = proxyMode;

            DevUtils.initDevMode(this.appContext);

            // When the dev-server setting applies, the media id and secret sent to the session
            // come from DevUtils. this.mediaId keeps the caller's value assigned above.
            if (DevUtils.checkDevServerInitSetting(this.appContext)) {
                mediaId = DevUtils.getMedia();
                secretKey = DevUtils.getSecretKey();
            }
        }

        try {
            // parseInt throws on a non-numeric media id. Any failure here skips the remaining
            // queue setup in this block and is reported, and init still proceeds to the session.
            ReportLogQueue.getInstance().init(this.appContext, Integer.parseInt(mediaId));
            SeparateReportLogQueue.getInstance().init(this.appContext, Integer.parseInt(mediaId));
            TransactionQueue.getInstance().initialize2(this.appContext);
        } catch (Exception e) {
            if (this.appContext == null) {
                Logger2.error("context is null\n" + e.getLocalizedMessage());
            }
            ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler()).report(Thread.currentThread(), e);
        }

        Logger2.debug("sdk version: " + Utils.getSdkVersion());

        // Wraps the host listener. initialized is set under lock before pending tasks run, so
        // runWhenInitialized calls made inside those tasks run at once. On success the host
        // listener is handed to the rewarded video manager by initMediaInfo instead of being
        // called here. Adapter versions and privacy flags are processed only when a host listener
        // was given.
        AdiscopeInitializeListener callback = new AdiscopeInitializeListener() {
            @Override
            public void onInitialized(boolean ok) {
                synchronized (lock) {
                    initialized = ok;
                }
                if (ok) {
                    runPendingTasks();
                }

                if (listener != null) {
                    if (ok) {
                        initMediaInfo(listener);
                    } else {
                        listener.onInitialized(ok);
                    }

                    AdapterRegistry.registerAdapterVersions();

                    applyPrivacyFlags(appContext);
                }
            }
        };

        // Returns after the hand-off; all later state changes happen in the callback above,
        // whenever the session invokes it.
        AdiscopeSession.getInstance().initializeSdk(appContext, mediaId, secretKey, callback);
    }

    // Clears every stored flag that is set and applies the change once if any was cleared.
    private void applyPrivacyFlags(Context context) {
        try {
            OfferwallEvents.prepare();
            boolean needApply = false;     // true once any stored flag has been cleared
            // Each of the eight flags is cleared only if set. If only the third and sixth are set,
            // two setters run and applyChanges runs once.
            if (OfferwallEvents.isFirstFlagSet(context)) {
                OfferwallEvents.setFirstFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isSecondFlagSet(context)) {
                OfferwallEvents.setSecondFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isThirdFlagSet(context)) {
                OfferwallEvents.setThirdFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isFourthFlagSet(context)) {
                OfferwallEvents.setFourthFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isFifthFlagSet(context)) {
                OfferwallEvents.setFifthFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isSixthFlagSet(context)) {
                OfferwallEvents.setSixthFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isSeventhFlagSet(context)) {
                OfferwallEvents.setSeventhFlag(context, false);
                needApply = true;
            }
            if (OfferwallEvents.isEighthFlagSet(context)) {
                OfferwallEvents.setEighthFlag(context, false);
                needApply = true;
            }

            // When no flag was set, applyChanges is not called.
            if (needApply) {
                OfferwallEvents.applyChanges(context);
            }
        } catch (Exception e) {
            // A null context is logged here, and the exception is still reported either way.
            if (context == null) {
                Logger2.error("context is null");
            }
            ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler()).report(Thread.currentThread(), e);
        }
    }

    private void initMediaInfo(final AdiscopeInitializeListener listener) {
        // Without an activity, the method returns after reporting, and the listener is not passed
        // on.
        if (getActivity() == null) {
            OpenLogger.loge("activity is null");
            ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                    .report(Thread.currentThread(), new Exception("AdiscopeCore.initMediaInfo : activity is null"));
            return;
        }

        // A failed cast or a null result from getRewardedVideoAd throws inside the try and is
        // swallowed, so no listener is registered.
        try {
            ((RewardedVideoManager) getRewardedVideoAd(getActivity())).setInitializeListener(listener);
        } catch (Exception e) {
        }
    }

    public AdEvent getAdEvent(Activity activity) {
        synchronized (lock) {
            if (!isInitialized()) {
                return null;
            }

            if (this.adEvent == null) {
                if (activity == null) {
                    Logger2.error("activity is null");
                    ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler())
                            .report(Thread.currentThread(), new Exception("AdiscopeCore.getAdEventInstance : activity is null"));
                    return null;
                }

                // Same null rules as getRewardedVideoAd; the concrete type is AdEventController.
                this.adEvent = new AdEventController(activity);
            }
            return this.adEvent;
        }
    }

    public String getEncodedFullUserId(String extra) {
        // Includes the callback tag and form-encodes the result, e.g. "YWI|tid|x" becomes
        // "YWI%7Ctid%7Cx". If encoding throws, the unencoded string is rebuilt and returned.
        String encodedFullUserId = buildFullUserIdWithExtra(extra);
        try {
            encodedFullUserId = URLEncoder.encode(encodedFullUserId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("getEncodedFullUserId error : " + e);
            return buildFullUserIdWithExtra(extra);
        }
        return encodedFullUserId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void fetchUnitStatus(final String unitId, final IUnitStatus statusListener) {
        Logger2.trace("input.getUnitStatus : " + unitId);

        // Before init, it returns without ever calling statusListener.
        if (!isInitialized()) {
            return;
        }

        // Tries the video unit status first. A non-successful response retries the same unit as an
        // offerwall unit, and only if that also fails does the listener get INVALID_REQUEST. A
        // transport failure at either step yields NETWORK_ERROR. Every error path passes a new
        // UnitStatus instead of null.
        Executor<UnitStatus> executor = AdiscopeSession.getAdiscopeServiceInstance().getVideoUnitStatus(unitId, mediaId);

        AdiscopeSession.getInstance().request(executor, new Callback() {
            @Override
            public void onResponse(Executor executor, Response response) {
                if (response.isSuccessful()) {
                    UnitStatus unitStatus = (UnitStatus) response.body();
                    Logger2.trace("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                    statusListener.onResult(null, unitStatus);
                } else {
                    Executor<UnitStatus> offerwallExecutor = AdiscopeSession.getAdiscopeServiceInstance().getOfferwallUnitStatus(unitId, mediaId);
                    AdiscopeSession.getInstance().request(offerwallExecutor, new Callback() {
                        @Override
                        public void onResponse(Executor executor, Response response) {
                            if (response.isSuccessful()) {
                                UnitStatus unitStatus = (UnitStatus) response.body();
                                Logger2.trace("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                                statusListener.onResult(null, unitStatus);
                            } else {
                                Logger2.error("getUnitStatus onResponse fail : " + response.errorBody());
                                Logger2.trace("output.getUnitStatus : " + unitId + ", " + AdiscopeError.INVALID_REQUEST);
                                statusListener.onResult(AdiscopeError.INVALID_REQUEST, new UnitStatus());
                            }
                        }

                        @Override
                        public void onFailure(Executor executor, Throwable t) {
                            Logger2.error("getUnitStatus onFailure : " + t);
                            Logger2.trace("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
                            statusListener.onResult(AdiscopeError.NETWORK_ERROR, new UnitStatus());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Executor executor, Throwable t) {
                Logger2.error("getUnitStatus onFailure : " + t);
                Logger2.trace("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
                statusListener.onResult(AdiscopeError.NETWORK_ERROR, new UnitStatus());
            }
        });
    }


    public void syncTrackingId(final InitializeCallback callback) {
        // When the session reports the advertising id disabled and proxyMode is not "NO" (null
        // counts as not "NO"), the fixed id shown is used. The callback then runs synchronously
        // without any request.
        if (AdiscopeSession.getInstance().isAdIdDisabled() && !"NO".equals(proxyMode)) {
            trackingId = "00000000-0000-0000-0000-000000000000";
            AdiscopeSession.getInstance().setAdid(trackingId);
            callback.onComplete();
            return;
        }

        // The Handler binds to the calling thread's Looper, which that thread must have. The
        // reply's obj becomes the tracking id, is pushed to the session, and then the callback
        // fires.
        AuthChecker.requestAdId(activity, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                trackingId = (String) msg.obj;
                AdiscopeSession.getInstance().setAdid(trackingId);
                callback.onComplete();
                return true;
            }
        }));

        // Runs right after the request is posted, so the session first gets the tracking id held
        // at that moment; the handler later overwrites it.
        AdiscopeSession.getInstance().setAdid(trackingId);
    }

    public void setConsent(Boolean consent) {
        // The Boolean argument is unboxed into a primitive, so passing null throws
        // NullPointerException.
        this.consent = consent;
    }

    public void setSessionInitFailed(boolean sessionInitFailed) {
        // Written under lock to match isInitialized; getStatusMessage and isSessionInitFailed read
        // it without the lock.
        synchronized (lock) {
            this.sessionInitFailed = sessionInitFailed;
        }
    }

    /** The activity the host last reported as current, else the one the SDK started with. */
    public Activity getCurrentActivity() {
        return lastActivity != null ? lastActivity : activity;
    }

    public String getUserId() {
        return userId;
    }

    /** The full user id without the callback tag (buildFullUserId). */
    public String getFullUserIdWithoutCallbackTag(String extra) {
        return buildFullUserId(extra);
    }

    /** Runs the task now if the SDK is initialized, else once it is. */
    public void runWhenInitialized(Runnable task) {
        synchronized (lock) {
            // The check and the enqueue share one lock hold, as does runPendingTasks'
            // copy-and-clear. A task added while init completes is therefore either copied there
            // or run here, never lost.
            if (!initialized) {
                pendingTasks.add(task);
                return;
            }
        }
        // Runs outside the lock on the caller's thread.
        task.run();
    }

    /** Runs the task only if the SDK is initialized; otherwise nothing happens. */
    public void runIfAllowed(Runnable task) {
        // No queuing: before init the task is dropped.
        if (isInitialized()) {
            task.run();
        }
    }

    private void runPendingTasks() {
        List<Runnable> tasks;
        synchronized (lock) {
            // Copies and clears under lock, then runs the copy outside it on the thread that
            // delivered the init callback. A task that throws stops the remaining ones.
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
