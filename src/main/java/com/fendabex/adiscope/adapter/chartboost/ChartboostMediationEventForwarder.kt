/*
 * Turns Chartboost SDK callbacks into the adapter listener calls that the mediation layer expects.
 * The start callback and a single rewarded callback are each built on first request, cached in the
 * base class's fields, and returned again on later requests. The rewarded callback carries both
 * the load result (onAdLoaded) and the show lifecycle. Each Chartboost error becomes
 * MEDIATION_ERROR plus a Bundle holding the error's name and its numeric code. Each forwarding
 * step is skipped while the matching adapter listener is null, so such events are dropped.
 */
package com.fendabex.adiscope.adapter.chartboost

import android.app.Activity
import android.os.Bundle

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.chartboost.sdk.events.StartError
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder
import com.fendabex.adiscope.reward.RewardItem

class ChartboostMediationEventForwarder(activity: Activity?) :
    AbsMediationEventForwarder<StartCallback, Void, Void, RewardedCallback>(activity) {
    override fun getNetworkInitListener(): StartCallback {
        if (networkInitListener == null) {
            // Chartboost passes a StartError only on failure, so a null argument reports a
            // successful init (true) and any error reports false.
            networkInitListener = StartCallback {
                if (initAdapterListener != null) {
                    initAdapterListener.onResultInit(it == null)
                }
            }
        }
        return networkInitListener as StartCallback
    }

    override fun getNetworkRewardListener(): RewardedCallback {
        if (networkRewardListener == null) {
            // The load and show type slots are both Void, so this one callback object serves
            // loading as well as showing.
            networkRewardListener = object : RewardedCallback {
                override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
                    if (loadAdapterListener != null) {
                        if (error == null) {
                            loadAdapterListener.onSuccessLoad()
                        } else {
                            val params = Bundle()
                            // Example: a failed cache gives network_desc as the error code's enum
                            // name and network_error_code as its integer errorCode, both taken
                            // from the same error.code.
                            params.putString("network_desc", error.code.name)
                            params.putInt("network_error_code", error.code.errorCode)
                            loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, params)
                        }
                    }
                }

                // Show requests and impressions are not forwarded; opening is reported only when
                // onAdShown arrives without an error.
                override fun onAdRequestedToShow(event: ShowEvent) {}
                override fun onAdShown(event: ShowEvent, error: ShowError?) {
                    if (showAdapterListener != null) {
                        if (error == null) {
                            showAdapterListener.onAdOpened()
                        } else {
                            val params = Bundle()
                            params.putString("network_desc", error.code.name)
                            params.putInt("network_error_code", error.code.errorCode)
                            showAdapterListener.onAdShowFailed(
                                AdiscopeError.MEDIATION_ERROR,
                                params
                            )
                        }
                    }
                }

                override fun onAdDismiss(event: DismissEvent) {
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdClosed()
                    }
                }

                override fun onAdClicked(event: ClickEvent, error: ClickError?) {
                    if (showAdapterListener != null) {
                        // A click that comes with a ClickError is dropped without notifying the
                        // listener.
                        if (error == null) {
                            showAdapterListener.onAdClick()
                        }
                    }
                }

                override fun onImpressionRecorded(event: ImpressionEvent) {}

                override fun onRewardEarned(event: RewardEvent) {
                    if (showAdapterListener != null) {
                        showAdapterListener.onRewarded(object : RewardItem {
                            // Chartboost's reward event has no type, so an empty string is
                            // returned; the amount is the event's reward widened to Long.
                            override fun getType(): String {
                                return ""
                            }

                            override fun getAmount(): Long {
                                return event.reward.toLong()
                            }
                        })
                    }
                }
            }
        }
        return networkRewardListener
    }
}
