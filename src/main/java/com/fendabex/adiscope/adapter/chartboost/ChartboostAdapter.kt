/*
 * Connects Chartboost rewarded video to the mediation layer. Initialization reads the app ID and
 * signature from mInitServerParameters, rejects missing values, and only then starts the SDK,
 * reporting success or failure through a StartCallback wrapper. loadPlacement creates one Rewarded
 * per request and caches it. On a successful cache, the callback stores the instance and its
 * listener in mRewardVideoMap, keyed by placement ID, which isLoaded and showPlacement read later.
 * Later show, click, dismiss and reward events go to the listener captured when the ad was loaded.
 */
package com.fendabex.adiscope.adapter.chartboost

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.ads.Rewarded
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
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.core.model.MediaInfo
import com.fendabex.adiscope.core.model.NetworkResponseData
import com.fendabex.adiscope.core.model.request.RVLoadRequest
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter
import com.fendabex.adiscope.mediation.MediationEventForwardInterface
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener
import com.fendabex.adiscope.reward.RewardItem

class ChartboostAdapter : AbsMediationRewardedVideoAdAdapter<Rewarded>() {

    /**
     * Both sdkInitialize overloads call this only after isEmptySettingValue returns false, so the
     * two !! unwraps do not throw on that path.
     */
    private fun _sdkInitialize(listener: MediationEventForwardInterface.onInitListener) {
        Chartboost.startWithAppId(
                mActivity.applicationContext,
                mInitServerParameters.getString(APP_ID)!!,
                mInitServerParameters.getString(APP_SIGNATURE)!!,
                getNetworkInitListener(listener))
    }

    /**
     * Returns true when either value is null. Each call also sets the SDK logging level, before
     * any start attempt.
     */
    private fun isEmptySettingValue(): Boolean {
        val appID = mInitServerParameters.getString(APP_ID)
        val appSignature = mInitServerParameters.getString(APP_SIGNATURE)

        Chartboost.setLoggingLevel(LoggingLevel.ALL)

        return null == appID || null == appSignature
    }

    override fun getBidderVersion(context: Context): String {
        return ""
    }

    override fun getName(): String {
        return "chartboost"
    }

    /**
     * Any non-null error becomes false; the error details are not forwarded to the listener.
     */
    fun getNetworkInitListener(listener: MediationEventForwardInterface.onInitListener): StartCallback {
        return StartCallback { error ->
            if (error == null) {
                listener.onResultInit(true)
            } else listener.onResultInit(false)
        }
    }

