/*
 * Connects the Tapjoy SDK to the mediation framework for two ad formats. Interstitials are handled
 * directly here through a listener saved at initialize time. Rewarded videos go through the base
 * class and a TapJoyMediationEventForwarder that supplies the connect, load and show listeners.
 * Both formats set the Tapjoy user ID before their first content request, and the needSetUserId
 * flag they share records whether that has succeeded. Loaded placements are cached by placement
 * id, interstitials in mInterstitialMap and rewarded ones in the inherited mRewardVideoMap, until
 * they are shown or cleared.
 */
package com.fendabex.adiscope.adapter.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.Utils;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The generic arguments bind the base class to the forwarder type and to TJPlacement as the cached
 * rewarded ad object, which showPlacement receives back.
 */
public class TapJoyAdapter extends AbsMediationRewardedVideoAdAdapter<TapJoyMediationEventForwarder, TJPlacement> implements MediationInterstitialAdAdapter {
    /**
     * Key for the app id in mInitServerParameters, read only by sdkInitialize for rewarded video.
     */
    private static final String TAPJOY_APP_ID = "app_id";
    private static final String UNIT_ID_KEY = "unitId";

    // Placement
    private static final String PLACEMENT_ID = "placement_id";
    /**
     * Returned by getName.
     */
    private static final String NETWORK_NAME = "tapjoy";
    public static final int TAPJOY_NO_FILL_CODE = 1001;
    static final String LOAD_FAIL_CONTENT_NOT_AVAILABLE_MSG = "Content Not Available";

