package com.fendabex.adiscope.mediation.rewardedinterstitial;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.RewardedInterstitialUnitInfo;
import com.fendabex.adiscope.mediation.IMediationAdapter;

/** A network adapter's rewarded interstitial ads. */
public interface IMediationRewardedInterstitialAdAdapter extends IMediationAdapter {
    boolean isInitializedAdapter();

    void initializeAdapter(Activity activity, IMediationRewardedInterstitialAdListener listener, Bundle extras);

    boolean isInitializedRewardedInterstitial();

    void initializeRewardedInterstitial(RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    String getRewardedInterstitialPlacementId();

    boolean isLoadedRewardedInterstitial(RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void loadRewardedInterstitial(RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void showRewardedInterstitial(String unitId, Activity activity, RewardedInterstitialUnitInfo.NetworkMeta networkMeta);
}
