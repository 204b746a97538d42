package com.fendabex.adiscope.mediation.rewardedinterstitial;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.RewardedInterstitialUnitInfo;
import com.fendabex.adiscope.reward.RewardItem;

/** What a rewarded interstitial adapter reports to the mediation. */
public interface IMediationRewardedInterstitialAdListener {
    void onInitializationSucceeded(IMediationRewardedInterstitialAdAdapter adapter, RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void onInitializationFailed(IMediationRewardedInterstitialAdAdapter adapter, AdiscopeError error, RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void onLoaded(RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void onFailedToLoad(RewardedInterstitialUnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle bundle);

    void onAdOpened(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void onAdClosed(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void onAdClicked(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta);

    void onAdFailedToShow(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle bundle);

    void onRewarded(String unitId, RewardedInterstitialUnitInfo.NetworkMeta networkMeta, RewardItem rewardItem);
}
