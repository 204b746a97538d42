package com.fendabex.adiscope.mediation.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.mediation.IMediationAdapter;

/** A network adapter's interstitial ads. */
public interface MediationInterstitialAdAdapter extends IMediationAdapter {
    void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle extras);

    boolean isInitializedInterstitial();

    void loadInterstitial(InterstitialInfo.InstanceMeta instanceMeta);

    void loadInterstitialCancel(InterstitialInfo.InstanceMeta instanceMeta);

    boolean isLoadedInterstitial(InterstitialInfo.InstanceMeta instanceMeta);

    void showInterstitial(String unitId, InterstitialInfo.InstanceMeta instanceMeta);

    String getInterstitialPlacementId();
}
