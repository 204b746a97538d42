/*
 * Connects the Pangle (PAGSdk) ad SDK to the mediation framework for rewarded video and
 * interstitial ads. For rewarded ads, sdkInitialize reads app_id from mInitServerParameters and
 * initializes PAGSdk. loadPlacement then requests an ad tagged with mAdiscopeTraceId, and its load
 * listener stores the ad with its listener in mRewardVideoMap. showPlacement later takes that
 * pair, attaches listeners that forward show, click, close and reward events, and shows the ad on
 * mActivity. For interstitials, initializeInterstitial must run first; loadInterstitial then
 * initializes the SDK lazily from appId, caches the loaded ad in mInterstitialMap, and
 * showInterstitial removes and shows it.
 */
package com.fendabex.adiscope.adapter.pangle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.fendabex.adiscope.AdiscopeDescription
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.core.model.InterstitialInfo
import com.fendabex.adiscope.core.model.MediaInfo
import com.fendabex.adiscope.core.model.NetworkResponseData
import com.fendabex.adiscope.core.model.request.RVLoadRequest
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter
import com.fendabex.adiscope.mediation.MediationEventForwardInterface
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener
import com.fendabex.adiscope.reward.RewardItem

/**
 * mRewardVideoMap, mActivity, mInitServerParameters, mMediationRewardedVideoAdListener and
 * mAdiscopeTraceId are not declared here, so they come from the base adapter and are shared by
 * both ad formats.
 */
class PangleAdapter : AbsMediationRewardedVideoAdAdapter<PAGRewardedAd>(), MediationInterstitialAdAdapter {


    /**
     * Holds loaded interstitials by placement id. loadInterstitial adds an entry and
     * showInterstitial removes it, so each loaded ad can be shown at most once.
     */
    private val mInterstitialMap = HashMap<String, PAGInterstitialAd?>()
    /**
     * Set only by initializeInterstitial and read only for appId during lazy SDK init. If it is
     * still null, appId becomes empty and initialization fails.
     */
    private var mServerParameters: Bundle? = null
    /**
     * Null until initializeInterstitial runs; the ?. calls drop events while it is null, and the
     * !! calls in _loadInterstitial need it set before a load finishes.
     */
    private var mInterstitialListener: MediationInterstitialAdListener? = null
    private var isInterstitialInitialize = false


    companion object {
        const val PAG_REWARD_EMPTY = "PAG_REWARD_EMPTY"
        /**
         * A load error with this exact code is reported as RESULT_NO_FILL; every other code is
         * reported as RESULT_COMMON_FAIL.
         */
        const val PANGLE_NO_FILL_ERROR_CODE = 20001
        private const val NETWORK_NAME = "pangle"

        /**
         * The two ad formats read the app id under different keys and from different bundles:
         * "app_id" from mInitServerParameters for rewarded ads, "appId" from mServerParameters for
         * interstitials.
         */
        private const val APP_ID_FOR_RV = "app_id"
        private const val PLACEMENT_ID = "placement_id"
        private const val APP_ID_FOR_INTERSTITIAL = "appId"

        private const val PARAMS_KEY_USER_ID = "user_id"
        private const val PARAMS_KEY_MEDIA_EXTRA = "media_extra"
    }

    /**
     * Empty, so the adapter asks the host for no runtime permissions.
     */
    private val mDangerousPermissions: Array<String> = arrayOf()

    override fun getName(): String {
        return NETWORK_NAME
    }

    override fun getBiddingResponseInfo(placementId: String?): Bundle? {
        return null
    }

    override fun getBidderVersion(context: Context): String {
        return ""
    }

    override fun getInterstitialPlacementId(): String {
        return PLACEMENT_ID
    }

    /**
     * Reduces the PAGSdk init outcome to a boolean; the failure code and message are dropped.
     */
    fun getNetworkInitListener(listener: MediationEventForwardInterface.onInitListener): PAGSdk.PAGInitCallback {
        return object : PAGSdk.PAGInitCallback {
            override fun success() {
                listener.onResultInit(true)
            }

            override fun fail(code: Int, msg: String?) {
                listener.onResultInit(false)
            }
        }
    }

