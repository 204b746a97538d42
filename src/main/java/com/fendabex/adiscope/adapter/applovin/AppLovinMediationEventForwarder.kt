/*
 * Turns AppLovin SDK callbacks for init, load, playback and reward into calls on the mediation
 * framework's adapter listeners. Each getter creates its listener on first use and caches it in
 * the base class field, so later loads and shows reuse the same object. The reward and playback
 * listeners share reward state: userRewardVerified records the amount and currency and sets
 * isRewardVerified, and videoPlaybackEnded reports a reward only when that flag is set. Every load
 * result clears the flag, so a verification from an earlier ad does not carry over to the next
 * one.
 */
package com.fendabex.adiscope.adapter.applovin

import android.app.Activity
import android.os.Bundle

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder
import com.fendabex.adiscope.reward.RewardItem
import com.fendabex.adiscope.util.Utils

class AppLovinMediationEventForwarder(activity: Activity)
    : AbsMediationEventForwarder<AppLovinSdk.SdkInitializationListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener>(activity) {

    /**
     * Filled from the reward map in userRewardVerified and read back by the RewardItem that is
     * built when playback ends.
     */
    internal var mRewardedAmount: Long = 0
    internal var mRewardedUnit: String? = null
    /**
     * Set only by userRewardVerified, and cleared by a rejection or by any load success or
     * failure.
     */
    private var isRewardVerified: Boolean = false

    override fun getNetworkInitListener(): AppLovinSdk.SdkInitializationListener {
        if (networkInitListener == null) {
            networkInitListener = AppLovinSdk.SdkInitializationListener { config: AppLovinSdkConfiguration? ->

                initAdapterListener?.onResultInit(AppLovinSdk.getInstance(mActivity).isEnabled)
            }
        }

        return networkInitListener
    }

    override fun getNetworkLoadListener(): AppLovinAdLoadListener {
        if (networkLoadListener == null) {
            networkLoadListener = object : AppLovinAdLoadListener {
                override fun adReceived(appLovinAd: AppLovinAd) {
                    isRewardVerified = false
                    loadAdapterListener?.onSuccessLoad()
                }

                override fun failedToReceiveAd(errorCode: Int) {
                    isRewardVerified = false

                    loadAdapterListener?.let { listener ->
                        val bundle = Bundle()
                        // The raw SDK code is kept under "network_error_code" next to the mapped
                        // result code.
                        bundle.putInt("network_error_code", errorCode)

                        // 204: no fill
                        if (errorCode == AppLovinErrorCodes.NO_FILL) {
                            // Only the no-fill code maps to RESULT_NO_FILL; every other error code
                            // becomes RESULT_COMMON_FAIL.
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL)
                        } else {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL)
                        }

                        listener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle)
                    }
                }
            }
        }

        return networkLoadListener
    }

    override fun getNetworkShowListener(): AppLovinAdVideoPlaybackListener {
        if (networkShowListener == null) {
            networkShowListener = object : AppLovinAdVideoPlaybackListener {
                override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
                    showAdapterListener?.onAdOpened()
                }

                override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, wasFullyViewed: Boolean) {
                    showAdapterListener?.let { listener ->
                        if (isRewardVerified && wasFullyViewed) {
                            listener.onRewarded(object : RewardItem {
                                override fun getType(): String {
                                    // The currency is stored as nullable, so this !! assertion
                                    // throws if the reward map had no currency entry.
                                    return mRewardedUnit!!
                                }

                                override fun getAmount(): Long {
                                    return mRewardedAmount
                                }
                            })
                        }

                        // Close is reported whether or not a reward was sent, and always after
                        // onRewarded when both occur.
                        listener.onAdClosed()
                    }
                }
            }
        }

        return networkShowListener
    }

    override fun getNetworkRewardListener(): AppLovinAdRewardListener {
        if (networkRewardListener == null) {
            networkRewardListener = object : AppLovinAdRewardListener {
                override fun userRewardVerified(appLovinAd: AppLovinAd, map: Map<String, String>) {
                    isRewardVerified = true
                    // The amount string is converted through Utils.convertStringToInt and widened
                    // to Long, so "10" is stored as 10L.
                    mRewardedAmount = Utils.convertStringToInt(map[AppLovinAdapter.APPLOVIN_AMOUNT]).toLong()
                    mRewardedUnit = map[AppLovinAdapter.APPLOVIN_CURRENCY]
                }

                override fun userRewardRejected(appLovinAd: AppLovinAd, map: Map<String, String>) {
                    // Clearing the flag means the playback end reports only the close.
                    isRewardVerified = false
                }

                // Validation failure and over-quota leave the flag as it was, so a verification
                // already recorded for this ad still counts.
                override fun validationRequestFailed(appLovinAd: AppLovinAd, i: Int) {

                }

                override fun userOverQuota(appLovinAd: AppLovinAd, map: Map<String, String>) {

                }
            }
        }

        return networkRewardListener
    }
}
