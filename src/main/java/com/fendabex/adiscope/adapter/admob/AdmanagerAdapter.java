/*
 * Adapts Ad Manager interstitials from the Google Mobile Ads SDK to the mediation adapter
 * interface. initializeInterstitial stores the activity, listener and server parameters, and
 * loadInterstitial depends on all three. Each load applies a child-directed request configuration,
 * initializes the SDK if it is not ready, then requests an ad per placement id. A successful load
 * attaches an AdMobInterstitialMediationEventForwarder as the ad's full-screen callback and caches
 * the ad in a map. isLoadedInterstitial and showInterstitial consult that map, and display
 * outcomes reach the listener through the forwarder.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.util.AdapterVersionReader;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad Manager interstitial adapter. Loaded ads are cached by placement id, and a cached id counts
 * as loaded. A placement's entry is dropped after a show attempt.
 */
public class AdmanagerAdapter implements MediationInterstitialAdAdapter {

    /**
     * Key read from the instance's server parameters in isLoadedInterstitial. It is also returned
     * as the placement id key.
     */
    private static final String UNIT_ID = "ad_unit_id";
    private final static String CHILD_YN = "child_yn";

    /**
     * A key exists only from a successful load until the next show attempt that is not rejected
     * for the app being in the background.
     */
    private final Map<String, InterstitialAd> mInterstitialMap = new HashMap<>();

    private MediationInterstitialAdListener mInterstitialListener;
    private Activity mActivity;
    private Bundle mServerParameters;

    /**
     * isInitializedInterstitial gates the success report on the fast path when the SDK is already
     * ready. isInitialized gates it inside the initialize callback and is refreshed by
     * isSDKInitialized.
     */
    private boolean isInitializedInterstitial;
    private boolean isInitialized = false;


    @Override
    public String getBidderVersion(Context context) {
        return "";
    }

    @Override
    public String getInterstitialPlacementId() {
        return UNIT_ID;
    }

    @Override
    public String getName() {
        return "admanager";
    }

    @Override
    public String getSdkVersion() {
        return MobileAds.getVersion().toString();
    }

    @Override
    public String getVersionName() {
        return AdapterVersionReader.INSTANCE.readVersion("adapter.admob");
        }

