package com.fendabex.adiscope.mediation.reward;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.reward.RewardItem;

/** What a rewarded video adapter reports to the mediation. */
public interface IMediationRewardedVideoAdListener {
    void onInitializationSucceeded(Bundle bundle);

    void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, NetworkResponseData data);

    void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, AdiscopeError error, NetworkResponseData data);

    void onInitNetworkInitialized(MediaInfo.NetworkMeta networkMeta);

    void onInitNetworkInitializedFail(AdiscopeError error, Bundle bundle, MediaInfo.NetworkMeta networkMeta);

    void onAdLoaded(NetworkResponseData data);

    void onAdLoaded(Bundle bundle);

    void onAdFailedToLoad(NetworkResponseData data, AdiscopeError error, Bundle bundle);

    void onAdOpened(NetworkResponseData data);

    void onAdClosed(NetworkResponseData data);

    void onAdFailedToShow(NetworkResponseData data, AdiscopeError error, Bundle bundle);

    void onClicked(NetworkResponseData data);

    void onRewarded(NetworkResponseData data, RewardItem rewardItem);
}
