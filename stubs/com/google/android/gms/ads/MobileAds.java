/*
 * Stand-in for the Google Mobile Ads API (AdMob / Ad Manager) that the ad SDK's AdMob adapters
 * call, which Maven Central does not serve: only the called members. Initializing answers ready;
 * a load answers loaded, or not filled (ERROR_CODE_NO_FILL) for an ad unit id starting with
 * "nofill"; a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private static final String KEY = "com.google.android.gms.ads.MobileAds";
    private static AdapterStatus.State state = AdapterStatus.State.NOT_READY;

    private MobileAds() {
    }

    private static InitializationStatus status() {
        AdapterStatus.State now = state;
        return () -> Collections.singletonMap(KEY, () -> now);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        state = AdapterStatus.State.READY;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status()));
    }

    public static InitializationStatus getInitializationStatus() {
        return status();
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(24, 8, 0);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(null));
    }

    /** Posts a load answer: the ad, or no fill for an ad unit id starting with "nofill". */
    public static <T> void answer(String adUnitId, T ad, java.util.function.Consumer<T> loaded, java.util.function.Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.startsWith("nofill")) {
                failed.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                loaded.accept(ad);
            }
        });
    }

    /** Posts a show: shown, rewarded when a listener takes the reward, dismissed. */
    public static void play(FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new com.google.android.gms.ads.rewarded.RewardItem() {
                    public String getType() {
                        return "reward";
                    }

                    public int getAmount() {
                        return 1;
                    }
                });
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
