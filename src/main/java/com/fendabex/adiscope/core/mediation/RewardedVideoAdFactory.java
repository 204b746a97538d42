package com.fendabex.adiscope.core.mediation;

import android.app.Activity;

import com.fendabex.adiscope.reward.RewardedVideoAd;

/**
 * Makes the rewarded video object CoreController hands out: a RewardedVideoManager.
 */
public class RewardedVideoAdFactory {
    private static final RewardedVideoAdFactory instance = new RewardedVideoAdFactory();

    public static RewardedVideoAdFactory getInstance() {
        return instance;
    }

    public RewardedVideoAd create(Activity activity) {
        return new RewardedVideoManager(activity);
    }
}
