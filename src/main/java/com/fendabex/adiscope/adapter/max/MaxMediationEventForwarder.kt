/*
 * Connects AppLovin MAX init and rewarded-ad callbacks to the mediation base class's adapter
 * listeners. The init listener is created once and cached, and it reports whether the SDK instance
 * for the stored activity is enabled. The load listener is built anew on every call and handles
 * both loading and showing. A successful load passes bid details as a map, and a failed load packs
 * MAX and mediated-network error data into a Bundle. Video start, video completion, click and
 * reward are forwarded as show events.
 */
package com.fendabex.adiscope.adapter.max

import android.app.Activity
import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdk.SdkInitializationListener
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder
import com.fendabex.adiscope.reward.RewardItem

class MaxMediationEventForwarder(activity: Activity) : AbsMediationEventForwarder<SdkInitializationListener?, MaxRewardedAdListener?, Void?, MaxAdReviewListener?>(
    activity
) {
    private var mRewardedUnit: String? = null

    private var mRewardedAmount: Long = 0

    private var isRewardVerified = false

    override fun getNetworkInitListener(): SdkInitializationListener? {
        if (null == networkInitListener) {
            networkInitListener = SdkInitializationListener {
                if (initAdapterListener != null) {
                    // The SDK instance is looked up through the activity that the base class
                    // keeps; the configuration delivered to this listener is not read.
                    initAdapterListener.onResultInit(AppLovinSdk.getInstance(mActivity).isEnabled)
                }
            }
        }
        return networkInitListener
    }

    override fun getNetworkLoadListener(): MaxRewardedAdListener? {
        // Nothing is cached here, so each call returns a distinct listener, unlike
        // getNetworkInitListener.
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd?) {
                if (maxAd != null) {
                    val map = HashMap<String, Any>()
                    // Nullable string fields fall back to "" so every key is present; revenue is
                    // stored as the raw Double.
                    map["bid_network_ad_unit_id"] = maxAd.adUnitId?: ""
                    map["bid_network_creative_id"] = maxAd.creativeId?:""
                    map["bid_network_name"] = maxAd.networkName?:""
                    map["bid_network_revenue"] = maxAd.revenue
                    map["bid_network_placement_id"] = maxAd.networkPlacement ?: ""
                    map["bid_network_revenue_precision"] = maxAd.revenuePrecision ?: ""

                    // The network placement is passed as the first argument and is also stored
                    // under bid_network_placement_id.
                    loadAdapterListener.onSuccessBidLoad(maxAd.networkPlacement, map)
                }
            }

            override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
                if (loadAdapterListener != null) {
                    val params = Bundle()
                    // When MaxError is null the Bundle stays empty, but the failure is still
                    // reported.
                    if (maxError != null) {
                        params.putString("network_desc", maxError.message)
                        params.putInt("network_error_code", maxError.code)
                        params.putString("bid_network_error_message", maxError.mediatedNetworkErrorMessage)
                        params.putInt("bid_network_error_code", maxError.mediatedNetworkErrorCode)
                        // 204 is MAX's no-fill code
                        params.putInt("result", if (maxError.code == MaxErrorCode.NO_FILL) AdiscopeNetworkResult.RESULT_NO_FILL else AdiscopeNetworkResult.RESULT_COMMON_FAIL)
                    }

                    // Example: a NO_FILL error puts RESULT_NO_FILL under result; any other MAX
                    // code puts RESULT_COMMON_FAIL there.
                    loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, params)
                }
            }

            override fun onAdDisplayed(maxAd: MaxAd?) {}
            override fun onAdDisplayFailed(maxAd: MaxAd?, maxError: MaxError?) {
                if (showAdapterListener != null) {
                    val params = Bundle()
                    // Only the message is forwarded for display failures, and it is null when
                    // maxError is null.
                    params.putString("network_desc", maxError?.message)
                    showAdapterListener?.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, params)
                }
            }

            override fun onAdClicked(maxAd: MaxAd?) {
                showAdapterListener?.onAdClick()
            }

            /**
             * Hidden is not forwarded; the close is sent from onRewardedVideoCompleted, so it
             * fires when the video finishes.
             */
            override fun onAdHidden(maxAd: MaxAd?) {}
            override fun onRewardedVideoStarted(maxAd: MaxAd?) {
                showAdapterListener?.onAdOpened()
            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd?) {
                showAdapterListener?.onAdClosed()
            }

            override fun onUserRewarded(maxAd: MaxAd?, maxReward: MaxReward?) {
                showAdapterListener?.onRewarded(object : RewardItem {
                    override fun getType(): String {
                        // When reward data is missing, the type is empty and the amount is 0;
                        // MAX's Int amount is widened to Long.
                        return maxReward?.label ?: ""
                    }

                    override fun getAmount(): Long {
                        return maxReward?.amount?.toLong() ?: 0
                    }
                })
            }
        }
    }
}
