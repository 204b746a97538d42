package com.fendabex.adiscope.mediation.interstitial;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;

/** What an interstitial adapter reports to the mediation. */
public interface MediationInterstitialAdListener {
    void onInitializationSucceeded(MediationInterstitialAdAdapter adapter, InterstitialInfo.InstanceMeta instanceMeta);

    void onInitializationSucceeded(Bundle bundle);

    void onInitializationFailed(MediationInterstitialAdAdapter adapter, AdiscopeError error, InterstitialInfo.InstanceMeta instanceMeta);

    void onAdLoaded(InterstitialInfo.InstanceMeta instanceMeta);

    void onAdLoaded(Bundle bundle);

    void onAdFailedToLoad(InterstitialInfo.InstanceMeta instanceMeta, AdiscopeError error, Bundle bundle);

    void onAdOpened(InterstitialInfo.InstanceMeta instanceMeta);

    void onAdClosed(InterstitialInfo.InstanceMeta instanceMeta);

    void onAdClick(InterstitialInfo.InstanceMeta instanceMeta);

    void onAdFailedToShow(InterstitialInfo.InstanceMeta instanceMeta, AdiscopeError error, Bundle bundle);
}
