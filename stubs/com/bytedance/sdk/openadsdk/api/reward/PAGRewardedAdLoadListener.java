/*
 * Stand-in for the Pangle SDK, which Maven Central does not serve: only what the ad SDK's Pangle
 * adapter calls. A load answers loaded, or not filled for a placement id starting with "nofill";
 * a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGRewardedAd ad);
}
