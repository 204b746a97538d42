/*
 * Bridges the Unity Ads SDK into the mediation framework for two ad formats. Rewarded video goes
 * through the inherited base class: sdkInitialize sets privacy metadata and starts the SDK, while
 * loadPlacement and showPlacement hand Unity Ads the forwarder's shared listeners, which relay
 * results back. Interstitials take a separate path: initializeInterstitial must run first to store
 * the activity, listener and server parameters, then loadInterstitial starts the SDK if needed and
 * loads with a one-off listener. Loaded interstitial placement ids are kept in mInterstitialMap,
 * which isLoadedInterstitial checks and the start of a show clears.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * implementation for UnityAds
 */
public class UnityAdsAdapter extends AbsMediationRewardedVideoAdAdapter<UnityAdsMediationEventForwarder, String> implements MediationInterstitialAdAdapter {

    /**
     * Server parameter key for the app id in the rewarded-video init bundle; the interstitial path
     * reads APP_ID_FOR_INTERSTITIAL instead.
     */
    private static final String APP_ID = "app_id";
    /**
     * Key under which both rewarded and interstitial metadata carry the placement id;
     * getPlacementIdKey and getInterstitialPlacementId both return it.
     */
    private static final String PLACEMENT_ID = "placement_id";

    private static final String DELIMITER = ";";
    private static final String APP_ID_FOR_INTERSTITIAL = "appId";

    /**
     * Boolean key in the init server parameters; when true, sdkInitialize sets the privacy mode to
     * mixed, and a missing key reads as false.
     */
    public static String IS_CHILD_MEDIA = "isChildMedia";

    // interstitial
    private boolean isInterstitialInitialize = false;

    /**
     * Set by initializeInterstitial and read by every later interstitial call, so that method has
     * to run before loading or showing.
     */
    private MediationInterstitialAdListener mInterstitialListener;
    private Bundle mServerParameters;

    /**
     * Empty array, so the adapter asks for no runtime permissions.
     */
    private final String[] mDangerousPermissions = new String[0];

    /**
     * Holds interstitial placement ids that have finished loading; key and value are the same id.
     * Entries are removed once the placement starts showing.
     */
    private final Map<String, String> mInterstitialMap = new HashMap<String, String>();

    @Override
    protected UnityAdsMediationEventForwarder getMediationEventForwarder() {
        // Each call builds a fresh forwarder bound to the current activity.
        return new UnityAdsMediationEventForwarder(mActivity);
    }

