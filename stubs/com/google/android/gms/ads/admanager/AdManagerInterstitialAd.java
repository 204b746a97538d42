/*
 * Stand-in for the Google Mobile Ads API (AdMob / Ad Manager) that the ad SDK's AdMob adapters
 * call, which Maven Central does not serve: only the called members. Initializing answers ready;
 * a load answers loaded, or not filled (ERROR_CODE_NO_FILL) for an ad unit id starting with
 * "nofill"; a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback loadCallback) {
        MobileAds.answer(adUnitId, new AdManagerInterstitialAd(adUnitId), loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad);
    }
}
