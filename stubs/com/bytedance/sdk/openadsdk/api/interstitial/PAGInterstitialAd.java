/*
 * Stand-in for the Pangle SDK, which Maven Central does not serve: only what the ad SDK's Pangle
 * adapter calls. A load answers loaded, or not filled for a placement id starting with "nofill";
 * a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener listener;

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.startsWith("nofill")) {
                listener.onError(20001, "no fill");
            } else {
                listener.onAdLoaded(new PAGInterstitialAd());
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onAdShowed();
            listener.onAdDismissed();
        });
    }
}
