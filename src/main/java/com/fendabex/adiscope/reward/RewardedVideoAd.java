package com.fendabex.adiscope.reward;

import android.app.Activity;

/** Rewarded video ads of a unit: load, then show. */
public interface RewardedVideoAd {
    boolean isLoaded(String unitId);

    void load(String unitId);

    boolean show();

    boolean show(Activity activity);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