    @Override
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener callback, Bundle serverParameters) {
        this.mActivity = activity;
        this.mInterstitialListener = callback;
        this.mServerParameters = serverParameters;
    }

    @Override
    public boolean isInitializedInterstitial() {
        return isInitializedInterstitial;
    }

    @Override
    public boolean isLoadedInterstitial(InterstitialInfo.InstanceMeta instanceMeta) {
        // Reports loaded when an ad is cached under the id found at "ad_unit_id" in the server
        // parameters map.
        String adUnitId = instanceMeta.getServerParameters().get(UNIT_ID);
        return mInterstitialMap.containsKey(adUnitId);
    }

    public boolean isSDKInitialized() {
        boolean ready = false;
        try {
            // Reads the SDK's own entry in the adapter status map. If that entry is missing, the
            // dereference throws and the catch leaves the result false. isInitialized is updated
            // only when the read succeeds.
            ready =  MobileAds.getInitializationStatus().getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds")
                    .getInitializationState() == AdapterStatus.State.READY;
            isInitialized = ready;
        }catch (Exception ignore){
        }
        return ready;
    }

    private void _loadInterstitial(final InterstitialInfo.InstanceMeta instanceMeta){
        // The placement id is both the cache key and the ad unit requested from the SDK.
        final String adUnitId = instanceMeta.getPlacementId();
        if (!TextUtils.isEmpty(adUnitId)) {
            // An ad already cached for this placement is reported as loaded without a new request.
            if (mInterstitialMap.get(adUnitId) == null) {
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

                // A fresh forwarder per request carries this instanceMeta, so its later show and
                // dismiss events name this instance.
                final AdMobInterstitialMediationEventForwarder forwarderListener = new AdMobInterstitialMediationEventForwarder(mActivity, mInterstitialListener, this,adUnitId);
                forwarderListener.setInstanceMeta(instanceMeta);
                AdManagerInterstitialAd.load(mActivity,adUnitId, adRequest,
                        new AdManagerInterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                super.onAdFailedToLoad(loadAdError);
                                OpenLogger.logw("admob.InterstitialAd.onAdFailedToLoad. adUnitId: " + adUnitId + ", errorCode: " + loadAdError.getCode());
                                Bundle params = new Bundle();
                                params.putString("network_desc", loadAdError.getMessage());
                                params.putInt("network_error_code", loadAdError.getCode());
                                // Only the SDK's no-fill code maps to RESULT_NO_FILL; every other
                                // code, e.g. a network error, maps to RESULT_COMMON_FAIL. The map
                                // is left untouched, so a later load sends a new request.
                                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                                    params.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                                } else {
                                    params.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                                }
                                forwarderListener.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, params);
                            }

                            @Override
                            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                OpenLogger.logw("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
                                // The forwarder is attached before caching, so a show right after
                                // the load already reports through it. Success is then reported
                                // via the forwarder, which posts to the UI thread.
                                interstitialAd.setFullScreenContentCallback(forwarderListener);
                                AdmanagerAdapter.this.mInterstitialMap.put(adUnitId,interstitialAd);
                                forwarderListener.onAdLoaded(instanceMeta);
                            }
                        });
            } else {
                // Called directly rather than through a forwarder, so this report runs on the
                // calling thread instead of being posted to the UI thread.
                this.mInterstitialListener.onAdLoaded(instanceMeta);
            }
        } else {
            // An empty placement id counts as a server setting error. The bundle records the
            // adapter name and how many server parameters arrived.
            Bundle params = new Bundle();
            params.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            params.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", instanceMeta.getServerParameters().entrySet().size());
            params.putString("desc", AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            this.mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.SERVER_SETTING_ERROR, params);
        }
    }

    private void initRequestConfig(Bundle mServerParameters) {
        // mServerParameters comes from initializeInterstitial, which must have run before any
        // load.
        String childYn = mServerParameters.getString(CHILD_YN);

        int forChild;
        String rating;
        // Worked cases: a missing or empty child_yn gives unspecified treatment with rating G.
        // Exactly "NO" gives not child-directed with rating MA. Any other value, e.g. "YES" or
        // "no", gives child-directed with rating G.
        if (TextUtils.isEmpty(childYn)) {
            forChild = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
            rating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        } else if (childYn.equals("NO")) {
            forChild = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            rating = RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
        } else {
            forChild = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
            rating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        }

        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(forChild)
                .setMaxAdContentRating(rating);

        // This is a global SDK setting, replaced on every load, so the latest server parameters
        // apply.
        MobileAds.setRequestConfiguration(configBuilder.build());
    }

    @Override
    public void loadInterstitial(final InterstitialInfo.InstanceMeta instanceMeta) {
        // The configuration is applied first so that both initialization and the ad request see
        // it.
        initRequestConfig(mServerParameters);
        if (isSDKInitialized()) {
            // Initialization success is reported on the first load that finds the SDK already
            // ready.
            if (!isInitializedInterstitial) {
                isInitializedInterstitial = true;
                mInterstitialListener.onInitializationSucceeded(AdmanagerAdapter.this, instanceMeta);
            }
            _loadInterstitial(instanceMeta);
        } else {
            // Loading waits for this callback. If the SDK is not ready here, initialization
            // failure is reported and no ad is requested.
            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Readiness is judged by the SDK's own entry in the status passed to this
                    // callback.
                    if (initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds").getInitializationState().equals(AdapterStatus.State.READY)) {
                        if (!isInitialized) {
                            isInitializedInterstitial = true;
                            mInterstitialListener.onInitializationSucceeded(AdmanagerAdapter.this, instanceMeta);
                            isInitialized = true;
                        }
                        _loadInterstitial(instanceMeta);
                    } else {
                            mInterstitialListener.onInitializationFailed(AdmanagerAdapter.this,AdiscopeError.MEDIATION_ERROR,instanceMeta);
                    }
                }
            });
        }
    }

    @Override
    public void loadInterstitialCancel(InterstitialInfo.InstanceMeta instanceMeta) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setAdiscopeTraceId(String trid) {
    }

    public void setInterstitialActivity(Activity activity) {
        // Replaces the activity used for later loads and shows. Forwarders already created keep
        // the activity they were built with.
        Log.d("AdmanagerAdapter", "setActivity before="+mActivity+", after="+activity);
        mActivity = activity;
    }

    @Override
    public void showInterstitial(String trid, InterstitialInfo.InstanceMeta instanceMeta) {
        Bundle params = new Bundle();

        String src = instanceMeta.getPlacementId();

        // Looks up the cache by placement id, the same key _loadInterstitial stores under.
        if (mInterstitialMap.containsKey(src)) {
            // A background rejection returns before the removal below, so the cached ad stays
            // available for a later show.
            if (!Utils.isApplicationInForeground(mActivity)){
                params.putString("network_desc", "interstitial.show was called when app is in background");
                mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, params);
                return;
            } else {
                final InterstitialAd interstitialAd = mInterstitialMap.get(src);
                if (interstitialAd != null) {
                    // The outcome arrives later through the forwarder attached at load time, as
                    // opened, closed or failed to show.
                    interstitialAd.show(mActivity);
                } else {
                    params.putString("network_desc", "interstitial instant not loaded");
                    mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, params);
                }
            }
        } else {
            // A placement never loaded, or already used by an earlier show, is reported as an
            // internal error rather than a mediation error.
            params.putString("network_desc", "interstitial instant not found");
            mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.INTERNAL_ERROR, params);
        }
        // Every show attempt that reaches here drops this placement's cached ad, which then needs
        // a new load.
        mInterstitialMap.remove(src);
    }
}
