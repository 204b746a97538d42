package com.fendabex.adiscope.rewardedinterstitial;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.reward.RewardItem;

public interface RewardedInterstitialAdShowListener {
    void onRewardedInterstitialAdOpened(String unitId);

    void onRewardedInterstitialAdClosed(String unitId);

    void onRewardedInterstitialAdSkipped(String unitId);

    void onRewardedInterstitialAdRewarded(String unitId, RewardItem rewardItem);

    void onRewardedInterstitialAdFailedToShow(String unitId, AdiscopeError error);
}
