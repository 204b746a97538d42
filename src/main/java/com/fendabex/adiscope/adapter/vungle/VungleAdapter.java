/*
 * Connects the mediation layer to the Vungle SDK for rewarded video and interstitial ads. For
 * rewarded video, sdkInitialize checks the app id in the inherited init parameters and starts
 * VungleAds, loadPlacement creates a RewardedAd, and its listener stores the loaded ad in
 * mRewardVideoMap so showPlacement and isLoaded can find it. For interstitials,
 * initializeInterstitial must run first to store the activity, listener and parameters;
 * loadInterstitial then starts the SDK if needed and loads into mInterstitialMap, which
 * showInterstitial reads and empties per placement. Both paths share mActivity and the SDK's
 * process-wide initialization state.
 */
package com.fendabex.adiscope.adapter.vungle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.model.InterstitialInfo.InstanceMeta;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.core.model.request.RVLoadRequest;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.MediationEventForwardInterface;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.protos.Sdk;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public class VungleAdapter extends AbsMediationRewardedVideoAdAdapter<RewardedAd> implements MediationInterstitialAdAdapter {
    /**
     * The two paths read the app id under different keys: this one from the rewarded init
     * parameters, the next one from the interstitial parameters bundle.
     */
    private static final String APP_ID_FOR_RV = "app_id";
    private static final String APP_ID_FOR_INTERSTITIAL = "appId";
    /**
     * A key name handed out by getInterstitialPlacementId, not a placement id value.
     */
    private static final String PLACEMENT_ID = "placement_id";

    /**
     * Set only in the init success callback inside loadInterstitial, so it stays false when the
     * SDK was already initialized by the rewarded path, and isInitializedInterstitial then returns
     * false.
     */
    private boolean isInterstitialInitialize = false;
    /**
     * Maps each placement id that has finished loading to its loaded ad. Playback and canPlayAd
     * use the entry for the requested placement.
     */
    private final Map<String, com.vungle.ads.InterstitialAd> mInterstitialMap = new HashMap<>();
    /**
     * Holds the most recently created interstitial of any placement; showInterstitial only checks
     * it for null and plays the map entry instead.
     */
    private InterstitialAd interstitialAd;
    /**
     * Overwritten by each rewarded load and cleared on end or failure; playback reads
     * mRewardVideoMap, not this field.
     */
    private RewardedAd rewardedAd;

    /**
     * Read by loadInterstitial when the SDK is not yet initialized, so initializeInterstitial must
     * run before it or getString is called on null.
     */
    private Bundle mServerParameters;
    private MediationInterstitialAdListener mInterstitialListener;
    private final String[] dangerousPermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public String getName() {
        return "vungle";
    }

    /**
     * On a missing app id this overload reports through the rewarded listener and returns, so the
     * init listener is never called for that attempt.
     */
    @Override
    public void sdkInitialize(final MediaInfo.NetworkMeta networkMeta,
                              final MediationEventForwardInterface.onInitListener listener) {
        if (isEmptySettingValue()) {
            mMediationRewardedVideoAdListener
                    .onInitNetworkInitializedFail(AdiscopeError.SERVER_SETTING_ERROR, null, networkMeta);
            return;
        }
        _sdkInitialize(listener);
    }

    /**
     * SDK 의 dangerousPermission 을 반환합니다.
     *
     * @return SDK 의 dangerousPermission
     */
    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    /**
     * Same check as the other overload, but the failure is reported with NetworkResponseData built
     * from the request's network name and placement id.
     */
    @Override
    public void sdkInitialize(RVLoadRequest loadRequest, MediationEventForwardInterface.onInitListener listener) {
        if (isEmptySettingValue()) {
            mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR,
                    new NetworkResponseData(loadRequest.getNetworkName(),
                            loadRequest.getPlacementId()));
            return;
        }
        _sdkInitialize(listener);
    }

    /**
     * Only a missing key counts as empty; any present string passes and goes on to VungleAds.init.
     */
    private boolean isEmptySettingValue() {
        return mInitServerParameters.getString(APP_ID_FOR_RV) == null;
    }

    /**
     * Uses the application context, and the SDK's result reaches the caller only through
     * onResultInit in getNetworkInitListener.
     */
    private void _sdkInitialize(final MediationEventForwardInterface.onInitListener listener) {
        VungleAds.init(mActivity.getApplicationContext(),
                mInitServerParameters.getString(APP_ID_FOR_RV),
                getNetworkInitListener(listener)
        );
    }

    @Override
    protected void loadPlacement(RVLoadRequest loadRequest,
                                 IMediationRewardedVideoAdListener listener) {
        // A null placement id does nothing: no ad is created and no listener callback is sent.
        if (loadRequest.getPlacementId() != null) {
            rewardedAd = new RewardedAd(
                    mActivity.getApplicationContext(),
                    loadRequest.getPlacementId(),
                    new AdConfig()
            );
            rewardedAd.setAdListener(getNetworkLoadListener(loadRequest, listener));
            // The trace id is set at load and set again before play, so the value current at play
            // time is used.
            rewardedAd.setUserId(mAdiscopeTraceId);
            rewardedAd.load(null);
        }
    }

    @Override
    protected void showPlacement(String placement, RVLoadRequest loadRequest) {
        // The key comes from the request; the placement argument is not used.
        if (mRewardVideoMap.get(loadRequest.getPlacementId()) == null) {
            return;
        }
        final Pair<RewardedAd, IMediationRewardedVideoAdListener> pair = mRewardVideoMap
                .get(loadRequest.getPlacementId());
        if (pair != null
                && pair.getFirst() != null) {
            pair.getFirst().setUserId(mAdiscopeTraceId);
            // Plays with the application context, not the activity.
            pair.getFirst().play(mActivity.getApplicationContext());
        }
    }

    @Override
    public boolean isSDKInitialized() {
        return VungleAds.isInitialized();
    }

    @Override
    public android.os.Bundle getBiddingResponseInfo(String adUnitId) {
        // No bidding data is offered for any ad unit.
        return null;
    }

    @Override
    public boolean isLoaded(String placementId) {
        // Null or empty ids return false before any map access.
        if (TextUtils.isEmpty(placementId)) {
            Log.d("VungleAdapter", "placementId is empty");
            return false;
        }

        final Pair<RewardedAd, IMediationRewardedVideoAdListener> pair = mRewardVideoMap.get(placementId);
        if (pair == null
                || pair.getFirst() == null) {
            Log.d("VungleAdapter", "RewardedAd is null");
            return false;
        }

        // Loaded state is decided by the SDK's canPlayAd on the stored ad, not by the map entry
        // alone.
        return pair.getFirst().canPlayAd();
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
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle bundle) {
        // Replaces the activity shared with the rewarded path, so later rewarded loads use this
        // activity's application context.
        this.mActivity = activity;
        this.mInterstitialListener = listener;
        this.mServerParameters = bundle;
    }

    @Override
    public void loadInterstitial(final InstanceMeta instanceMeta) {
        // When the SDK is already running, loading starts at once, with no
        // onInitializationSucceeded call and isInterstitialInitialize left unchanged.
        if (!VungleAds.isInitialized()) {
            String mAppId = mServerParameters.getString(APP_ID_FOR_INTERSTITIAL);

            VungleAds.init(mActivity.getApplicationContext(), mAppId, new InitializationListener() {
                @Override
                public void onSuccess() {
                    isInterstitialInitialize = true;
                    mInterstitialListener.onInitializationSucceeded(VungleAdapter.this, instanceMeta);
                    // Loading runs only after init succeeds; on init error no load is attempted.
                    _loadInterstitial(instanceMeta);
                }

                @Override
                public void onError(VungleError vungleError) {
                    // Every init error is reported as SERVER_SETTING_ERROR; the VungleError detail
                    // is not passed on.
                    mInterstitialListener.onInitializationFailed(VungleAdapter.this, AdiscopeError.SERVER_SETTING_ERROR, instanceMeta);
                }
            });

        } else {
            _loadInterstitial(instanceMeta);
        }
    }

    private void _loadInterstitial(InstanceMeta instanceMeta) {
        String placementId = instanceMeta.getPlacementId();

        // The ad is created and assigned before the placement check, so the field is set even when
        // the id is empty.
        interstitialAd = new InterstitialAd(mActivity.getApplicationContext(), placementId, new AdConfig());

        if (!TextUtils.isEmpty(placementId)) {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(BaseAd baseAd) {
                    // Keyed by the placement id captured at load; a second successful load of the
                    // same placement replaces the earlier ad.
                    mInterstitialMap.put(placementId, (InterstitialAd) baseAd);
                    mInterstitialListener.onAdLoaded(instanceMeta);
                }

                @Override
                public void onAdStart(BaseAd baseAd) {
                    mInterstitialListener.onAdOpened(instanceMeta);
                }

                @Override
                public void onAdImpression(BaseAd baseAd) {

                }

                @Override
                public void onAdEnd(BaseAd baseAd) {
                    mInterstitialListener.onAdClosed(instanceMeta);
                }

                @Override
                public void onAdClicked(BaseAd baseAd) {
                    mInterstitialListener.onAdClick(instanceMeta);
                }

                @Override
                public void onAdLeftApplication(BaseAd baseAd) {

                }

                @Override
                public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", adError.getLocalizedMessage());
                    bundle.putInt("network_error_code", adError.getCode());

                    // Only the SDK's no-fill reason maps to RESULT_NO_FILL; every other error
                    // code, such as a network failure, maps to RESULT_COMMON_FAIL, while the raw
                    // code is kept in network_error_code.
                    if (adError.getCode() == Sdk.SDKError.Reason.AD_NO_FILL.getNumber()){
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                    } else {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    }

                    mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                }

                @Override
                public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", adError.getLocalizedMessage());
                    bundle.putInt("network_error_code", adError.getCode());

                    // Same mapping as for load failures, but reported through onAdFailedToShow.
                    if (adError.getCode() == Sdk.SDKError.Reason.AD_NO_FILL.getNumber()){
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                    } else {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    }

                    mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            });

            interstitialAd.load(null);
        } else {
            // The report holds the adapter name and the number of server parameters: an instance
            // whose server parameters have two entries yields PLACEMENT_EMPTY_ENTRY_SIZE 2.
            Bundle bundle = new Bundle();
            bundle.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            bundle.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", instanceMeta.getServerParameters().entrySet()
                    .size());
            bundle.putString("desc", AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            mInterstitialListener.onAdFailedToLoad(
                    instanceMeta,
                    AdiscopeError.SERVER_SETTING_ERROR,
                    bundle
            );
        }

    }

    @Override
    public void loadInterstitialCancel(InstanceMeta instanceMeta) {
// not use
    }

    @Override
    public boolean isInitializedInterstitial() {
        // Requires both this adapter's own flag and the SDK's global state.
        return isInterstitialInitialize && VungleAds.isInitialized();
    }

    @Override
    public boolean isLoadedInterstitial(InstanceMeta instance) {
        final String placementId = instance.getPlacementId();
        // The map check comes first, so the entry is only dereferenced after this placement
        // has loaded. canPlayAd is then asked of the map entry for this id.
        return !TextUtils.isEmpty(placementId)
                && mInterstitialMap.containsKey(placementId)
                && mInterstitialMap.get(placementId).canPlayAd();
    }

    @Override
    public void showInterstitial(String unitId, InstanceMeta instance) {
        // The field is set once any load has started. isLoadedInterstitial checks that this
        // placement's ad, the one played, is in the map and can play.
        if (interstitialAd != null
                && isLoadedInterstitial(instance)) {
            // Plays the ad stored for this placement rather than the field, so a later load of
            // another placement does not change what is shown.
            mInterstitialMap.get(instance.getPlacementId()).play(mActivity.getApplicationContext());
        } else {
            // Reports INTERNAL_ERROR when no playable ad exists for the placement.
            Bundle bundle = new Bundle();
            bundle.putString("network_desc", "interstitial instant not found");
            mInterstitialListener.onAdFailedToShow(instance, AdiscopeError.INTERNAL_ERROR, bundle);
        }
        // Removed after every show attempt, played or not, so isLoadedInterstitial is false for
        // this placement until its next load succeeds.
        mInterstitialMap.remove(instance.getPlacementId());
    }

    @Override
    public String getBidderVersion(Context context) {
        // An empty string is returned for every context.
        return "";
    }

    @Override
    public String getInterstitialPlacementId() {
        return PLACEMENT_ID;
    }

    @Override
    public String getSdkVersion() {
        return VungleAds.getSdkVersion();
    }

    /**
     * One listener is built per load request; each callback reports with NetworkResponseData from
     * that request's network name and placement id, and a null listener means the loaded ad is
     * still stored but nothing is reported.
     */
    public RewardedAdListener getNetworkLoadListener(
            final RVLoadRequest loadRequest,
            final IMediationRewardedVideoAdListener listener
    ) {
        return new RewardedAdListener() {

            @Override
            public void onAdLoaded(BaseAd baseAd) {
                // Stores the loaded baseAd, paired with this request's
                // listener. showPlacement and isLoaded read only from this map, so an ad counts as
                // loaded only once this callback has run.
                mRewardVideoMap.put(loadRequest.getPlacementId(), new Pair<>((RewardedAd) baseAd, listener));
                if (listener != null) {
                    listener.onAdLoaded(
                            new NetworkResponseData(
                                    loadRequest.getNetworkName(),
                                    loadRequest.getPlacementId()
                            )
                    );
                }
            }

            @Override
            public void onAdStart(BaseAd baseAd) {
                if (listener != null) {
                    listener.onAdOpened(new NetworkResponseData(loadRequest.getNetworkName(), loadRequest.getPlacementId()));
                }
            }

            @Override
            public void onAdImpression(BaseAd placementId) {
                // not use
            }

            @Override
            public void onAdEnd(BaseAd baseAd) {
                // Clears the field only; the map entry stays until replaced.
                rewardedAd = null;
                if (listener != null) {
                    listener.onAdClosed(new NetworkResponseData(loadRequest.getNetworkName(), loadRequest.getPlacementId()));
                }
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {
                if (listener != null) {
                    listener.onClicked(new NetworkResponseData(loadRequest.getNetworkName(), loadRequest.getPlacementId()));
                }
            }

            @Override
            public void onAdLeftApplication(BaseAd baseAd) {
                // not use
            }

            // The reward is fixed: an empty type and an amount of 1, whatever the SDK supplies.
            @Override
            public void onAdRewarded(BaseAd baseAd) {
                if (listener != null) {
                    listener.onRewarded(
                            new NetworkResponseData(
                                    loadRequest.getNetworkName(),
                                    loadRequest.getPlacementId()
                            ), new RewardItem() {
                                @Override
                                public String getType() {
                                    return "";
                                }

                                @Override
                                public long getAmount() {
                                    return 1;
                                }
                            }
                    );
                }
            }

            @Override
            public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {
                rewardedAd = null;
                // Unlike the load-failure bundles, this one uses getMessage and carries no result
                // key.
                Bundle bundle = new Bundle();
                bundle.putInt("network_error_code", adError.getCode());
                bundle.putString("network_desc", adError.getMessage());

                if (listener != null) {
                    listener.onAdFailedToShow(
                            new NetworkResponseData(
                                    loadRequest.getNetworkName(),
                                    loadRequest.getPlacementId()
                            ),
                            AdiscopeError.MEDIATION_ERROR,
                            bundle
                    );
                }
            }

            @Override
            public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
                // The bundle is built only when a listener exists; errors map to a result the same
                // way as for interstitial loads.
                rewardedAd = null;
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", adError.getLocalizedMessage());
                    bundle.putInt("network_error_code", adError.getCode());

                    if (adError.getCode() == Sdk.SDKError.Reason.AD_NO_FILL.getNumber()){
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                    } else {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    }

                    listener.onAdFailedToLoad(
                            new NetworkResponseData(loadRequest.getNetworkName(), loadRequest.getPlacementId()),
                            AdiscopeError.MEDIATION_ERROR,
                            bundle
                    );
                }
            }

        };
    }

    /**
     * SDK success becomes onResultInit(true) and any VungleError becomes onResultInit(false), with
     * the error detail dropped.
     */
    public InitializationListener getNetworkInitListener(
            MediationEventForwardInterface.onInitListener listener
    ) {
        return new InitializationListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onResultInit(true);
                }
            }

            @Override
            public void onError(VungleError vungleError) {
                if (listener != null) {
                    listener.onResultInit(false);
                }
            }
        };
    }
}