    /**
     * The Rewarded instance is passed as a lambda because it does not exist yet when loadPlacement
     * builds this callback; the lambda is only read inside onAdLoaded.
     */
    fun getNetworkLoadListener(
        request: RVLoadRequest,
        listener: IMediationRewardedVideoAdListener,
        rewarded: () -> Rewarded,
    ): RewardedCallback {
        return object : RewardedCallback {
            override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
                if (error == null) {
                    // Stores the instance whose cache finished.
                    mRewardVideoMap[request.placementId] = Pair(rewarded(), listener)
                    listener.onAdLoaded(
                            NetworkResponseData(request.networkName, request.placementId)
                    )
                } else {
                    // Dropping the entry on a failed cache makes isLoaded and showPlacement treat
                    // the placement as absent, even if an earlier load had stored one.
                    mRewardVideoMap.remove(request.placementId)
                    val bundle = Bundle()
                    // Only NO_AD_FOUND is reported as no fill; every other cache error code
                    // becomes a common failure.
                    if (error.code == CacheError.Code.NO_AD_FOUND) {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL)
                    } else {
                        bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL)
                    }

                    // The bundle carries both the enum name and its numeric code, so the mediation
                    // side can log either.
                    bundle.putString("network_desc", error.code.name)
                    bundle.putInt("network_error_code", error.code.errorCode)

                    listener.onAdFailedToLoad(
                            NetworkResponseData(request.networkName, request.placementId),
                            AdiscopeError.MEDIATION_ERROR,
                            bundle
                    )
                }
            }

            override fun onAdRequestedToShow(event: ShowEvent) {
            }

            override fun onAdClicked(event: ClickEvent, error: ClickError?) {
                // Clicks that arrive with an error are dropped without any callback.
                if (error == null) {
                    listener.onClicked(NetworkResponseData(request.networkName, request.placementId))
                }
            }

            override fun onAdDismiss(event: DismissEvent) {
                listener.onAdClosed(NetworkResponseData(request.networkName, request.placementId))
            }

            override fun onAdShown(event: ShowEvent, error: ShowError?) {
                if (error == null) {
                    listener.onAdOpened(NetworkResponseData(request.networkName, request.placementId))
                } else {
                    val bundle = Bundle()
                    bundle.putString("network_desc", error.code.name)
                    bundle.putInt("network_error_code", error.code.errorCode)

                    listener.onAdFailedToShow(
                            NetworkResponseData(request.networkName, request.placementId),
                            AdiscopeError.MEDIATION_ERROR,
                            bundle
                    )
                }
            }

            override fun onImpressionRecorded(event: ImpressionEvent) {
            }

            /**
             * The amount comes from the event's reward converted to Long, and the reward type is
             * always an empty string.
             */
            override fun onRewardEarned(event: RewardEvent) {
                listener.onRewarded(NetworkResponseData(request.networkName, request.placementId),
                        object : RewardItem {
                            override fun getAmount(): Long = event.reward.toLong()

                            override fun getType(): String = ""
                        }
                )
            }

        }
    }

    override fun getRequiredPermissions(): Array<String> {
        return mDangerousPermissions
    }

    override fun getSdkVersion(): String {
        return Chartboost.getSDKVersion()
    }

    /**
     * Returns true only when the location is non-empty, an entry exists for it, and that entry's
     * Rewarded reports isCached.
     */
    override fun isLoaded(location: String?): Boolean {
        if (location.isNullOrEmpty()) {
            Log.d("devlog", "location id is empty")
            return false
        } else if ((mRewardVideoMap[location] == null) || (mRewardVideoMap[location]?.first == null)) {
            Log.d("devlog", "chartboost Rewarded is null")
            return false
        }

        return (mRewardVideoMap[location] != null) && (mRewardVideoMap[location]?.first?.isCached() == true)
    }

    override fun isSDKInitialized(): Boolean {
        return Chartboost.isSdkStarted()
    }

    override fun loadPlacement(
            request: RVLoadRequest,
            listener: IMediationRewardedVideoAdListener,
    ) {
        // lateinit lets the callback lambda refer to rewarded before it is assigned; the lambda is
        // not run inside getNetworkLoadListener, only later in onAdLoaded.
        lateinit var rewarded: Rewarded
        rewarded = Rewarded(request.placementId, getNetworkLoadListener(request, listener) { rewarded })
        // Caching starts the load; the outcome arrives only through the callback's onAdLoaded,
        // which fills or clears mRewardVideoMap.
        rewarded.cache()
    }

    override fun sdkInitialize(
        request: RVLoadRequest,
        listener: MediationEventForwardInterface.onInitListener,
    ) {
        // On missing settings the init listener is not called; the failure goes to
        // mMediationRewardedVideoAdListener instead.
        if (isEmptySettingValue()) {
            mMediationRewardedVideoAdListener.onInitializationFailed(
                    this,
                    AdiscopeError.SERVER_SETTING_ERROR,
                    NetworkResponseData(request.networkName, request.placementId)
            )
        } else {
            _sdkInitialize(listener)
        }
    }

    override fun showPlacement(unitId: String, request: RVLoadRequest) {
        // If no instance is stored for the placement, nothing happens and no show-failure callback
        // is sent.
        if ((mRewardVideoMap[request.placementId]?.first != null)) {
            mRewardVideoMap[request.placementId]?.first?.show()
        }
    }

    /**
     * Performs the same checks as the request-based overload, but reports failure with the network
     * meta rather than request data.
     */
    override fun sdkInitialize(mediaNetworkMeta: MediaInfo.NetworkMeta, listener: MediationEventForwardInterface.onInitListener) {
        if (isEmptySettingValue()) {
            mMediationRewardedVideoAdListener.onInitNetworkInitializedFail(
                    AdiscopeError.SERVER_SETTING_ERROR,
                    null,
                    mediaNetworkMeta
            )
        } else {
            _sdkInitialize(listener)
        }
    }

    override fun getBiddingResponseInfo(placementId: String): Bundle? {
        // not support
        return null
    }

    override fun onDestroy() {
        // do nothing
    }

    override fun onPause() {
        // do nothing
    }

    override fun onResume() {
        // do nothing
    }

    companion object {
        /**
         * Keys looked up in mInitServerParameters before starting the SDK.
         */
        private const val APP_ID = "app_id"
        private const val APP_SIGNATURE = "app_signature"
        private const val PLACEMENT_ID = "location"
    }

    /**
     * Empty, so getRequiredPermissions asks for no runtime permissions.
     */
    private val mDangerousPermissions: Array<String> = emptyArray()
}