    // Interstitial
    private MediationInterstitialAdListener mInterstitialListener;
    /**
     * Passed as the value of the logging option in both connect calls, as a string rather than a
     * Boolean.
     */
    private static final String TAPJOY_FLAG_TRUE = "true";
    /**
     * Key for the app id in the interstitial bundle, which is separate from the key used by the
     * rewarded path.
     */
    private static final String TAPJOY_INTERSTITIAL_APP_ID = "appId";
    /**
     * Saved by initializeInterstitial and read by initTapjoy, so initializeInterstitial must run
     * before the first load.
     */
    private Bundle mServerParameters;
    /**
     * Maps a placement id to a placement whose content was ready in onContentReady.
     * isLoadedInterstitial reads it and showInterstitial removes from it.
     */
    private final Map<String, TJPlacement> mInterstitialMap = new HashMap<>();
    /**
     * Stays true until a setUserID succeeds, and is set back to true when setAdiscopeTraceId
     * receives a new id. Because both formats share it, a success on either one skips the call for
     * the other.
     */
    private boolean needSetUserId = true;
    private static final String INTERSTITIAL_PLACEMENT_ID = "placementId";
    @Override
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener interstitialAdListener, Bundle _serverParameters) {
        // Only saves references. No SDK call happens until loadInterstitial.
        mActivity = activity;
        mInterstitialListener = interstitialAdListener;
        mServerParameters = _serverParameters;
    }

    @Override
    public boolean isInitializedInterstitial() {
        // Reads Tapjoy's global connection state, so a connect made by the rewarded path also
        // counts here.
        return Tapjoy.isConnected();
    }

    @Override
    public void loadInterstitial(final InterstitialInfo.InstanceMeta instanceMeta) {
        // Runs in three stages. If not connected, it connects, then sets the user ID, then
        // requests. If connected but the ID is unset, it sets the ID, then requests. Otherwise it
        // requests directly. Each earlier stage requests content itself on success, so one load
        // yields one request.
        if (!isInitializedInterstitial()) {
            initTapjoy(instanceMeta);
        } else {
            final String tapjoyInterstitialPlacementId = instanceMeta.getPlacementId();
            if (needSetUserId) {
                setTapjoyUserId(instanceMeta);
            } else {
                // A null placement id fails as a server setting error without touching the SDK.
                if (tapjoyInterstitialPlacementId == null) {
                    mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.SERVER_SETTING_ERROR, null);
                } else {
                    Tapjoy.setActivity(mActivity);
                    // Each load gets a placement with a new listener, so its callbacks report
                    // against this call's instanceMeta.
                    final TJPlacement tjPlacement = getInterstitialTJPlacement(instanceMeta);
                    tjPlacement.requestContent();
                }
            }
        }
    }

    private void initTapjoy(final InterstitialInfo.InstanceMeta instanceMeta) {
        final String tapjoyAppId = mServerParameters.getString(TAPJOY_INTERSTITIAL_APP_ID);

        // A missing or empty app id fails initialization without any connect attempt.
        if (TextUtils.isEmpty(tapjoyAppId)) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR, instanceMeta);
            }
        } else {
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", TAPJOY_FLAG_TRUE);

            // Connecting is asynchronous, and the listener carries the load chain forward.
            Tapjoy.connect(mActivity, tapjoyAppId, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    setTapjoyUserId(instanceMeta);
                }

                @Override
                public void onConnectFailure() {
                    if (mInterstitialListener != null) {
                        // A connect failure is reported with the same error as a missing app id.
                        mInterstitialListener.onInitializationFailed(TapJoyAdapter.this, AdiscopeError.SERVER_SETTING_ERROR, instanceMeta);
                    }
                }
            });
        }
    }

    private void setTapjoyUserId(final InterstitialInfo.InstanceMeta instanceMeta) {
        // The trace id from instanceMeta becomes the Tapjoy user ID.
        Tapjoy.setUserID(instanceMeta.getAdiscopeTraceId(), new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                // Clears the shared flag so that later loads of either format skip this step.
                needSetUserId = false;
                Tapjoy.setActivity(mActivity);
                // Initialization success is reported only once the user ID is set, not at connect
                // time. Content is then requested at once.
                mInterstitialListener.onInitializationSucceeded(TapJoyAdapter.this, instanceMeta);
                getInterstitialTJPlacement(instanceMeta).requestContent();
            }

            @Override
            public void onSetUserIDFailure(String error) {
                // No content is requested here, and needSetUserId stays true, so the next load
                // tries setUserID again.
                mInterstitialListener.onInitializationFailed(TapJoyAdapter.this, AdiscopeError.MEDIATION_ERROR, instanceMeta);
            }
        });
    }

    private TJPlacement getInterstitialTJPlacement(final InterstitialInfo.InstanceMeta instanceMeta) {
        // Every callback closes over instanceMeta, so events are reported for the load that
        // created this placement.
        return Tapjoy.getPlacement(instanceMeta.getPlacementId(), new TJPlacementListener() {
            public void onRequestSuccess(TJPlacement tjPlacement) {
                if (mInterstitialListener != null) {
                    // A successful request with no content available is reported as no fill. When
                    // content is available nothing is reported yet, because onAdLoaded waits for
                    // onContentReady.
                    if (!tjPlacement.isContentAvailable()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", AdiscopeDescription.TAPJOY_NOT_AVAILABLE);
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                        mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                if (mInterstitialListener != null) {
                    Bundle bundle = new Bundle();
                    // Tapjoy's own error code and message are passed through in the bundle.
                    bundle.putInt("network_error_code", tjError.code);
                    bundle.putString("network_desc", tjError.message);
                    bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            }

            public void onContentReady(TJPlacement tjPlacement) {
                if (mInterstitialListener != null) {
                    // Only a placement that is still ready goes into the map, which is the
                    // condition isLoadedInterstitial checks.
                    if (!tjPlacement.isContentReady()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("desc", AdiscopeDescription.TAPJOY_NOT_READY_CONTENT);
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                        mInterstitialListener.onAdFailedToLoad(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                    } else {
                        // A later load of the same placement id overwrites the earlier entry.
                        mInterstitialMap.put(instanceMeta.getPlacementId(), tjPlacement);
                        mInterstitialListener.onAdLoaded(instanceMeta);
                    }
                }
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {

            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                if (mInterstitialListener != null) {
                    // Dismissing the content is reported as the ad closing.
                    mInterstitialListener.onAdClosed(instanceMeta);
                }
            }

            // Purchase and reward requests are ignored for interstitials.
            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

            }

            @Override
            public void onClick(TJPlacement tjPlacement) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onAdClick(instanceMeta);
                }
            }
        });
    }

    @Override
    public void showInterstitial(String placementId, final InterstitialInfo.InstanceMeta instanceMeta) {
        // The lookup is keyed by instanceMeta's placement id.
        final TJPlacement tjPlacement = mInterstitialMap.get(instanceMeta.getPlacementId());
        // A missing entry and a placement whose content is no longer ready both fail with an
        // internal error.
        if (tjPlacement == null || !isLoadedInterstitial(instanceMeta)) {
            Bundle bundle = new Bundle();
            bundle.putString("network_desc", "interstitial instant not found");
            mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.INTERNAL_ERROR, bundle);
        } else {
            if (!Utils.isApplicationInForeground(mActivity) && mInterstitialListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("network_desc", "interstitial.show was called when app is in background");
                mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                // Returning here skips the removal below, so the cached placement stays available
                // for a later show.
                return;
            }

            // The video listener is attached on each show, so its open and failure events refer to
            // this instanceMeta.
            tjPlacement.setVideoListener(new TJPlacementVideoListener() {
                @Override
                public void onVideoStart(TJPlacement tjPlacement) {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onAdOpened(instanceMeta);
                    }
                }

                @Override
                public void onVideoComplete(TJPlacement tjPlacement) {

                }

                @Override
                public void onVideoError(TJPlacement tjPlacement, String message) {
                    if (mInterstitialListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", message);
                        mInterstitialListener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            });
            // Show events arrive through both this video listener and the placement listener
            // attached at load.
            tjPlacement.showContent();
        }
        // Every show attempt that reaches here, including the not-found branch, removes the entry
        // for this placement. The next show of it needs a fresh load.
        mInterstitialMap.remove(instanceMeta.getPlacementId());
    }

    @Override
    public boolean isLoadedInterstitial(InterstitialInfo.InstanceMeta instanceMeta) {
        TJPlacement tjPlacement = mInterstitialMap.get(instanceMeta.getPlacementId());
        // True only if the placement is both cached and still ready.
        return tjPlacement != null && tjPlacement.isContentReady();
    }

    /**
     * A request already sent is not stopped and still reports to the saved listener.
     */
    @Override
    public void loadInterstitialCancel(InterstitialInfo.InstanceMeta unitMeta) {

    }

    /**
     * The lifecycle hooks make no Tapjoy calls.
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

    @Override
    public String getInterstitialPlacementId() {
        return INTERSTITIAL_PLACEMENT_ID;
    }

    // RewardedVideo
    @Override
    protected TapJoyMediationEventForwarder getMediationEventForwarder() {
        // Built with the current mActivity. Its listeners are used by sdkInitialize,
        // loadTapjoyPlacement and showPlacement.
        return new TapJoyMediationEventForwarder(mActivity);
    }

    @Override
    protected void reloadAd(UnitInfo.NetworkMeta networkMeta) {

    }

    @Override
    public void sdkInitialize(UnitInfo.NetworkMeta networkMeta) {
        // Reads the inherited init parameters, not the interstitial bundle.
        final String tapjoyAppId = mInitServerParameters.getString(TAPJOY_APP_ID);
        // The unit id defaults to an empty string when absent, and the forwarder receives it
        // before connecting.
        String slotId = mInitServerParameters.getString(UNIT_ID_KEY, "");
        mForwarder.setUnitId(slotId);
        if (!TextUtils.isEmpty(tapjoyAppId)) {
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", TAPJOY_FLAG_TRUE);

            // The forwarder's init listener receives the connect result.
            Tapjoy.connect(mActivity, tapjoyAppId, connectFlags, mForwarder.getNetworkInitListener());
        } else {
            // Ends the pending load wait before reporting failure, as the user-ID failure path in
            // loadPlacement also does.
            destroyLoadEventWaiter();
            mMediationRewardedVideoAdListener.onInitializationFailed(TapJoyAdapter.this, AdiscopeError.SERVER_SETTING_ERROR, networkMeta);
        }
    }

    @Override
    public boolean isSDKInitialized() {
        // Uses the same global check as the interstitial path.
        return Tapjoy.isConnected();
    }


    @Override
    protected void loadPlacement(final UnitInfo.NetworkMeta networkMeta) {
        // The same "placement_id" key is used by isLoaded and returned by getPlacementIdKey.
        final String placementId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        if (needSetUserId) {
            // Uses the inherited trace id that setAdiscopeTraceId stores.
            Tapjoy.setUserID(mAdiscopeTraceId, new TJSetUserIDListener() {
                @Override
                public void onSetUserIDSuccess() {
                    needSetUserId = false;
                    loadTapjoyPlacement(placementId);
                }

                @Override
                public void onSetUserIDFailure(String error) {
                    // Drops the head of the load queue and any placement cached under this id,
                    // then reports failure. needSetUserId stays true, so the next load retries.
                    mLoadQueue.poll();
                    mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", "onSetUserIDFailure");
                    bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    destroyLoadEventWaiter();
                    mMediationRewardedVideoAdListener.onAdFailedToLoad(networkMeta, AdiscopeError.MEDIATION_ERROR, bundle);
                }
            });

        } else {
            loadTapjoyPlacement(placementId);
        }
    }

    private void loadTapjoyPlacement(String placementId) {
        // The placement is cached before requestContent, so isLoaded can find it. isLoaded returns
        // true only once Tapjoy reports the content ready.
        TJPlacement rewardVideo = Tapjoy.getPlacement(placementId, mForwarder.getNetworkLoadListener());
        Tapjoy.setActivity(mActivity);
        rewardVideo.setVideoListener(mForwarder.getNetworkShowListener());
        // An earlier placement with the same id is replaced.
        mRewardVideoMap.put(placementId, rewardVideo);
        rewardVideo.requestContent();
    }

    @Override
    protected void showPlacement(TJPlacement placement, String placementId, UnitInfo.NetworkMeta networkMeta) {
        // The same forwarder show listener set at load is attached again before showing.
        placement.setVideoListener(mForwarder.getNetworkShowListener());
        placement.showContent();
    }


    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        String placementId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        boolean isTrue = false;

        // An empty map, a missing entry or content that is not ready all give false.
        if (!mRewardVideoMap.isEmpty()) {
            TJPlacement video = mRewardVideoMap.get(placementId);
            if (video != null) {
                isTrue = video.isContentReady();
            }
        }
        return isTrue;
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public String getVersionName() {
        // Fixed version string reported for this adapter.
        return "12.11.1.2";
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns an empty array rather than null.
        return new String[]{};
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    @Override
    public void setAdiscopeTraceId(String traceId) {
        // traceId must not be null, since equals is called on it. A new trace id forces setUserID
        // again and drops the cached rewarded placements and queued loads. The same id leaves the
        // cache and the flag intact.
        if (!traceId.equals(mAdiscopeTraceId)) {
            needSetUserId = true;
            mAdiscopeTraceId = traceId;
            // isLoaded then returns false for placements loaded under the old id. The interstitial
            // map is left as it is.
            mRewardVideoMap.clear();
            mLoadQueue.clear();
        }

    }
}
