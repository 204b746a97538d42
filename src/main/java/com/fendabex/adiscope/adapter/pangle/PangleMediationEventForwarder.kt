/*
 * Bridges Pangle SDK callbacks for SDK init, rewarded-ad load and rewarded-ad display into the
 * mediation layer's adapter listeners. Each getter builds its Pangle listener only once, stores it
 * in the inherited field and returns that same instance afterwards. The adapter listeners are read
 * when a callback fires, not when the Pangle listener is built. Callbacks that arrive while the
 * matching adapter listener is null are dropped.
 */
package com.fendabex.adiscope.adapter.pangle

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder
import com.fendabex.adiscope.reward.RewardItem

class PangleMediationEventForwarder(activity: Activity): AbsMediationEventForwarder<PAGSdk.PAGInitCallback, PAGRewardedAdLoadListener, PAGRewardedAdInteractionListener, Void>(activity) {

    /**
     * Receives the loaded ad object. If it was never set, a successful load still reports success
     * but the ad is handed to no one.
     */
    private var loadListener: PangleAdapter.PangleLoadListener? = null

    override fun getNetworkInitListener(): PAGSdk.PAGInitCallback {
        if (networkInitListener == null) {
            networkInitListener = object : PAGSdk.PAGInitCallback {
                override fun success() {
                    initAdapterListener?.onResultInit(true)
                }

                override fun fail(code: Int, msg: String) {
                    // The Pangle code and message are discarded, so mediation only learns that
                    // init failed.
                    initAdapterListener?.onResultInit(false)
                }
            }
        }
        return networkInitListener
    }

    override fun getNetworkLoadListener(): PAGRewardedAdLoadListener {
        if (networkLoadListener == null) {
            networkLoadListener = object: PAGRewardedAdLoadListener {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    // The failure bundle's "result" depends on the code: PANGLE_NO_FILL_ERROR_CODE
                    // maps to RESULT_NO_FILL and any other code maps to RESULT_COMMON_FAIL. The
                    // raw code and message are also attached for diagnostics.
                    loadAdapterListener?.let { listener ->
                        val data = Bundle()

                        // 20001 is Pangle's no-fill error code
                        when (errorCode) {
                            PangleAdapter.PANGLE_NO_FILL_ERROR_CODE -> {
                                data.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL)
                            }
                            else -> {
                                data.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL)
                            }
                        }
                        data.putString("network_desc", errorMsg)
                        data.putInt("network_error_code", errorCode)
                        listener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, data)
                    }
                }

                override fun onAdLoaded(ad: PAGRewardedAd?) {
                    loadAdapterListener?.let { listener ->
                        if (ad != null) {
                            // The ad goes to the load listener before onSuccessLoad, so it has
                            // already been handed off when the mediation layer reacts to the
                            // success.
                            this@PangleMediationEventForwarder.loadListener?.onLoadSuccess(ad)
                            listener.onSuccessLoad()
                        } else {
                            val data = Bundle()
                            data.putString("network_desc", "PAG_REWARD_EMPTY")
                            listener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, data)
                        }
                    }
                }
            }
        }
        return networkLoadListener
    }

    override fun getNetworkShowListener(): PAGRewardedAdInteractionListener {
        if (networkShowListener == null) {
            networkShowListener = object: PAGRewardedAdInteractionListener {
                override fun onAdShowed() {
                    showAdapterListener?.onAdOpened()
                }

                override fun onAdClicked() {
                    showAdapterListener?.onAdClick()
                }

                override fun onAdDismissed() {
                    showAdapterListener?.onAdClosed()
                }

                override fun onUserEarnedReward(item: PAGRewardItem?) {
                    // A null item still produces a reward, with type "" and amount 0. Otherwise
                    // rewardAmount is widened to Long.
                    showAdapterListener?.onRewarded(object : RewardItem {
                        override fun getType(): String {
                            return item?.rewardName ?: ""
                        }

                        override fun getAmount(): Long {
                            return item?.rewardAmount?.toLong() ?: 0L
                        }
                    })
                }

                override fun onUserEarnedRewardFail(errorCode: Int, errorMsg: String?) {
                    // Reward failures are not forwarded
                }

            }
        }
        return networkShowListener
    }

    override fun setUnitId(unitId: String?) {
        super.setUnitId(unitId)
    }

    /**
     * Must be called before a load completes for that load's ad to be delivered.
     */
    fun setLoadListener(listener: PangleAdapter.PangleLoadListener) {
        this.loadListener = listener
    }
}
