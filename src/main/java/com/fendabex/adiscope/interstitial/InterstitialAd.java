package com.fendabex.adiscope.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    boolean isLoaded(String unitId);

    void load(String unitId);

    boolean show();

    boolean show(Activity activity);

    void setInterstitialAdListener(InterstitialAdListener listener);
}
