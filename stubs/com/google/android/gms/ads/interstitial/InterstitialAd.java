/*
 * Stand-in for the Google Mobile Ads API (AdMob / Ad Manager) that the ad SDK's AdMob adapters
 * call, which Maven Central does not serve: only the called members. Initializing answers ready;
 * a load answers loaded, or not filled (ERROR_CODE_NO_FILL) for an ad unit id starting with
 * "nofill"; a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        MobileAds.answer(adUnitId, new InterstitialAd(adUnitId), loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.play(callback, null);
    }
}
