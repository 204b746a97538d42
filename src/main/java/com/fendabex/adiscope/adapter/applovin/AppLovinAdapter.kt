/*
 * Connects the AppLovin SDK to the mediation rewarded-video framework by initializing the SDK,
 * preloading one incentivized interstitial per placement id and showing it. The placement id comes
 * from the network meta server parameters under "placement_id". loadPlacement stores the preloaded
 * ad in mRewardVideoMap under that id, and isLoaded reads the same entry back. Every SDK callback
 * goes through an AppLovinMediationEventForwarder built on the same activity, and its cached
 * listeners are passed again on each load and show.
 */
package com.fendabex.adiscope.adapter.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinSdk
import com.fendabex.adiscope.core.model.UnitInfo
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter

class AppLovinAdapter : AbsMediationRewardedVideoAdAdapter<AppLovinMediationEventForwarder, AppLovinIncentivizedInterstitial>() {

    override fun getName(): String {
        return AppLovinAdapter.NETWORK_NAME
    }

    override fun getVersionName(): String {
        return "11.9.0.0"
    }

    override fun getRequiredPermissions(): Array<String?> {
        return arrayOfNulls(0)
    }

    override fun getPlacementIdKey(): String {
        return AppLovinAdapter.PLACEMENT_ID
    }

    override fun onResume() {}

    override fun onPause() {}

    override fun onDestroy() {}

    override fun getMediationEventForwarder(): AppLovinMediationEventForwarder {
        return AppLovinMediationEventForwarder(mActivity)
    }

    override fun sdkInitialize(networkMeta: UnitInfo.NetworkMeta?) {
        val initListener: AppLovinSdk.SdkInitializationListener = mForwarder.getNetworkInitListener()
        AppLovinSdk.initializeSdk(mActivity, initListener)
    }

    override fun loadPlacement(networkMeta: UnitInfo.NetworkMeta) {
        // The cast is nullable, so a missing "placement_id" gives a null id; that null id is
        // passed to the SDK and also used as the map key.
        val adUnitId: String? = networkMeta.getServerParameters()[AppLovinAdapter.PLACEMENT_ID] as String?
        val applovinRewardedVideo: AppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial(adUnitId, AppLovinSdk.getInstance(mActivity))
        // preload returns nothing useful here; success or failure arrives later through the
        // forwarder's load listener, and a second load for the same id replaces the earlier map
        // entry.
        applovinRewardedVideo.preload(mForwarder.getNetworkLoadListener())
        mRewardVideoMap[adUnitId] = applovinRewardedVideo
    }

    override fun showPlacement(rewardVideo: AppLovinIncentivizedInterstitial, unitId: String?, networkMeta: UnitInfo.NetworkMeta?) {
        // The trace id is written as the SDK user identifier right before each show, so the SDK
        // sees whatever value is current at show time.
        AppLovinSdk.getInstance(mActivity).userIdentifier = mAdiscopeTraceId
        // Reward and playback events go to the forwarder's shared listeners, and no display
        // listener is passed. Clicks go straight to the mediation listener with this call's unitId
        // and networkMeta.
        rewardVideo.show(
                mActivity,
                mForwarder.getNetworkRewardListener(),
                mForwarder.getNetworkShowListener(),
                null,
                AppLovinAdClickListener { appLovinAd -> mMediationRewardedVideoAdListener.onClicked(unitId, networkMeta) })
    }

    override fun isSDKInitialized(): Boolean {
        return AppLovinSdk.getInstance(mActivity).isInitialized()
    }

    override fun isLoaded(networkMeta: UnitInfo.NetworkMeta): Boolean {
        val unitId: String? = networkMeta.getServerParameters().get(getPlacementIdKey()) as String?
        val ad: AppLovinIncentivizedInterstitial? = mRewardVideoMap[unitId]
        // Returns false when nothing was preloaded for this id; otherwise the SDK decides, so an
        // ad that is stored but still loading reports false.
        return if (ad == null) false else ad.isAdReadyToDisplay()
    }

    companion object {
        private const val NETWORK_NAME: String = "applovin"

        private const val PLACEMENT_ID: String = "placement_id"


        // keys of the reward map
        const val APPLOVIN_AMOUNT: String = "amount"
        const val APPLOVIN_CURRENCY: String = "currency"
    }

}