    @Override
    public void sdkInitialize(UnitInfo.NetworkMeta networkMeta) {
        // An empty or missing app id fails initialization as a server setting error without
        // touching the SDK; the inherited load-event waiter is destroyed before the failure is
        // reported.
        String appId = mInitServerParameters.getString(APP_ID);
        boolean isChildMedia = mInitServerParameters.getBoolean(IS_CHILD_MEDIA);

        if (TextUtils.isEmpty(appId)) {
            destroyLoadEventWaiter();
            mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR, networkMeta);

        } else {
            MetaData metaData = new MetaData(mActivity);

            // Child-directed media gets privacy mode mixed, all others none; the metadata is
            // committed before initialize is called.
            if(isChildMedia) {
                metaData.set("privacy.mode", "mixed");
            } else {
                metaData.set("privacy.mode", "none");
            }
            metaData.commit();

            // Test mode is off; completion or failure arrives through the forwarder's cached init
            // listener.
            UnityAds.initialize(mActivity.getApplicationContext(), appId, false, mForwarder.getNetworkInitListener());
        }
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
        // The id is looked up under getPlacementIdKey; the outcome arrives asynchronously on the
        // forwarder's shared load listener.
        String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());

        IUnityAdsLoadListener iUnityAdsLoadListener = mForwarder.getNetworkLoadListener();
        UnityAds.load(placementId, iUnityAdsLoadListener);
    }

    @Override
    protected void showPlacement(String id, String placementId, UnitInfo.NetworkMeta networkMeta) {
        // The placement shown is read from the metadata under PLACEMENT_ID rather than taken from
        // the placementId argument.
        String placementId2 = networkMeta.getServerParameters().get(PLACEMENT_ID);

        // Attaches the mediation trace id as the player's server id, committed before the show
        // starts.
        PlayerMetaData playerMetaData = new PlayerMetaData(mActivity);
        playerMetaData.setServerId(mAdiscopeTraceId);
        playerMetaData.commit();

        IUnityAdsShowListener iUnityAdsShowListener = mForwarder.getNetworkShowListener();
        UnityAds.show(mActivity, placementId2, new UnityAdsShowOptions(), iUnityAdsShowListener);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isSDKInitialized() {
        // Reports the SDK-wide state, so it is also true when the interstitial path started the
        // SDK.
        return UnityAds.isInitialized();
    }

    @Override
    public String getName() {
        return "unityads";
    }

    @Override
    public String[] getRequiredPermissions() {
        return mDangerousPermissions;
    }

    @Override
    public String getVersionName() {
        return "4.2.1.1";
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta nw) {
        // True only for a non-empty placement id present in the inherited rewarded map; a missing
        // id counts as not loaded.
        String key = nw.getServerParameters().get(PLACEMENT_ID);
        return !TextUtils.isEmpty(key) && mRewardVideoMap.containsKey(key);
    }

    @Override
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener mediationInterstitialAdListener, Bundle serverParameters) {
        // This also replaces the activity shared with the rewarded path.
        mActivity = activity;
        mInterstitialListener = mediationInterstitialAdListener;
        mServerParameters = serverParameters;
    }

    @Override
    public boolean isInitializedInterstitial() {
        // Needs both this adapter's flag and the SDK; the flag is set only in the init callback
        // inside loadInterstitial.
        return isInterstitialInitialize && UnityAds.isInitialized();
    }

    @Override
    public void loadInterstitial(InterstitialInfo.InstanceMeta instanceMeta) {
        // If the SDK is not running yet, it is started with the interstitial app id and the load
        // is chained onto successful initialization; on failure no load is attempted.
        if(!UnityAds.isInitialized()) {
            String appId = mServerParameters.getString(APP_ID_FOR_INTERSTITIAL);

            UnityAds.initialize(mActivity, appId, new IUnityAdsInitializationListener() {

                @Override
                public void onInitializationComplete() {
                    isInterstitialInitialize = true;
                    mInterstitialListener.onInitializationSucceeded(UnityAdsAdapter.this, instanceMeta);
                    // Loading only after init completes keeps UnityAds.load from running on an SDK
                    // that is not initialized.
                    _loadInterstitial(instanceMeta);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    mInterstitialListener.onInitializationFailed(UnityAdsAdapter.this, AdiscopeError.SERVER_SETTING_ERROR, instanceMeta);
                }
            });
        } else {
            _loadInterstitial(instanceMeta);
        }
    }

    /**
     * Loads with a listener private to this call so its callbacks carry this instanceMeta; an
     * empty placement id is rejected locally as a server setting error without calling the SDK.
     */
    private void _loadInterstitial(final InterstitialInfo.InstanceMeta instanceMeta) {
        String placementId = instanceMeta.getPlacementId();

        if(!TextUtils.isEmpty(placementId)) {
            UnityAds.load(placementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    // Key and value are both the id the SDK reports, e.g. a loaded placement
                    // "video" is stored as video -> video.
                    mInterstitialMap.put(placementId, placementId);
                    mInterstitialListener.onAdLoaded(instanceMeta);
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Bundle eventExtras = new Bundle();
                    eventExtras.putString("network_desc", message);
                    // The error code is the enum constant's ordinal position, not a number
                    // supplied by the network.
                    eventExtras.putInt("network_error_code", error.ordinal());

                    mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, eventExtras);
                }
            });
        } else {

            Bundle eventExtras = new Bundle();
            eventExtras.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            // Reports how many server parameters were present, to help diagnose the missing
            // placement.
            eventExtras.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", instanceMeta.getServerParameters().entrySet().size());
            eventExtras.putString("desc", AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);

            mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.SERVER_SETTING_ERROR, eventExtras);
        }
    }

    @Override
    public void loadInterstitialCancel(InterstitialInfo.InstanceMeta instanceMeta) {

    }

    @Override
    public void showInterstitial(String id, final InterstitialInfo.InstanceMeta instanceMeta) {
        // Each show gets its own listener bound to instanceMeta; clicks are received but not
        // forwarded.
        UnityAds.show(mActivity, instanceMeta.getPlacementId(), new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                Bundle eventExtras = new Bundle();
                eventExtras.putString("network_desc", message);
                eventExtras.putInt("network_error_code", error.ordinal());

                mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, eventExtras);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                // Removing the id when the show starts, not when it closes, makes
                // isLoadedInterstitial false at once, so another show needs a new load.
                mInterstitialMap.remove(instanceMeta.getPlacementId());
                mInterstitialListener.onAdOpened(instanceMeta);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {

            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Close is reported for every completion state, skipped or completed alike.
                mInterstitialListener.onAdClosed(instanceMeta);
            }
        });
    }

    @Override
    public boolean isLoadedInterstitial(InterstitialInfo.InstanceMeta instanceMeta) {
        // Looks up the instance's own placement id, the same key the load callback stored.
        return mInterstitialMap.containsKey(instanceMeta.getPlacementId());
    }

    @Override
    public String getInterstitialPlacementId() {
        return PLACEMENT_ID;
    }
}
