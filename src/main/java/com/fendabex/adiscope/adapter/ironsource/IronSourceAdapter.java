package com.fendabex.adiscope.adapter.ironsource;

import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.util.OpenLogger;

/**
 * The placement type is a String: showing takes the placement id, and loading takes no id at all.
 */
public class IronSourceAdapter extends AbsMediationRewardedVideoAdAdapter<IronSourceMediationEventForwarder, String> {
    private static final String APP_KEY = "app_key";
    private static final String PLACEMENT_ID = "placement_id";

    private String[] dangerousPermissions;

    @Override
    public void sdkInitialize(UnitInfo.NetworkMeta meta) {
        String appKey = mInitServerParameters.getString(APP_KEY);
        // A null or empty app key stops the load waiter and reports SERVER_SETTING_ERROR without
        // calling the SDK.
        if (TextUtils.isEmpty(appKey)) {
            destroyLoadEventWaiter();
            mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR, meta);
            return;
        }

        // Manual-load mode is registered before init, so load, show and reward events all go to
        // the forwarder's single listener.
        IronSource.setManualLoadRewardedVideo(mForwarder.getNetworkRewardListener());
        IronSource.init(mActivity, appKey, mForwarder.getNetworkInitListener(), IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta meta) {
        IronSource.loadRewardedVideo();
    }

    @Override
    protected void showPlacement(String placement, String uniqueKey, UnitInfo.NetworkMeta meta) {
        IronSource.showRewardedVideo(placement);
    }

    @Override
    public void showVideo(String uniqueKey, UnitInfo.NetworkMeta meta) {
        // The show listener and unit id are set before the availability check, so SDK show
        // callbacks reach this request.
        mForwarder.setShowAdapterListener(createShowListener(uniqueKey, meta));
        mForwarder.setUnitId(uniqueKey);

        // The trace id is passed as the dynamic user id before every show attempt.
        IronSource.setDynamicUserId(mAdiscopeTraceId);

        String placementId = meta.getServerParameters().get(PLACEMENT_ID);
        if (isLoaded(meta)) {
            showPlacement(placementId, uniqueKey, meta);
        } else {
            OpenLogger.logw("Ironsource.showVideo no isRewardedVideoAvailable");
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.NOT_LOADED_ITEM);
            mMediationRewardedVideoAdListener.onAdFailedToShow(uniqueKey, meta, AdiscopeError.MEDIATION_ERROR, bundle);
        }
    }

    @Override
    public boolean isSDKInitialized() {
        // Reflects the forwarder's flag, which is set only in onInitializationComplete.
        return mForwarder.getSDKInit();
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta meta) {
        String placementId = meta.getServerParameters().get(getPlacementIdKey());
        // A video is ready only when one is available and this placement is not capped.
        return IronSource.isRewardedVideoAvailable() && !IronSource.isRewardedVideoPlacementCapped(placementId);
    }

    @Override
    protected IronSourceMediationEventForwarder getMediationEventForwarder() {
        // The forwarder is created lazily once and then reused, so its init flag and listeners
        // persist.
        if (mForwarder == null) {
            mForwarder = new IronSourceMediationEventForwarder(mActivity);
        }
        return mForwarder;
    }

    @Override
    public void onPause() {
        IronSource.onPause(mActivity);
    }

    @Override
    public void onResume() {
        IronSource.onResume(mActivity);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getName() {
        return "ironsource";
    }

    @Override
    public String getPlacementIdKey() {
        return "placement_id";
    }

    @Override
    public String getVersionName() {
        return "7.2.1.3";
    }
}
