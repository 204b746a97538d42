package com.fendabex.adiscope.rewardedinterstitial;

import com.fendabex.adiscope.model.IUnitStatus;

public interface RewardedInterstitialAd {
    void preloadAll();

    void preloadUnit(String[] unitIds);

    void show(String unitId);

    void setRewardedInterstitialAdListener(RewardedInterstitialAdShowListener listener);

    void getUnitStatus(String unitId, IUnitStatus listener);
}