    fun getNetworkLoadListener(
        request: RVLoadRequest,
        listener: IMediationRewardedVideoAdListener
    ): PAGRewardedAdLoadListener {

        return object : PAGRewardedAdLoadListener {
            override fun onError(errorCode: Int, errorMsg: String?) {
                val customData = Bundle()
                // Example: errorCode 20001 puts RESULT_NO_FILL under "result", and any other code
                // puts RESULT_COMMON_FAIL. The raw code and message are kept alongside in both
                // cases.
                if (errorCode == PANGLE_NO_FILL_ERROR_CODE) {
                    customData.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL)
                } else {
                    customData.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL)
                }
                customData.putString("network_desc", errorMsg)
                customData.putInt("network_error_code", errorCode)
                listener.onAdFailedToLoad(
                    NetworkResponseData(request.networkName, request.placementId),
                    AdiscopeError.MEDIATION_ERROR,
                    customData
                )
            }

            override fun onAdLoaded(item: PAGRewardedAd?) {
                if (item != null) {
                    // Keeping the listener with the ad lets showPlacement rebind events later
                    // without being passed the listener. A second load for the same placement
                    // overwrites the earlier pair.
                    mRewardVideoMap[request.placementId] = Pair(item, listener)
                    listener.onAdLoaded(
                        NetworkResponseData(request.networkName, request.placementId)
                    )
                } else {
                    // A null ad counts as a load failure; the bundle carries only the
                    // PAG_REWARD_EMPTY description, with no "result" or error code.
                    val customData = Bundle()
                    customData.putString("network_desc", PAG_REWARD_EMPTY)
                    listener.onAdFailedToLoad(
                        NetworkResponseData(request.networkName, request.placementId),
                        AdiscopeError.MEDIATION_ERROR,
                        customData
                    )
                }
            }
        }
    }

    fun getNetworkShowListener(
        request: RVLoadRequest,
        listener: IMediationRewardedVideoAdListener
    ): PAGRewardedAdInteractionListener {
        // Each callback builds a new NetworkResponseData from the request captured when the ad was
        // shown.
        return object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                listener.onAdOpened(
                    NetworkResponseData(request.networkName, request.placementId)
                )
            }

            override fun onAdClicked() {
                listener.onClicked(
                    NetworkResponseData(request.networkName, request.placementId)
                )
            }

            override fun onAdDismissed() {
                listener.onAdClosed(
                    NetworkResponseData(request.networkName, request.placementId)
                )
            }

            override fun onUserEarnedReward(item: PAGRewardItem?) {
                listener.onRewarded(
                    NetworkResponseData(request.networkName, request.placementId),
                    object : RewardItem {
                        override fun getAmount(): Long {
                            // A null reward item still triggers onRewarded, with amount 0 and an
                            // empty type.
                            return item?.rewardAmount ?: 0
                        }

                        override fun getType(): String {
                            return item?.rewardName ?: ""
                        }
                    }
                )
            }

            /**
             * Reward failures are not forwarded, so the listener gets no event for them.
             */
            override fun onUserEarnedRewardFail(errorCode: Int, errorMsg: String?) {
            }
        }
    }

    override fun getRequiredPermissions(): Array<String> {
        return mDangerousPermissions
    }

    override fun getSdkVersion(): String {
        return PAGSdk.getSDKVersion()
    }

    override fun initializeInterstitial(
        activity: Activity,
        listener: MediationInterstitialAdListener,
        serverParameters: Bundle
    ) {
        // Only stores state; the SDK itself is initialized on the first loadInterstitial.
        mActivity = activity
        mInterstitialListener = listener
        mServerParameters = serverParameters
    }

    override fun isInitializedInterstitial(): Boolean {
        // Reads the process-wide PAGSdk state, so this is true once any init has succeeded,
        // including the rewarded path.
        return PAGSdk.isInitSuccess()
    }

    override fun isLoaded(placementId: String?): Boolean {
        if (placementId.isNullOrEmpty()) {
            Log.d("tester", "placementId is empty")
            return false
        }
        // Only checks that the key is present. showPlacement does not remove the entry, so this
        // stays true after a show.
        return mRewardVideoMap.containsKey(placementId)
    }

    override fun isLoadedInterstitial(instanceMeta: InterstitialInfo.InstanceMeta): Boolean {
        // Looks up the "placement_id" server parameter. If that entry is missing, the lookup uses
        // a null key and yields false.
        return mInterstitialMap[instanceMeta.serverParameters[PLACEMENT_ID] as String?] != null
    }

    override fun isSDKInitialized(): Boolean {
        return PAGSdk.isInitSuccess()
    }

    override fun loadInterstitial(instanceMeta: InterstitialInfo.InstanceMeta) {
        // If the SDK is not ready, it is initialized first and the load continues in the success
        // callback; otherwise the load starts right away.
        if (!PAGSdk.isInitSuccess()) {
            val appId = mServerParameters?.getString(APP_ID_FOR_INTERSTITIAL) ?: ""
            val config = PAGConfig.Builder()
                .appId(appId)
                .supportMultiProcess(false)
                .build()
            // An empty or absent appId is reported as an initialization failure, and PAGSdk.init
            // is never called.
            if (TextUtils.isEmpty(appId)) {
                mInterstitialListener?.onInitializationFailed(
                    this,
                    AdiscopeError.SERVER_SETTING_ERROR,
                    instanceMeta
                )
                return
            }

            // On success the load runs inside the callback, so it never starts before init
            // completes. On failure, SERVER_SETTING_ERROR is reported and no load is attempted.
            PAGSdk.init(mActivity, config, object : PAGSdk.PAGInitCallback {
                override fun success() {
                    isInterstitialInitialize = true
                    mInterstitialListener?.onInitializationSucceeded(this@PangleAdapter, instanceMeta)
                    _loadInterstitial(instanceMeta)
                }

                override fun fail(errorCode: Int, errorMsg: String?) {
                    mInterstitialListener?.onInitializationFailed(
                        this@PangleAdapter,
                        AdiscopeError.SERVER_SETTING_ERROR,
                        instanceMeta
                    )
                }
            })
        } else {
            _loadInterstitial(instanceMeta)
        }
    }

    override fun loadInterstitialCancel(instanceMeta: InterstitialInfo.InstanceMeta) {
    }

    /**
     * Loads one interstitial for instanceMeta.placementId and reports the result through
     * mInterstitialListener. An empty placement id fails at once, without any SDK call.
     */
    private fun _loadInterstitial(instanceMeta: InterstitialInfo.InstanceMeta) {
        val placementId = instanceMeta.placementId
        if (!TextUtils.isEmpty(placementId)) {
            PAGInterstitialAd.loadAd(placementId, PAGInterstitialRequest(), object : PAGInterstitialAdLoadListener {
                override fun onError(code: Int, message: String) {
                    val customData = Bundle()
                    customData.putString("network_desc", message)
                    customData.putInt("network_error_code", code)
                    // Uses the same no-fill mapping as the rewarded load listener.
                    if (code == PANGLE_NO_FILL_ERROR_CODE) {
                        customData.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL)
                    } else {
                        customData.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL)
                    }

                    mInterstitialListener!!.onAdFailedToLoad(
                        instanceMeta,
                        AdiscopeError.MEDIATION_ERROR,
                        customData
                    )
                }

                override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                    // Replaces any cached ad for this placement that has not been shown yet.
                    mInterstitialMap[placementId] = interstitialAd
                    mInterstitialListener?.onAdLoaded(instanceMeta)
                }
            })
        } else {
            // The failure bundle records the adapter name and the number of server parameter
            // entries, to help diagnose a missing placement id.
            val bundle = Bundle()
            bundle.putString("PLACEMENT_EMPTY_ADAPTER_NAME", name)
            bundle.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", instanceMeta.serverParameters.entries.size)
            bundle.putString("desc", AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY)
            mInterstitialListener!!.onAdFailedToLoad(instanceMeta, AdiscopeError.SERVER_SETTING_ERROR, bundle)
        }
    }

    override fun loadPlacement(request: RVLoadRequest, listener: IMediationRewardedVideoAdListener) {
        val rewardRequest = PAGRewardedRequest()
        val extraInfo: MutableMap<String, Any> = HashMap()
        // The trace id goes to Pangle as media_extra, so the network can return it with reward
        // data.
        extraInfo[PARAMS_KEY_MEDIA_EXTRA] = mAdiscopeTraceId
        rewardRequest.setExtraInfo(extraInfo)
        PAGRewardedAd.loadAd(request.placementId, rewardRequest, getNetworkLoadListener(request, listener))
    }

    override fun sdkInitialize(request: RVLoadRequest, listener: MediationEventForwardInterface.onInitListener) {
        // A missing app_id is reported through mMediationRewardedVideoAdListener. The listener
        // passed in receives no callback in that case.
        if (isEmptySettingValue()) {
            mMediationRewardedVideoAdListener.onInitializationFailed(
                this,
                AdiscopeError.SERVER_SETTING_ERROR,
                NetworkResponseData(request.networkName, request.placementId)
            )
            return
        } else {
            _sdkInitialize(listener)
        }
    }

    override fun showInterstitial(unitId: String, instanceMeta: InterstitialInfo.InstanceMeta) {
        val placementId = instanceMeta.placementId
        // Removing the ad before showing it means a second call for the same placement finds
        // nothing. If no ad is cached, the method returns with no callback.
        val myPAGInterstitialAd = mInterstitialMap.remove(placementId)
        myPAGInterstitialAd?.let {
            it.setAdInteractionListener(object : PAGInterstitialAdInteractionListener {
                override fun onAdShowed() {
                    mInterstitialListener?.onAdOpened(instanceMeta)
                }

                // Interstitial clicks are not forwarded.
                override fun onAdClicked() {}

                override fun onAdDismissed() {
                    mInterstitialListener?.onAdClosed(instanceMeta)
                }
            })

            it.show(mActivity)
        }
    }

    override fun showPlacement(unitId: String?, request: RVLoadRequest) {
        // Example: after a load for "p1", the map holds (ad, listener), and both are cast back
        // here. If either value is null, nothing is shown and no event fires.
        val pair: Pair<Any?, Any?>? = mRewardVideoMap[request.placementId]
        if (pair != null) {
            Log.d("tester", "showPlacement " + request.placementId + ", " + request.networkName + ", " + pair.first + ", " + pair.second)
            val listener = pair.second as IMediationRewardedVideoAdListener?
            if (listener != null) {
                val item = pair.first as PAGRewardedAd?
                if (item != null) {
                    // The interaction listener is attached just before show, so events reach the
                    // listener that loaded this ad.
                    item.setAdInteractionListener(getNetworkShowListener(request, listener))
                    item.show(mActivity)
                }
            }
        }
    }

    override fun sdkInitialize(mediaNetworkMeta: MediaInfo.NetworkMeta, listener: MediationEventForwardInterface.onInitListener) {
        if (isEmptySettingValue()) {
            // This overload reports a missing app_id through onInitNetworkInitializedFail with the
            // network meta, rather than with request data.
            mMediationRewardedVideoAdListener.onInitNetworkInitializedFail(
                AdiscopeError.SERVER_SETTING_ERROR,
                null,
                mediaNetworkMeta
            )
            return
        } else {
            _sdkInitialize(listener)
        }
    }

    private fun isEmptySettingValue(): Boolean {
        // Only a null value counts as missing, so an empty string passes this check and reaches
        // PAGSdk init.
        return mInitServerParameters.getString(APP_ID_FOR_RV) == null
    }

    private fun _sdkInitialize(listener: MediationEventForwardInterface.onInitListener) {
        // Both rewarded init entry points build the same config, with multi-process support turned
        // off.
        val config = PAGConfig.Builder()
            .appId(mInitServerParameters.getString(APP_ID_FOR_RV))
            .supportMultiProcess(false)
            .build()
        PAGSdk.init(mActivity, config, getNetworkInitListener(listener))
    }

    /**
     * Lifecycle events are not passed to Pangle, and cached ads are not released on destroy.
     */
    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }
}
