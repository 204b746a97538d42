package com.fendabex.adiscope.adapter.fan;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.Map;

/**
 * Loaded ads are kept in mRewardVideoMap by placement id, and isLoaded and onDestroy depend on
 * that map.
 */
public class FanAdapter extends AbsMediationRewardedVideoAdAdapter<FanMediationEventForwarder, RewardedVideoAd> {
    private static final String NETWORK_TYPE = "networkType";
    private static final String BID_PAYLOAD = "bid_payload";
    private static final String PLACEMENT_ID = "placement_id";

    private final String[] dangerousPermissions = {
    };

    @Override
    protected FanMediationEventForwarder getMediationEventForwarder() {
        return new FanMediationEventForwarder(mActivity);
    }

    /**
     * Static, so a bidder token can be fetched without an adapter instance.
     */
    public static String getBidderToken(Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void sdkInitialize(UnitInfo.NetworkMeta meta) {
        AudienceNetworkAds
                .buildInitSettings(mActivity)
                .withInitListener(mForwarder.getNetworkInitListener())
                .initialize();
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta meta) {
        String placementId = meta.getServerParameters().get(getPlacementIdKey());
        // Only the string "true" (any case) selects bidding. A missing or other value gives a
        // plain waterfall load.
        boolean isBidding = Boolean.parseBoolean(meta.getServerParameters().get(NETWORK_TYPE));
        String bidplayload = meta.getServerParameters().get(BID_PAYLOAD);

        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(
                mActivity,
                placementId
        );
        final RewardedVideoAd.RewardedVideoLoadAdConfig config;

        // Bidding loads attach the server-supplied bid payload, and both paths use the same cached
        // load listener.
        if (isBidding) {
            config = rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(mForwarder.getNetworkLoadListener())
                    .withBid(bidplayload)
                    .build();
        } else {
            config = rewardedVideoAd.buildLoadAdConfig().withAdListener(mForwarder.getNetworkLoadListener()).build();
        }

        // The ad is stored before loadAd starts, and it replaces any earlier entry for the same
        // placement id, which is destroyed.
        RewardedVideoAd previousAd = mRewardVideoMap.put(placementId, rewardedVideoAd);
        if (previousAd != null) {
            previousAd.destroy();
        }
        rewardedVideoAd.loadAd(config);
    }

    @Override
    protected void showPlacement(RewardedVideoAd placement, String placementId, UnitInfo.NetworkMeta meta) {
        placement.show();
    }

    @Override
    public boolean isSDKInitialized() {
        return AudienceNetworkAds.isInitialized(mActivity);
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta meta) {
        String placementId = meta.getServerParameters().get(PLACEMENT_ID);
        RewardedVideoAd rewardedVideoAd = mRewardVideoMap.get(placementId);
        // An ad is ready only when it is stored, loaded and not invalidated.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        OpenLogger.logw("FanAdapter.onDestory");
        destroyLoadEventWaiter();
        // Destroys every stored ad and then empties the map, so isLoaded returns false until a new
        // load.
        for (Map.Entry<String, RewardedVideoAd> iterator : mRewardVideoMap.entrySet()) {
            if (iterator.getValue() != null) {
                iterator.getValue().destroy();
            }
        }
        mRewardVideoMap.clear();
    }

    @Override
    public String getName() {
        return "fan";
    }

    @Override
    public String getPlacementIdKey() {
        return "placement_id";
    }

    @Override
    public String getVersionName() {
        return "6.13.7.0";
    }
}
