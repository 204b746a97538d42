/*
 * Stand-in for the Chartboost SDK, which Maven Central does not serve: only what the ad SDK's
 * Chartboost adapter calls. Caching a rewarded ad answers loaded, or no ad found for a location
 * starting with "nofill"; a show calls back shown, rewarded and dismissed.
 */
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public class Rewarded {
    private final String location;
    private final RewardedCallback callback;
    private boolean cached;

    public Rewarded(String location, RewardedCallback callback) {
        this.location = location;
        this.callback = callback;
    }

    public void cache() {
        new Handler(Looper.getMainLooper()).post(() -> {
            cached = location != null && !location.startsWith("nofill");
            callback.onAdLoaded(new CacheEvent(), cached ? null : new CacheError(CacheError.Code.NO_AD_FOUND));
        });
    }

    public boolean isCached() {
        return cached;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cached) {
                callback.onAdShown(new ShowEvent(), new ShowError(ShowError.Code.NO_CACHED_AD));
                return;
            }
            cached = false;
            callback.onAdRequestedToShow(new ShowEvent());
            callback.onAdShown(new ShowEvent(), null);
            callback.onRewardEarned(new RewardEvent(1));
            callback.onAdDismiss(new DismissEvent());
        });
    }
}
