/*
 * Stand-in for the Chartboost SDK, which Maven Central does not serve: only what the ad SDK's
 * Chartboost adapter calls. Caching a rewarded ad answers loaded, or no ad found for a location
 * starting with "nofill"; a show calls back shown, rewarded and dismissed.
 */
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public interface RewardedCallback {
    void onAdLoaded(CacheEvent event, CacheError error);

    void onAdRequestedToShow(ShowEvent event);

    void onAdShown(ShowEvent event, ShowError error);

    void onAdClicked(ClickEvent event, ClickError error);

    void onAdDismiss(DismissEvent event);

    void onImpressionRecorded(ImpressionEvent event);

    void onRewardEarned(RewardEvent event);
}
