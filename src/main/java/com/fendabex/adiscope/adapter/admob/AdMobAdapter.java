/*
 * Connects the Google Mobile Ads SDK to the mediation framework for three formats: rewarded video
 * (through the inherited base class), interstitial, and rewarded interstitial. Each format first
 * gets its own setup call, which stores an activity, a listener and server parameters. Later calls
 * apply the child-directed request configuration, initialize the SDK if needed, load an ad into a
 * per-format map, and take it back out of that map when it is shown. SDK load, show and reward
 * callbacks become framework listener calls. Failures carry a Bundle with the raw error code and
 * message plus a no-fill or common-fail result. The isInitialized flag is shared by the
 * interstitial and rewarded-interstitial paths, so a success is reported only while that flag is
 * still false.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.core.model.RewardedInterstitialUnitInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.request.RVLoadRequest;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.MediationEventForwardInterface;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.mediation.rewardedinterstitial.IMediationRewardedInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.rewardedinterstitial.IMediationRewardedInterstitialAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * The base class is parameterized with RewardedAd, so the inherited mRewardVideoMap holds a Pair
 * of RewardedAd and the listener that requested it. The interstitial and rewarded-interstitial
 * interfaces are implemented here directly, each with its own cache and listener field.
 */
public class AdMobAdapter extends AbsMediationRewardedVideoAdAdapter<RewardedAd>
        implements MediationInterstitialAdAdapter, IMediationRewardedInterstitialAdAdapter {
    /**
     * Key read from the server-parameter Bundle by initRequestConfig. Its value is compared
     * against CHILD_NO to pick the child-directed tag and the content rating.
     */
    private static final String CHILD_YN = "child_yn";
    /**
     * Serves as the server-parameter key from which the rewarded-interstitial unit id is read. It
     * is also the string returned by both placement-id getters and the key name reported in
     * empty-placement error bundles.
     */
    private static final String UNIT_ID = "unit_id";
    private final String PRICE_FLOOR_DEFAULT = "0";
    private final String PRICE_FLOOR_KEY = "priceFloor";
    private static final String CHILD_NO = "NO";

    /**
     * to check Google Mobile Ads SDK initialization
     */
    static final String ADAPTER_STATUS_KEY = "com.google.android.gms.ads.MobileAds";
    /**
     * Returned as is by getRequiredPermissions, so this adapter asks for no runtime permissions.
     */
    private final String[] dangerousPermissions = new String[]{};

    /**
     * Set by initializeInterstitial. loadInterstitial, _loadInterstitial and showInterstitial all
     * call through it, so initializeInterstitial must come first.
     */
    private MediationInterstitialAdListener mInterstitialListener;

    /**
     * Loaded interstitials keyed by the ad unit id from instanceMeta.getPlacementId(). An entry is
     * added in onAdLoaded and removed by showInterstitial, so having an entry means an ad is ready
     * to show.
     */
    private final Map<String, InterstitialAd> mInterstitialMap = new HashMap<>();

    /**
     * These three fields are filled only by initializeAdapter. initializeRewardedInterstitial,
     * loadRewardedInterstitial and showRewardedInterstitial read them, so initializeAdapter must
     * run before any of those.
     */
    private Activity mRewardedInterstitialActivity;
    private IMediationRewardedInterstitialAdListener mRewardedInterstitialListener;
    private Bundle mRewardedInterstitialServerParameters;

    /**
     * Filled by initializeInterstitial and passed to initRequestConfig on every loadInterstitial
     * call.
     */
    private Bundle mServerParameters;

    /**
     * Loaded rewarded-interstitial ads keyed by instanceMeta.getUnitId(). The load callback fills
     * it, and showRewardedInterstitial empties the entry for that unit.
     */
    private final Map<String, RewardedInterstitialAd> loadedRewardedInterstitialMap = new HashMap<>();

    /**
     * Becomes true only in initializeAdapter and is never reset, so it marks that the references
     * are stored, not that the SDK is ready.
     */
    private boolean isInitializedAdapter = false;
    /**
     * Written by both initialization callbacks and overwritten by isSDKInitialized with the live
     * SDK state. onInitializationSucceeded fires only on a false-to-true change.
     */
    private boolean isInitialized = false;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public String getSdkVersion() {
        // Reports the version of the linked Google Mobile Ads SDK by formatting its VersionInfo as
        // a string.
        return MobileAds.getVersion().toString();
    }

    @Override
    public String getBidderVersion(Context context) {
        return "";
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle serverParameters) {
        // This overwrites the inherited mActivity. That activity is also used for rewarded-video
        // loads and shows and for SDK initialization, so the most recent caller's activity wins
        // for all of them.
        this.mActivity = activity;
        this.mInterstitialListener = listener;
        this.mServerParameters = serverParameters;
    }

    @Override
    public void sdkInitialize(MediaInfo.NetworkMeta instance, MediationEventForwardInterface.onInitListener initListener) {
        // Both overloads ignore their first argument and run the same shared initialization.
        _sdkInitialize(initListener);
    }

    @Override
    public void sdkInitialize(RVLoadRequest request, MediationEventForwardInterface.onInitListener initListener) {
        _sdkInitialize(initListener);
    }

    /**
     * The request configuration is set before MobileAds.initialize, so the first requests already
     * carry the child-directed settings. It reads mInitServerParameters and mActivity from the
     * base class, so both must be set. Readiness means the status entry under ADAPTER_STATUS_KEY
     * is READY.
     */
    private void _sdkInitialize(MediationEventForwardInterface.onInitListener initListener) {
        initRequestConfig(mInitServerParameters);
        MobileAds.initialize(mActivity, status -> {
            AdapterStatus adapterStatus = status.getAdapterStatusMap().get(ADAPTER_STATUS_KEY);
            final boolean isReady = adapterStatus.getInitializationState().equals(AdapterStatus.State.READY);
            // The result is posted to the UI thread whatever thread the SDK callback ran on. A
            // null initListener is skipped.
            mActivity.runOnUiThread(() -> {
                if (initListener != null) initListener.onResultInit(isReady);
            });
        });
    }

    public void setInterstitialActivity(Activity activity) {
        // Only delegates to the inherited setActivity.
        setActivity(activity);
    }

    @Override
    public boolean isInitializedInterstitial() {
        // Ad loading with SDK initialization, so Returns true all the time.
        return true;
    }

    /**
     * The lifecycle hooks do nothing. Loaded ads live only in this adapter's maps until they are
     * shown.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }


    /**
     * Maps child_yn to an SDK-wide RequestConfiguration. A missing or empty value gives
     * UNSPECIFIED with rating G. Exactly "NO" gives FALSE with rating MA. Any other value gives
     * TRUE with rating G. Because the configuration is process-wide, the last call decides the
     * settings for every later request of every format.
     */
    private void initRequestConfig(Bundle serverParameters) {
        final String childDirected = serverParameters.getString(CHILD_YN);

        int tagForChildDirectedTreatment;
        String maxAdContentRating;
        // TextUtils.isEmpty is true for both null and "", so an absent key takes this branch.
        if (TextUtils.isEmpty(childDirected)) {
            tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        } else if (childDirected.equals(CHILD_NO)) {
            tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
        } else {
            tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        }
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
        builder.setMaxAdContentRating(maxAdContentRating);

        RequestConfiguration config = builder.build();
        MobileAds.setRequestConfiguration(config);

    }

    @Override
    public Bundle getBiddingResponseInfo(String placementId) {
        // No bidding data is supplied for any placement.
        return null;
    }

    @Override
    public boolean isInitializedAdapter() {
        return isInitializedAdapter;
    }

    @Override
    public void initializeAdapter(Activity activity, IMediationRewardedInterstitialAdListener listener, Bundle serverParameters) {
        this.mRewardedInterstitialActivity = activity;
        this.mRewardedInterstitialListener = listener;
        this.mRewardedInterstitialServerParameters = serverParameters;
        isInitializedAdapter = true;
    }

    @Override
    public boolean isInitializedRewardedInterstitial() {
        // Readiness here is the live SDK status. Checking it also refreshes the shared
        // isInitialized flag.
        return isSDKInitialized();
    }

    @Override
    public void initializeRewardedInterstitial(RewardedInterstitialUnitInfo.NetworkMeta instanceMeta) {
        // Applies the stored request configuration and initializes the SDK without loading an ad.
        // Failure is reported on every non-READY result, while success is reported at most once
        // through the shared flag.
        initRequestConfig(mRewardedInterstitialServerParameters);
        MobileAds.initialize(mRewardedInterstitialActivity,new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                AdapterStatus adapterStatus = initializationStatus.getAdapterStatusMap().get(ADAPTER_STATUS_KEY);
                if (adapterStatus.getInitializationState().equals(AdapterStatus.State.READY)) {
                    if (!isInitialized) {
                        isInitialized = true;
                        // If the flag is already true, no success callback is sent from here.
                        // Earlier callbacks from either format or a call to isSDKInitialized can
                        // set it.
                        mRewardedInterstitialListener.onInitializationSucceeded(AdMobAdapter.this, instanceMeta);
                    }
                } else {
                    mRewardedInterstitialListener.onInitializationFailed(AdMobAdapter.this, AdiscopeError.MEDIATION_ERROR, instanceMeta);
                }
            }
        });
    }

    @Override
    public String getRewardedInterstitialPlacementId() {
        // Returns the key name "unit_id", not an ad unit id value.
        return UNIT_ID;
    }

    @Override
    public boolean isLoadedRewardedInterstitial(RewardedInterstitialUnitInfo.NetworkMeta instanceMeta) {
        // The key is instanceMeta.getUnitId(), the same key the load callback writes and
        // showRewardedInterstitial removes.
        return loadedRewardedInterstitialMap.containsKey(instanceMeta.getUnitId());
    }

    @Override
    public void loadRewardedInterstitial(RewardedInterstitialUnitInfo.NetworkMeta instanceMeta) {
        // A cached ad is reported as loaded right away, with no new SDK request.
        if (isLoadedRewardedInterstitial(instanceMeta)) {
            mRewardedInterstitialListener.onLoaded(instanceMeta);
        } else {
            // The unit id value comes from the server-parameter map under "unit_id". A null or
            // empty value is reported as SERVER_SETTING_ERROR with the adapter name and key, and
            // no request is made.
            String unitId = instanceMeta.getServerParameters().get(UNIT_ID);
            if (unitId == null || unitId.isEmpty()) {
                Bundle errorBundle = new Bundle();
                errorBundle.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
                errorBundle.putString("PLACEMENT_EMPTY_PLACEMENT_ID", UNIT_ID);
                errorBundle.putString("desc", AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
                mRewardedInterstitialListener.onFailedToLoad(instanceMeta, AdiscopeError.SERVER_SETTING_ERROR, errorBundle);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedInterstitialAd.load(mRewardedInterstitialActivity, unitId, adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        // The show callback is attached before caching, so full-screen events for
                        // this ad reach the listener with this instanceMeta.
                        ad.setFullScreenContentCallback(getRewardedInterstitialShowListener(instanceMeta));
                        loadedRewardedInterstitialMap.put(instanceMeta.getUnitId(), ad);
                        mRewardedInterstitialListener.onLoaded(instanceMeta);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        OpenLogger.logw("admob.RewardedInterstitialAd.onAdFailedToLoad. adUnitId: " + unitId
                                + ", errorCode: " + loadAdError.getCode());

                        Bundle errorBundle = new Bundle();
                        errorBundle.putInt("network_error_code", loadAdError.getCode());
                        errorBundle.putString("network_desc", loadAdError.getMessage());
                        // Maps ERROR_CODE_NO_FILL to RESULT_NO_FILL. Any other code, for example a
                        // network error code, maps to RESULT_COMMON_FAIL. The raw code and message
                        // are kept alongside it.
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            errorBundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                        } else {
                            errorBundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                        }
                        mRewardedInterstitialListener.onFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }
                });
            }
        }
    }

    @Override
    public void showRewardedInterstitial(String reqId, Activity activity, RewardedInterstitialUnitInfo.NetworkMeta instanceMeta) {
        final Bundle bundle = new Bundle();
        if (isLoadedRewardedInterstitial(instanceMeta)) {
            // This early return skips the removal at the end of the method, so a show refused in
            // the background keeps the cached ad.
            if (!Utils.isApplicationInForeground(activity)) {
                bundle.putString("network_desc", "rewarded interstitial.show was called when app is in background");
                mRewardedInterstitialListener.onAdFailedToShow(reqId, instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                return;
            }
            RewardedInterstitialAd ad = loadedRewardedInterstitialMap.get(instanceMeta.getUnitId());
            if (ad != null) {
                // The app volume is an SDK-wide setting: 0 when the instance is muted, 1
                // otherwise.
                MobileAds.setAppVolume(instanceMeta.getIsVolumeOff() ? 0f : 1f);
                ad.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Wraps the SDK reward in the framework's RewardItem. Amount and type are
                        // read from the SDK object each time they are requested.
                        mRewardedInterstitialListener.onRewarded(reqId, instanceMeta, new com.fendabex.adiscope.reward.RewardItem() {
                            @Override
                            public long getAmount() {
                                return rewardItem.getAmount();
                            }

                            @Override
                            public String getType() {
                                return rewardItem.getType();
                            }
                        });
                    }
                });
            } else {
                bundle.putString("network_desc", "rewarded interstitial instant not loaded");
                mRewardedInterstitialListener.onAdFailedToShow(reqId, instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
            }
        } else {
            bundle.putString("network_desc", "rewarded interstitial instant not found");
            mRewardedInterstitialListener.onAdFailedToShow(reqId, instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
        }
        // Runs right after show() is called, and also after the not-loaded or not-found failures.
        // Close and click events still arrive through the attached callback, but the unit must
        // load again before its next show.
        loadedRewardedInterstitialMap.remove(instanceMeta.getUnitId());
    }

    /**
     * The SDK full-screen callbacks take no request id, so each listener call passes the unit id
     * as its first argument.
     */
    private FullScreenContentCallback getRewardedInterstitialShowListener(RewardedInterstitialUnitInfo.NetworkMeta instanceMeta) {
        return new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                mRewardedInterstitialListener.onAdClicked(instanceMeta.getUnitId(), instanceMeta);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                mRewardedInterstitialListener.onAdClosed(instanceMeta.getUnitId(), instanceMeta);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                final Bundle bundle = new Bundle();
                bundle.putInt("network_error_code", adError.getCode());
                bundle.putString("network_desc", adError.getMessage());
                mRewardedInterstitialListener.onAdFailedToShow(instanceMeta.getUnitId(), instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
            }

            @Override
            public void onAdImpression() {
                // An impression only reaches the superclass and produces no framework event.
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                mRewardedInterstitialListener.onAdOpened(instanceMeta.getUnitId(), instanceMeta);
            }
        };
    }

    @Override
    public boolean isLoadedInterstitial(InterstitialInfo.InstanceMeta instanceMeta) {
        // Reads the ad unit id from the server parameters under "unit_id" and checks the cache for
        // it. _loadInterstitial caches under instanceMeta.getPlacementId(), so this finds the ad
        // only when those two values are equal.
        final Map<String, String> serverParameters = instanceMeta.getServerParameters();
        final String placementId = serverParameters.get(getInterstitialPlacementId());
        return mInterstitialMap.containsKey(placementId);
    }

    @Override
    public void loadInterstitial(InterstitialInfo.InstanceMeta instanceMeta) {
        // The configuration is reapplied on every load, before either the ready path or the
        // initialize-then-load path.
        initRequestConfig(mServerParameters);
        // Check if it's been initialized
        if (isSDKInitialized()) {
            _loadInterstitial(instanceMeta);
        } else {
            // When the SDK is not ready, it is initialized and the load runs inside the completion
            // callback. A non-READY result reports onInitializationFailed and loads nothing.
            MobileAds.initialize(mActivity,new OnInitializationCompleteListener(){
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    AdapterStatus adapterStatus = initializationStatus.getAdapterStatusMap().get(ADAPTER_STATUS_KEY);
                    if (adapterStatus.getInitializationState().equals(AdapterStatus.State.READY)) {
                        if (!isInitialized) {
                            isInitialized = true;
                            mInterstitialListener.onInitializationSucceeded(AdMobAdapter.this, instanceMeta);
                        }
                        // The load proceeds on every READY result, even when success was already
                        // reported earlier.
                        _loadInterstitial(instanceMeta);
                    } else {
                        mInterstitialListener.onInitializationFailed(AdMobAdapter.this, AdiscopeError.MEDIATION_ERROR, instanceMeta);
                    }
                }
            });
        }
    }

    @Override
    public void loadInterstitialCancel(InterstitialInfo.InstanceMeta instanceMeta) {

    }

    private void _loadInterstitial(final InterstitialInfo.InstanceMeta instanceMeta) {
        // The interstitial ad unit id comes from getPlacementId(), not from the "unit_id" server
        // parameter.
        final String adUnitId = instanceMeta.getPlacementId();

        // Null or empty ids are reported as SERVER_SETTING_ERROR. The bundle also records how many
        // server-parameter entries arrived, which can be 0.
        if (TextUtils.isEmpty(adUnitId)) {
            Bundle bundle = new Bundle();
            bundle.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            bundle.putString("PLACEMENT_EMPTY_PLACEMENT_ID", UNIT_ID);
            bundle.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", instanceMeta.getServerParameters().entrySet().size());
            bundle.putString("desc", AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.SERVER_SETTING_ERROR, bundle);
        } else {
            // The interstitial volume is applied at load time. The show path does not set it
            // again.
            MobileAds.setAppVolume(instanceMeta.getIsVolumeOff() ? 0f : 1f);
            // An already cached unit is reported loaded directly through mInterstitialListener,
            // with no new request and no forwarder.
            if (!mInterstitialMap.containsKey(adUnitId)) {
                AdRequest adRequest = new AdRequest.Builder().build();

                // A new forwarder is created for each request. It receives the load result and is
                // then installed as the ad's FullScreenContentCallback, so show events for this ad
                // go through it.
                AdMobInterstitialMediationEventForwarder forwarder =
                        new AdMobInterstitialMediationEventForwarder(mActivity, mInterstitialListener, this, adUnitId);
                forwarder.setInstanceMeta(instanceMeta);

                InterstitialAd.load(mActivity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        OpenLogger.logw("admob.InterstitialAd.onAdFailedToLoad. adUnitId: " + adUnitId + ", errorCode: " + loadAdError.getCode());

                        Bundle errorBundle = new Bundle();
                        errorBundle.putString("network_desc", loadAdError.getMessage());
                        errorBundle.putInt("network_error_code", loadAdError.getCode());
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            errorBundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                        } else {
                            errorBundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                        }
                        forwarder.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, errorBundle);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        OpenLogger.logw("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
                        interstitialAd.setFullScreenContentCallback(forwarder);
                        // The ad is cached before the forwarder is told it loaded, so
                        // isLoadedInterstitial and showInterstitial already see it when the
                        // listener runs.
                        mInterstitialMap.put(adUnitId, interstitialAd);
                        forwarder.onAdLoaded(instanceMeta);
                    }
                });
            } else {
                mInterstitialListener.onAdLoaded(instanceMeta);
            }
        }
    }

    /**
     * Builds "name: sdk(adapter)" entries for four hard-coded network names by loading each
     * mediation adapter class by reflection. For example, the name "abc" becomes the class name
     * com.google.ads.mediation.abc.AbcMediationAdapter.
     */
    private String getMediationAdapterVersion() {
        StringBuilder versionString = new StringBuilder();
        String[] adapters = {"facebook", "mintegral", "pangle", "vungle"};
        for (int i = 0; i < adapters.length; ++i) {
            String adapter = adapters[i];
            String adapterClassName = String.format("com.google.ads.mediation.%s.%sMediationAdapter", adapter.toLowerCase(), this.capitalize(adapter));
            try {
                versionString.append(this.getAdapterVersionString(adapterClassName, adapter));
                // The separator depends on the loop index. It follows each appended entry except
                // the one at the last index.
                if (i + 1 < adapters.length) {
                    versionString.append(", ");
                }
            } catch (ClassNotFoundException e) {
                // A class that is absent is logged and left out of the result. Any other
                // exception, such as a failed cast or instantiation, is logged and skipped the
                // same way.
                Log.d("adapter_dev", adapter + ": Not integrated");
            } catch (Exception e) {
                Log.d("adapter_dev", adapter + ": Error - " + e.getMessage());
            }
        }
        return versionString.toString();
    }

    private String getAdapterVersionString(String adapterClassName, String adapterName) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The class is loaded through this adapter's class loader and instantiated by its
        // no-argument constructor. The result must implement the SDK's Adapter type.
        Adapter adapter = (Adapter) this.getClassInstance(adapterClassName, AdMobAdapter.class.getClassLoader());
        VersionInfo sdkVersionInfo = adapter.getSDKVersionInfo();
        VersionInfo adapterVersionInfo = adapter.getVersionInfo();
        // For example, adapterName "abc" gives "abc: <sdk VersionInfo>(<adapter VersionInfo>)",
        // using each VersionInfo's toString.
        return String.format("%s: %s(%s)", adapterName, sdkVersionInfo, adapterVersionInfo);
    }

    private Object getClassInstance(String name, ClassLoader classLoader) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> loadedClass = classLoader.loadClass(name);
        // Class.newInstance needs an accessible no-argument constructor. Otherwise it throws
        // InstantiationException or IllegalAccessException, which propagate to the caller.
        return loadedClass.newInstance();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "aBC" becomes "Abc". Null or
     * empty input is returned unchanged.
     */
    private String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            String tempStr = "";
            tempStr = tempStr + str.substring(0, 1).toUpperCase();
            return tempStr + str.substring(1).toLowerCase();
        }
    }

    @Override
    public void showInterstitial(String requestId, InterstitialInfo.InstanceMeta instanceMeta) {
        final Bundle bundle = new Bundle();
        // The placement id is the same value _loadInterstitial used as the cache key.
        String placementId = instanceMeta.getPlacementId();

        if (mInterstitialMap.containsKey(placementId)) {
            // The early return skips the removal at the end of the method, so a show refused
            // while in the background keeps the cached interstitial.
            if (!Utils.isApplicationInForeground(mActivity)) {
                bundle.putString("network_desc", "interstitial.show was called when app is in background");
                mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                return;
            }
            InterstitialAd pv = mInterstitialMap.get(placementId);
            if (pv != null) {
                // Shows on the stored mActivity. The caller supplies no activity here.
                pv.show(mActivity);
            } else {
                bundle.putString("network_desc", "interstitial instant not loaded");
                mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
            }
        } else {
            bundle.putString("network_desc", "interstitial instant not found");
            // A placement that was never cached is reported as INTERNAL_ERROR, while the other
            // show failures use MEDIATION_ERROR.
            mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.INTERNAL_ERROR, bundle);
        }
        // After any show attempt except the background early return, this placement's cached
        // interstitial is gone and it must load again before its next show.
        mInterstitialMap.remove(placementId);
    }

    @Override
    public boolean isSDKInitialized() {
        boolean isInitialized;
        try {
            AdapterStatus adapterStatus = MobileAds.getInitializationStatus().getAdapterStatusMap().get(ADAPTER_STATUS_KEY);
            isInitialized = adapterStatus.getInitializationState() == AdapterStatus.State.READY;
            this.isInitialized = isInitialized;
        } catch (Exception e) {
            isInitialized = false;
        }
        return isInitialized;
    }

    @Override
    public String getInterstitialPlacementId() {
        return UNIT_ID;
    }

    @Override
    public boolean isLoaded(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            Log.d("adapter_dev", "adUnitId is empty.");
            return false;
        } else {
            Pair<RewardedAd, IMediationRewardedVideoAdListener> pair = mRewardVideoMap.get(requestId);
            if (pair == null) {
                Log.d("adapter_dev", "admob RewardedAd is null");
                return false;
            } else {
                return pair.getFirst() != null;
            }
        }
    }

    @Override
    public void loadAdCancel(UnitInfo.NetworkMeta networkMeta) {
        // Not Supported
    }

    @Override
    public void setAdiscopeTraceId(String traceId) {
        // Not Supported
    }

    /**
     * On success, caches the ad with its listener under the placement id, replacing any earlier
     * pair. The success report uses the ad's own unit id, while the failure report uses the
     * requested placement id.
     */
    public RewardedAdLoadCallback getNetworkLoadListener(RVLoadRequest request, IMediationRewardedVideoAdListener listener) {
        return new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // The map is filled before the listener is told, so isLoaded already returns true
                // inside onAdLoaded. A null listener still leaves the ad cached.
                mRewardVideoMap.put(request.getPlacementId(), new Pair<>(rewardedAd, listener));

                if (listener != null)
                    listener.onAdLoaded(new NetworkResponseData(request.getNetworkName(), rewardedAd.getAdUnitId()));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", loadAdError.getMessage());
                    bundle.putInt("network_error_code", loadAdError.getCode());

                    // Uses the same error mapping as the other formats: no fill gives
                    // RESULT_NO_FILL, and every other code gives RESULT_COMMON_FAIL.
                    if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                    } else {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    }
                    listener.onAdFailedToLoad(new NetworkResponseData(request.getNetworkName(), request.getPlacementId()),
                            AdiscopeError.MEDIATION_ERROR, bundle);
                }
            }
        };
    }

    /**
     * Turns full-screen events into open, close and show-failure callbacks, each tagged with the
     * request's network name and placement id. A null listener makes every event a no-op.
     */
    public FullScreenContentCallback getNetworkShowListener(RVLoadRequest request, IMediationRewardedVideoAdListener listener) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (listener != null)
                    listener.onAdClosed(new NetworkResponseData(request.getNetworkName(), request.getPlacementId()));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Bundle bundle = new Bundle();
                bundle.putString("network_desc", adError.getMessage());
                bundle.putInt("network_error_code", adError.getCode());

                if (listener != null)
                    listener.onAdFailedToShow(new NetworkResponseData(request.getNetworkName(), request.getPlacementId()), AdiscopeError.MEDIATION_ERROR, bundle);
            }

            @Override
            public void onAdImpression() {
                // An impression only reaches the superclass and produces no framework event.
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (listener != null)
                    listener.onAdOpened(new NetworkResponseData(request.getNetworkName(), request.getPlacementId()));
            }
        };
    }

    /**
     * Forwards the earned reward, wrapping the SDK's type and amount in the framework's
     * RewardItem. A null listener drops the reward.
     */
    public OnUserEarnedRewardListener getNetworkRewardListener(RVLoadRequest request, IMediationRewardedVideoAdListener listener) {
        return new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                if (listener != null) {
                    listener.onRewarded(
                            new NetworkResponseData(request.getNetworkName(), request.getPlacementId())
                            , new com.fendabex.adiscope.reward.RewardItem() {
                                @Override
                                public String getType() {
                                    return rewardItem.getType();
                                }

                                @Override
                                public long getAmount() {
                                    return rewardItem.getAmount();
                                }
                            });
                }
            }
        };
    }

    @Override
    protected void loadPlacement(RVLoadRequest request, IMediationRewardedVideoAdListener listener) {

        if (!TextUtils.isEmpty(request.getPlacementId())) {
            // The muted flag sets the SDK-wide app volume before the request: 0 when muted, 1
            // otherwise.
            MobileAds.setAppVolume(request.isMuted() ? 0f : 1f);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(mActivity, request.getPlacementId(), adRequest, getNetworkLoadListener(request, listener));
        }
    }

    @Override
    protected void showPlacement(String placementId, RVLoadRequest request) {
        Pair<RewardedAd, IMediationRewardedVideoAdListener> pair = mRewardVideoMap.get(request.getPlacementId());

        if (pair != null && pair.getFirst() != null) {
            RewardedAd ad = pair.getFirst();
            // The show and reward callbacks are built at show time but use the listener stored at
            // load time, so events go to the original requester.
            ad.setFullScreenContentCallback(getNetworkShowListener(request, pair.getSecond()));
            ad.show(mActivity, getNetworkRewardListener(request, pair.getSecond()));
        }
    }

    /**
     * A static helper that initializes the SDK with the given activity and then opens the ad
     * inspector on the UI thread. Inspector errors and exceptions are only logged, and no adapter
     * state is touched.
     */
    public static void showDebug(Activity activity) {
        MobileAds.initialize(activity, status -> {
            try {
                activity.runOnUiThread(() -> MobileAds.openAdInspector(activity, error -> {
                    // Error will be non-null if ad inspector closed due to an error.
                    if (error != null) {
                        Log.d("AdMobAdapter", "showDebug: " + error.getCode() + " - " + error.getMessage());
                    }
                }));
            } catch (Exception e) {
                Log.d("AdMobAdapter", "showDebug error: " + e.getLocalizedMessage());
            }
        });
    }
}
