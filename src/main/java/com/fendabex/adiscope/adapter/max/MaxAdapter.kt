/*
 * Adapts AppLovin MAX rewarded and interstitial ads to the Adiscope mediation interfaces and can
 * attach one Amazon APS bid result to a MAX load. The initialize methods store the listeners and
 * server parameters, then start APS initialization. A CountDownTimer polls until APS is ready and
 * then sends one APS request per ad kind. Each APS result is kept in amazonLoadResult, and the
 * next MAX load of that kind hands it over as a local extra parameter, only once. MAX callbacks
 * are turned into listener calls carrying Bundles or maps of bid details. The companion-object
 * fields are shared by every adapter instance in the process.
 */
package com.fendabex.adiscope.adapter.max

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer

import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.core.model.InterstitialInfo.InstanceMeta
import com.fendabex.adiscope.core.model.MediaInfo
import com.fendabex.adiscope.core.model.NetworkResponseData
import com.fendabex.adiscope.core.model.UnitInfo.NetworkMeta
import com.fendabex.adiscope.core.model.request.RVLoadRequest
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter
import com.fendabex.adiscope.mediation.MediationEventForwardInterface.onInitListener
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener
import com.fendabex.adiscope.reward.RewardItem

class MaxAdapter : AbsMediationRewardedVideoAdAdapter<MaxRewardedAd>(), MediationInterstitialAdAdapter {
    /**
     * Set to the rewarded instance requested by loadPlacement, and cleared on load failure,
     * display failure and close.
     */
    private var maxRewardedAd: MaxRewardedAd? = null
    /**
     * Bundle passed to initializeInterstitial. The interstitial path reads its AppLovin key
     * (INTER_APP_ID) and its APS app and slot ids from here, and it stays null until that call.
     */
    private var mServerParameters: Bundle? = null
    private var mInterstitialListener: MediationInterstitialAdListener? = null
    /**
     * Placement id to a loaded interstitial that can be shown. isLoadedInterstitial and
     * showInterstitial read only this map, and storing a new ad for a placement destroys the one
     * it replaces.
     */
    private val mInterstitialBidMap = HashMap<String, MaxInterstitialAd>()
    /**
     * Placement id to an interstitial whose load is still in flight. The entry is removed on load
     * success, load failure or cancel.
     */
    private val mInterstitialLoadingMap = HashMap<String, MaxInterstitialAd>()
    private var isInterstitialInitialize = false
    /**
     * The MaxAd from the latest rewarded load success, read by getBiddingResponseInfo.
     */
    private var maxAdForBiddingInfo: MaxAd? = null

    // Last APS bid result ("rv" / "interstitial"), handed to MAX as a local extra parameter
    private val amazonLoadResult = HashMap<String, Any?>()

    /**
     * True when the last APS interstitial request succeeded. It decides whether the stored result
     * goes to MAX under the response key or the error key.
     */
    private var isAmazonInterstitialLoaded = false
    private var isAmazonRVLoaded = false
    /**
     * Each of these two holds the request start timestamp until the APS callback overwrites it
     * with the elapsed milliseconds.
     */
    private var amazonRVLoadTime = 0L
    private var amazonInterLoadTime = 0L
    /**
     * Becomes true once an APS interstitial result has been attached to a MAX load on this
     * instance. After that no later load gets it, and the value is reported as bid_set_aps.
     */
    private var isAmazonInterExistResult = false

    /**
     * One-shot gates per adapter instance. isFirstRVLoad is cleared by amazonLoadRV, so this
     * instance sends at most one APS rewarded request. isFirstInterstitialLoad is cleared on entry
     * to amazonInterstitialSdkInitialize.
     */
    private var isFirstRVLoad = true
    private var isFirstInterstitialLoad = true

    private fun getAppId(): String {
        return APP_ID
    }

    private fun getInterAppId(): String {
        return INTER_APP_ID
    }

    /**
     * Returns the name of the parameter key ("placement_id"), not a placement id value.
     */
    override fun getInterstitialPlacementId(): String {
        return PLACEMENT_ID
    }

    override fun isInitializedInterstitial(): Boolean {
        return isInterstitialInitialize && AppLovinSdk.getInstance(mActivity).isInitialized
    }

    override fun getName(): String {
        return NETWORK_NAME
    }

    /**
     * The bidder version is the list of every mediated network with its SDK and adapter versions,
     * built by getMediationAdapterVersion.
     */
    override fun getBidderVersion(context: Context): String {
        return getMediationAdapterVersion(context)
    }

    override fun getRequiredPermissions(): Array<String> {
        return arrayOf()
    }

    override fun initialize(
        activity: Activity,
        userId: String,
        listener: IMediationRewardedVideoAdListener,
        serverParameters: Bundle,
    ) {
        // The base initialize runs first. amazonRVSdkInitialize then reads mInitServerParameters
        // and mMediationRewardedVideoAdListener from the base class.
        super.initialize(activity, userId, listener, serverParameters)
        // APS setup is tried while APS is not initialized or this instance has not yet sent its
        // APS rewarded request. If APS is already up, it goes straight to amazonLoadRV, which
        // returns at once after its first call.
        if(isAmazonSdkInitialized().not() || isFirstRVLoad) amazonRVSdkInitialize(activity)
    }

    override fun sdkInitialize(
        mediaNetworkMeta: MediaInfo.NetworkMeta?,
        listener: onInitListener,
    ) {
        // Both sdkInitialize overloads ignore their first argument and share _sdkInitialize.
        _sdkInitialize(listener)
    }

    override fun sdkInitialize(
        request: RVLoadRequest,
        listener: onInitListener,
    ) {
        _sdkInitialize(listener)
    }

    override fun loadPlacement(
        request: RVLoadRequest,
        listener: IMediationRewardedVideoAdListener,
    ) {
        // The settings object belongs to the SDK instance, so the mute flag set here stays in
        // force for later loads until it is changed again.
        val settings = AppLovinSdk.getInstance(mActivity).settings
        settings.isMuted = request.isMuted
        // If MAX gives no instance, the method returns without any listener callback.
        val rewardedAd = MaxRewardedAd.getInstance(request.placementId, mActivity) ?: return
        maxRewardedAd = rewardedAd
        // MAX keeps one rewarded instance per ad unit id. A second loadPlacement for the same
        // placement therefore replaces the listener of the earlier request.
        rewardedAd.setListener(getNetworkLoadListener(request, listener))
        // The request's price floor string, or "0" when absent, is passed to MAX under
        // ECPM_PARAM_KEY.
        rewardedAd.setExtraParameter(MaxAdapter.ECPM_PARAM_KEY, request.priceFloor ?: MaxAdapter.PRICE_FLOOR_DEFAULT)
        // amazonRVExistResult lives in the companion object, so the APS rewarded result is
        // attached to at most one MAX load in the whole process. If loadPlacement runs before the
        // APS callback, nothing is attached and the flag stays false, so a later load can still
        // take it. Example: after APS success, the first load gets AMAZON_AD_RESPONSE and the
        // second gets nothing.
        if (amazonRVExistResult.not() && amazonSdkInitialized) {
            val apsResponse = amazonLoadResult["rv"]
            if (apsResponse != null) {
                amazonRVExistResult = true
                // The APS callback sets isAmazonRVLoaded together with the stored result. A
                // DTBAdResponse therefore goes under the response key and an AdError under the
                // error key.
                if(isAmazonRVLoaded){
                    rewardedAd.setLocalExtraParameter(MaxAdapter.AMAZON_AD_RESPONSE, apsResponse)
                }else{
                    rewardedAd.setLocalExtraParameter(MaxAdapter.AMAZON_AD_ERROR, apsResponse)
                }
            }
        }
        rewardedAd.loadAd()
    }

    override fun showPlacement(unitId: String?, request: RVLoadRequest) {
        // The Adiscope trace id is set as the MAX user identifier right before every show.
        AppLovinSdk.getInstance(mActivity).settings
            .setUserIdentifier(mAdiscopeTraceId)
        // The entry is written by the rewarded onAdLoaded. Without one, nothing is shown and no
        // callback fires. A null unitId is passed to MAX as an empty placement string.
        val pairItem = mRewardVideoMap[request.placementId]
        pairItem?.first?.showAd(unitId ?: "", mActivity)
    }

    override fun loadFail(
        request: RVLoadRequest?,
        error: AdiscopeError?,
        params: Bundle?,
    ) {
        super.loadFail(request, error, params)
        // After the base failure handling, the MAX rewarded instance for the placement is
        // destroyed.
        val rewardedVideoAd = MaxRewardedAd.getInstance(request?.placementId, mActivity)
        rewardedVideoAd.destroy()
    }

    override fun isLoaded(placementId: String?): Boolean {
        // True only when a load success has recorded an entry for the placement and that MAX
        // instance still reports ready. Null or empty ids give false.
        if (placementId.isNullOrEmpty() || mRewardVideoMap[placementId] == null) {
            return false
        }
        if (mRewardVideoMap[placementId]?.first == null) {
            return false
        }
        return mRewardVideoMap[placementId]?.first?.isReady == true
    }

    override fun loadAdCancel(networkMeta: NetworkMeta) {
        val placementId: String? = networkMeta.placementId
        // An empty or null placement id is ignored. Cancel never calls the listener.
        if (!placementId.isNullOrEmpty()){
            val rewardedVideoAd = MaxRewardedAd.getInstance(placementId, mActivity)
            rewardedVideoAd.destroy()
        }
    }

    override fun isLoadedInterstitial(instanceMeta: InstanceMeta?): Boolean {
        // Only ads that finished loading count. Ads still in mInterstitialLoadingMap give false.
        val interstitialAd = mInterstitialBidMap[instanceMeta?.placementId]
        if (interstitialAd != null && interstitialAd.isReady) {
            return true
        }
        return false
    }

    override fun loadInterstitialCancel(instanceMeta: InstanceMeta) {
        // Only in-flight loads are cancelled. If nothing is loading for the placement, it returns
        // quietly. A finished ad in mInterstitialBidMap is left as is.
        val interstitialAd =
            mInterstitialLoadingMap.remove(instanceMeta.placementId) ?: return
        interstitialAd.destroy()
    }

    override fun loadInterstitial(instanceMeta: InstanceMeta) {
        // When MAX is already initialized the load starts at once. Otherwise MAX is first
        // initialized with the INTER_APP_ID value from mServerParameters. If those parameters or
        // that key are missing, nothing happens and no callback fires.
        if (AppLovinSdk.getInstance(mActivity).isInitialized) {
            maxInterstitialLoad(instanceMeta)
        } else {
            mServerParameters?.getString(getInterAppId())?.let { appId ->
                val initConfig =
                    AppLovinSdkInitializationConfiguration.builder(appId, mActivity)
                        .setMediationProvider("max")
                        .build()
                val sdk = AppLovinSdk.getInstance(mActivity)
                sdk.settings.setCreativeDebuggerEnabled(false)
                sdk.initialize(
                    initConfig,
                ) {
                    // Completion of initialize does not mean success, so the state is checked
                    // again. The result is reported as init success plus a load, or as init
                    // failure with MEDIATION_ERROR.
                    if (AppLovinSdk.getInstance(mActivity).isInitialized) {
                        mInterstitialListener?.onInitializationSucceeded(
                            this,
                            instanceMeta,
                        )
                        maxInterstitialLoad(instanceMeta)
                    } else {
                        mInterstitialListener?.onInitializationFailed(this, AdiscopeError.MEDIATION_ERROR, instanceMeta)
                    }
                }
            }
        }
    }

    override fun isSDKInitialized(): Boolean {
        return AppLovinSdk.getInstance(mActivity).isInitialized
    }

    override fun initializeInterstitial(
        activity: Activity?,
        listener: MediationInterstitialAdListener?,
        serverParameters: Bundle?,
    ) {
        // loadInterstitial and the APS interstitial steps read these fields, so this call must
        // come before them.
        mInterstitialListener = listener
        mActivity = activity
        mServerParameters = serverParameters

        // The APS interstitial setup needs a non-null activity. Its own gate makes it run only on
        // the first call for this instance, even when APS is still not initialized.
        if((isAmazonSdkInitialized().not() || isFirstInterstitialLoad) && activity != null){
            amazonInterstitialSdkInitialize(activity)
        }
    }

    fun setInterstitialActivity(activity: Activity?) {
        setActivity(activity)
    }

    override fun showInterstitial(
        unitId: String?,
        instanceMeta: InstanceMeta?,
    ) {
        // Only bidding instances can be shown. A null or non-bidding instance fails with
        // SERVER_SETTING_ERROR and an empty Bundle.
        if (instanceMeta == null || !instanceMeta.isBidding) {
            mInterstitialListener?.onAdFailedToShow(
                instanceMeta,
                AdiscopeError.SERVER_SETTING_ERROR,
                Bundle(),
            )
            return
        }

        val interstitialAd = mInterstitialBidMap[instanceMeta.placementId]
        // If no ad is loaded for the placement, nothing is shown and no callback fires.
        if (interstitialAd != null) {
            interstitialAd.showAd(unitId, mActivity)
        }
    }

    override fun getSdkVersion(): String {
        return AppLovinSdk.VERSION
    }

    override fun getBiddingResponseInfo(placementId: String): Bundle? {
        val adInfo: MaxAd? = maxAdForBiddingInfo
        // Bidding info is returned only while the most recent rewarded ad is of this placement (its
        // ad unit id). The field is cleared on load failure, display failure and close, so null is
        // returned after any of those.
        return if (adInfo != null && adInfo.adUnitId == placementId) {
            // Uses the same keys as the rewarded and interstitial bidding info, with null strings
            // replaced by empty strings.
            Bundle().apply {
                putString("bid_network_ad_unit_id", adInfo.adUnitId ?: "")
                putString("bid_network_creative_id", adInfo.creativeId ?: "")
                putString("bid_network_name", adInfo.networkName ?: "")
                putDouble("bid_network_revenue", adInfo.revenue)
                putString(
                    "bid_network_placement_id",
                    adInfo.networkPlacement ?: "",
                )
                putString(
                    "bid_network_revenue_precision",
                    adInfo.revenuePrecision ?: "",
                )
                putLong("bid_request_latency_millis", adInfo.requestLatencyMillis)
            }
        } else null
    }

    private fun isAmazonSdkInitialized(): Boolean{
        return AdRegistration.isInitialized()
    }

    private fun amazonInterstitialSdkInitialize(context: Activity){
        // The gate is cleared before anything else, so any later call does nothing, even if the
        // app id is missing or blank this time.
        if(isFirstInterstitialLoad){
            isFirstInterstitialLoad = false

            mServerParameters?.getString(getAmazonAppIdKey())?.let{ amazonAppId ->
                if(amazonAppId.isNotBlank()){
                    // If APS is already initialized, the request is sent right away. Otherwise APS
                    // is started and polled every 100 ms for up to 10 s.
                    if(isAmazonSdkInitialized()){
                        amazonLoadInterstitial(context)
                    }else{
                        amazonSdkInitialize(amazonAppId)
                        // Poll until the APS SDK reports itself initialized
                        object : CountDownTimer(10000L, 100) {
                            override fun onTick(millisUntilFinished: Long) {
                                if(isAmazonSdkInitialized()){
                                    // amazonInitTime held the start timestamp set in
                                    // amazonSdkInitialize and becomes the elapsed milliseconds
                                    // here. Example: start at 1000 and ready seen at 1400 gives
                                    // initializedTime 400.
                                    amazonInitTime = System.currentTimeMillis() - amazonInitTime
                                    // amazonSdkInitialized is set true only here and in the
                                    // rewarded polling tick. It is not set when APS was already
                                    // initialized on entry.
                                    amazonSdkInitialized = true
                                    mInterstitialListener?.onInitializationSucceeded(
                                        Bundle()
                                            .also {
                                                it.putLong("initializedTime", amazonInitTime)
                                                it.putString("bid_network_name", "aps")
                                            },
                                    )
                                    // cancel() comes after the request, so the timer stops on the
                                    // first tick that sees APS ready, and onFinish does not run.
                                    amazonLoadInterstitial(context)
                                    cancel()
                                }
                            }

                            override fun onFinish() {
                                // On timeout only the elapsed time is stored. The listener is not
                                // told, no APS request is sent, and amazonSdkInitialized stays
                                // false.
                                amazonInitTime = System.currentTimeMillis() - amazonInitTime
                            }
                        }.start()
                    }
                }
            }
        }
    }

    private fun amazonRVSdkInitialize(context: Activity){

        // Same flow as the interstitial variant, with these differences: the ids come from
        // mInitServerParameters, success is reported to the rewarded listener, and the poll window
        // comes from getRVTimeout. This method has no one-shot gate; amazonLoadRV has it.
        mInitServerParameters.getString(getAmazonAppIdKey())?.let{ amazonAppId ->
            if(amazonAppId.isNotBlank()){
                if(isAmazonSdkInitialized()){
                    amazonLoadRV(context)
                }else{
                    amazonSdkInitialize(amazonAppId)
                    // Poll until the APS SDK reports itself initialized
                    object : CountDownTimer(getRVTimeout(), 100) {
                        override fun onTick(millisUntilFinished: Long) {
                            if(isAmazonSdkInitialized()){
                                amazonInitTime = System.currentTimeMillis() - amazonInitTime
                                amazonSdkInitialized = true
                                mMediationRewardedVideoAdListener.onInitializationSucceeded(
                                    Bundle()
                                        .also {
                                            it.putLong("initializedTime", amazonInitTime)
                                            it.putString("bid_network_name", "aps")
                                        },
                                )
                                amazonLoadRV(context)
                                cancel()
                            }
                        }

                        override fun onFinish() {
                            amazonInitTime = System.currentTimeMillis() - amazonInitTime
                        }
                    }.start()
                }
            }
        }
    }

    private fun amazonSdkInitialize(appId: String){
        // This start timestamp is what the polling ticks turn into an elapsed time.
        amazonInitTime = System.currentTimeMillis()
        // Registers APS with the given app id. The MRAID versions 1.0 to 3.0 and the custom MRAID
        // policy are set right after.
        AdRegistration.getInstance(appId, mActivity)

        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

        AdRegistration.enableLogging(true)
        AdRegistration.enableTesting(true)
    }

    private fun amazonLoadRV(context: Activity){
        // The first call clears the gate. Every later call on this instance returns, so at most
        // one APS rewarded request is sent.
        if(isFirstRVLoad){
            isFirstRVLoad = false
        }else{
            return
        }

        // A missing or blank slot id sends no request and stores no result.
        mInitServerParameters.getString(getAmazonSlotIdKey())?.let{ slotId ->
            if(slotId.isNotBlank()){
                amazonRVLoadTime = System.currentTimeMillis()
                // The network info marks the APS request as one made for MAX mediation. The video
                // size is 320x480 for the slot.
                val adNetworkInfo = DTBAdNetworkInfo(ApsAdNetwork.MAX)
                val adRequest = DTBAdRequest(context, adNetworkInfo)
                adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, slotId))
                adRequest.loadAd(object : DTBAdCallback {
                    override fun onSuccess(adResponse: DTBAdResponse) {
                        amazonRVLoadTime = System.currentTimeMillis() - amazonRVLoadTime
                        isAmazonRVLoaded = true
                        amazonLoadResult["rv"] = adResponse
                        // Success is reported through onAdLoaded with result 1, the elapsed
                        // networkTime and the slot id. The stored response waits for the next
                        // loadPlacement.
                        mMediationRewardedVideoAdListener.onAdLoaded(
                            Bundle()
                                .also {
                                    it.putInt("result", 1)
                                    it.putString("bid_network_name", "aps")
                                    it.putLong("networkTime", amazonRVLoadTime)
                                    it.putString("bid_network_ad_unit_id", slotId)
                                },
                        )
                    }

                    override fun onFailure(error: AdError) {
                        amazonRVLoadTime = System.currentTimeMillis() - amazonRVLoadTime
                        isAmazonRVLoaded = false
                        amazonLoadResult["rv"] = error
                        // Failure is also reported through onAdLoaded, with result 0. Example: a
                        // failure after 250 ms sends result 0 and networkTime 250, stores the
                        // AdError, and the next loadPlacement passes it under AMAZON_AD_ERROR.
                        mMediationRewardedVideoAdListener.onAdLoaded(
                            Bundle()
                                .also {
                                    it.putInt("result", 0)
                                    it.putString("bid_network_name", "aps")
                                    it.putLong("networkTime", amazonRVLoadTime)
                                    it.putString("bid_network_ad_unit_id", slotId)
                                },
                        )
                    }
                })
            }
        }
    }

    private fun amazonLoadInterstitial(context: Activity){
        // This method has no gate of its own and relies on amazonInterstitialSdkInitialize running
        // once. It reads the slot id from mServerParameters, not from mInitServerParameters.
        mServerParameters?.getString(getAmazonSlotIdKey())?.let{ slotId ->
            if(slotId.isNotBlank()){
                amazonInterLoadTime = System.currentTimeMillis()
                val adNetworkInfo = DTBAdNetworkInfo(ApsAdNetwork.MAX)
                val adRequest = DTBAdRequest(context, adNetworkInfo)
                adRequest.setSizes(DTBAdSize.DTBInterstitialAdSize(slotId))
                adRequest.loadAd(object : DTBAdCallback {
                    override fun onSuccess(adResponse: DTBAdResponse) {
                        amazonInterLoadTime = System.currentTimeMillis() - amazonInterLoadTime
                        isAmazonInterstitialLoaded = true
                        amazonLoadResult["interstitial"] = adResponse
                        // Same reporting as the rewarded APS callback: result 1 on success or 0 on
                        // failure, the elapsed time and the slot id, sent to the interstitial
                        // listener.
                        mInterstitialListener?.onAdLoaded(
                            Bundle()
                                .also {
                                    it.putInt("result", 1)
                                    it.putString("bid_network_name", "aps")
                                    it.putLong("networkTime", amazonInterLoadTime)
                                    it.putString("bid_network_ad_unit_id", slotId)
                                },
                        )
                    }

                    override fun onFailure(error: AdError) {
                        amazonInterLoadTime = System.currentTimeMillis() - amazonInterLoadTime
                        isAmazonInterstitialLoaded = false
                        amazonLoadResult["interstitial"] = error
                        mInterstitialListener?.onAdLoaded(
                            Bundle()
                                .also {
                                    it.putInt("result", 0)
                                    it.putString("bid_network_name", "aps")
                                    it.putLong("networkTime", amazonInterLoadTime)
                                    it.putString("bid_network_ad_unit_id", slotId)
                                },
                        )
                    }
                })
            }
        }
    }

    private fun maxInterstitialLoad(instanceMeta: InstanceMeta) {
        // Each call builds a new MaxInterstitialAd, unlike the shared rewarded instance, and
        // registers it as loading. The listener closure captures this ad and this instanceMeta.
        AppLovinSdk.getInstance(mActivity).settings.isMuted = instanceMeta.isVolumeOff
        // Local to this call and captured by the listener. It makes onAdLoaded report at most once
        // per load: it is set just before loadAd and reset when the load is reported.
        var loadPending = false
        val interstitialAd =
            MaxInterstitialAd(instanceMeta.placementId, mActivity)
        mInterstitialLoadingMap[instanceMeta.placementId] = interstitialAd
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // A load callback is reported only while the load started by this call of
                // maxInterstitialLoad is still pending.
                if (loadPending) {
                    try {
                        // The identity check stops a callback from an older load from removing a
                        // newer load's entry for the same placement.
                        if (mInterstitialLoadingMap[instanceMeta.placementId] === interstitialAd) {
                            mInterstitialLoadingMap.remove(instanceMeta.placementId)
                        }
                        // put returns the ad it replaced, and that ad is destroyed when it is a
                        // different object. Each placement therefore holds one showable ad.
                        mInterstitialBidMap.put(instanceMeta.placementId, interstitialAd)
                            ?.takeIf { it !== interstitialAd }?.destroy()
                        // The bidding info is written onto instanceMeta with the same keys as the
                        // rewarded bid data. bid_set_aps is added only when amazonSdkInitialized
                        // is true.
                        instanceMeta.setBiddingInfo(
                            HashMap<String, Any>().apply {
                                put("bid_network_ad_unit_id", ad.adUnitId ?: "")
                                put("bid_network_creative_id", ad.creativeId ?: "")
                                put("bid_network_name", ad.networkName ?: "")
                                put("bid_network_revenue", ad.revenue)
                                put(
                                    "bid_network_placement_id",
                                    ad.networkPlacement ?: "",
                                )
                                put(
                                    "bid_network_revenue_precision",
                                    ad.revenuePrecision ?: "",
                                )
                                put(
                                    "bid_request_latency_millis",
                                    ad.requestLatencyMillis,
                                )

                                if(amazonSdkInitialized) {
                                    this["bid_set_aps"] = isAmazonInterExistResult.toString()
                                }
                            },
                        )
                    } catch (e: Exception) {
                        // Nothing to do
                    }
                    // This runs even if the map or bidding-info steps threw, so the listener
                    // always hears about the load.
                    loadPending = false
                    mInterstitialListener?.onAdLoaded(instanceMeta)
                }
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // The failed ad is destroyed and dropped from the loading map. Unlike the rewarded
                // path, the bundle carries no "result" field.
                loadPending = false
                if (mInterstitialLoadingMap[instanceMeta.placementId] === interstitialAd) {
                    mInterstitialLoadingMap.remove(instanceMeta.placementId)
                }
                interstitialAd.destroy()
                val bundle = Bundle().apply {
                    putString("network_desc", error.message)
                    putInt("network_error_code", error.code)
                    putString("bid_network_error_message", error.mediatedNetworkErrorMessage)
                    putInt("bid_network_error_code", error.mediatedNetworkErrorCode)
                }
                mInterstitialListener?.onAdFailedToLoad(
                    instanceMeta,
                    AdiscopeError.MEDIATION_ERROR,
                    bundle,
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                mInterstitialListener?.onAdOpened(instanceMeta)
            }

            override fun onAdHidden(ad: MaxAd) {
                mInterstitialListener?.onAdClosed(instanceMeta)
            }

            // Interstitial clicks are not forwarded. Rewarded clicks are.
            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                val bundle = Bundle().apply {
                    putString("network_desc", error.message)
                    putInt("network_error_code", error.code)
                    putString("bid_network_error_message", error.mediatedNetworkErrorMessage)
                    putInt("bid_network_error_code", error.mediatedNetworkErrorCode)
                }
                mInterstitialListener?.onAdFailedToShow(
                    instanceMeta,
                    AdiscopeError.MEDIATION_ERROR,
                    bundle,
                )
            }
        })

        // The price floor comes from the instance's serverParameters under PRICE_FLOOR_KEY, with
        // "0" as the default.
        interstitialAd.setExtraParameter(MaxAdapter.ECPM_PARAM_KEY, instanceMeta.serverParameters[MaxAdapter.PRICE_FLOOR_KEY] as String? ?: MaxAdapter.PRICE_FLOOR_DEFAULT)
        loadPending = true
        // Same single hand-over of the APS result as the rewarded path. Here the flag is an
        // instance field, not a companion field.
        if (isAmazonInterExistResult.not() && amazonSdkInitialized) {
            val apsResponse = amazonLoadResult["interstitial"]
            if (apsResponse != null) {
                isAmazonInterExistResult = true
                if(isAmazonInterstitialLoaded) {
                    interstitialAd.setLocalExtraParameter(
                        MaxAdapter.AMAZON_AD_RESPONSE,
                        apsResponse
                    )
                }else{
                    interstitialAd.setLocalExtraParameter(
                        MaxAdapter.AMAZON_AD_ERROR,
                        apsResponse
                    )
                }
            }
        }
        interstitialAd.loadAd()
    }

    /**
     * Builds the response data sent with every rewarded callback. The price floor string is parsed
     * to a double, and a missing or unparsable value becomes 0.0. Example: "1.5" gives 1.5 and
     * "abc" gives 0.0.
     */
    private fun createRVNetworkData(
        request: RVLoadRequest,
        ad: MaxAd,
    ) = NetworkResponseData(request.networkName, request.placementId)
        .apply {
            biddingInfo.let { b ->
                b.putString("bid_network_ad_unit_id", ad.adUnitId ?: "")
                b.putString("bid_network_creative_id", ad.creativeId ?: "")
                b.putString("bid_network_name", ad.networkName ?: "")
                b.putDouble("bid_network_revenue", ad.revenue)
                b.putString("bid_network_placement_id", ad.networkPlacement ?: "")
                b.putString(
                    "bid_network_revenue_precision",
                    ad.revenuePrecision ?: "",
                )
                b.putLong("bid_request_latency_millis", ad.requestLatencyMillis)
                b.putDouble("priceFloor", request.priceFloor?.toDoubleOrNull() ?: MaxAdapter.PRICE_FLOOR_DEFAULT.toDouble())

                if (amazonSdkInitialized) {
                    // Reads the companion flag. Once any adapter instance has attached the APS
                    // rewarded result, every instance reports "true".
                    b.putString("bid_set_aps", amazonRVExistResult.toString())
                }
            }
        }

    private fun getMediationAdapterVersion(context: Context): String {
        // Each network becomes "name: sdk(adapter)", joined with ", " and with no trailing
        // separator. Example: two networks give "A: 1.0(1.0.0), B: 2.0(2.0.0)". No networks gives
        // an empty string.
        val builder = StringBuilder()
        val availableMediatedNetworks: List<MaxMediatedNetworkInfo> =
            AppLovinSdk.getInstance(context).availableMediatedNetworks!!
        availableMediatedNetworks.forEachIndexed { index, info ->
            builder.append(String.format("%s: %s(%s)", info.name, info.sdkVersion, info.adapterVersion))
            if (index + 1 < availableMediatedNetworks.size) {
                builder.append(", ")
            }
        }
        return builder.toString()
    }

    fun getNetworkInitListener(listener: onInitListener): AppLovinSdk.SdkInitializationListener {
        // Reports the SDK's isInitialized state when initialization completes, which can be false,
        // rather than assuming success.
        return AppLovinSdk.SdkInitializationListener {
            listener.onResultInit(
                AppLovinSdk.getInstance(mActivity).isInitialized,
            )
        }
    }

    fun getNetworkLoadListener(
        request: RVLoadRequest,
        listener: IMediationRewardedVideoAdListener,
    ): MaxRewardedAdListener {
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Stores the shared MAX instance for the placement together with this request's
                // listener. isLoaded and showPlacement read this entry, and closing the ad does
                // not remove it.
                mRewardVideoMap[request.placementId] = Pair(MaxRewardedAd.getInstance(request.placementId, mActivity), listener)
                // Kept so that getBiddingResponseInfo can answer for this placement.
                maxAdForBiddingInfo = ad
                listener.onAdLoaded(
                    createRVNetworkData(request, ad),
                )
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                maxRewardedAd = null
                maxAdForBiddingInfo = null
                // The "result" field tells a no-fill apart from other failures. No other rewarded
                // callback bundle carries it.
                val bundle = Bundle().apply {
                    putString("network_desc", error.message)
                    putInt("network_error_code", error.code)
                    putString("bid_network_error_message", error.mediatedNetworkErrorMessage)
                    putInt("bid_network_error_code", error.mediatedNetworkErrorCode)
                    // 204: no fill
                    if (error.code == MaxErrorCode.NO_FILL) {
                        putInt(
                            "result",
                            AdiscopeNetworkResult.RESULT_NO_FILL,
                        )
                    } else {
                        putInt(
                            "result",
                            AdiscopeNetworkResult.RESULT_COMMON_FAIL,
                        )
                    }
                }
                listener.onAdFailedToLoad(
                    NetworkResponseData(
                        request.networkName,
                        request.placementId,
                    ),
                    AdiscopeError.MEDIATION_ERROR,
                    bundle,
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                listener.onAdOpened(
                    createRVNetworkData(request, ad),
                )
            }

            override fun onAdClicked(ad: MaxAd) {
                listener.onClicked(
                    createRVNetworkData(request, ad),
                )
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                maxRewardedAd = null
                maxAdForBiddingInfo = null
                val bundle = Bundle().apply {
                    putString("network_desc", error.message)
                    putInt("network_error_code", error.code)
                    putString("bid_network_error_message", error.mediatedNetworkErrorMessage)
                    putInt("bid_network_error_code", error.mediatedNetworkErrorCode)
                }
                listener.onAdFailedToShow(
                    createRVNetworkData(request, ad),
                    AdiscopeError.MEDIATION_ERROR,
                    bundle,
                )
            }

            override fun onAdHidden(ad: MaxAd) {
                // Closing clears both fields, so bidding info is no longer available for this
                // placement.
                maxRewardedAd = null
                maxAdForBiddingInfo = null
                listener.onAdClosed(
                    createRVNetworkData(request, ad),
                )
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                // The reward amount is converted to Long, and a null label becomes an empty type
                // string.
                listener.onRewarded(
                    createRVNetworkData(request, ad),
                    object : RewardItem {
                        override fun getAmount(): Long {
                            return reward.amount.toLong()
                        }

                        override fun getType(): String {
                            return reward.label ?: ""
                        }
                    },
                )
            }
        }
    }

    private fun _sdkInitialize(listener: onInitListener) {
        // The rewarded path reads the AppLovin key under APP_ID from mInitServerParameters. If it
        // is missing, nothing is initialized and the listener is never called.
        mInitServerParameters.getString(getAppId())?.let { sdkKey ->
            val initConfig =
                AppLovinSdkInitializationConfiguration.builder(sdkKey, mActivity)
                    .setMediationProvider("max")
                    .build()
            val sdk = AppLovinSdk.getInstance(mActivity)
            sdk.settings.setCreativeDebuggerEnabled(false)
            sdk.initialize(
                initConfig,
                getNetworkInitListener(listener),
            )
        }
    }

    /**
     * The lifecycle hooks do nothing for this network.
     */
    override fun onResume() {}

    override fun onPause() {}

    override fun onDestroy() {}


    /**
     * The same APS key names are used on both paths. Rewarded reads them from
     * mInitServerParameters and interstitial from mServerParameters.
     */
    private fun getAmazonAppIdKey() : String{
        return MaxAdapter.AMAZON_APP_ID
    }

    private fun getAmazonSlotIdKey() : String{
        return MaxAdapter.AMAZON_SLOT_ID
    }

    private fun getRVTimeout() : Long{
        // networkTimeout is in milliseconds. Bundle.getInt returns 0 for a missing key, so a
        // missing or zero value falls back to 10000. Example: 5000 gives a 5 s polling window for
        // APS rewarded setup.
        return if (mInitServerParameters.getInt("networkTimeout") == 0) {
            10000L
        } else {
            mInitServerParameters.getInt("networkTimeout").toLong()
        }
    }

    companion object {
        /**
         * These constants are Bundle key names, not values.
         */
        private const val APP_ID = "app_id"
        private const val INTER_APP_ID = "appId"
        private const val PLACEMENT_ID = "placement_id"
        private const val NETWORK_NAME = "max"

        private const val AMAZON_APP_ID = "amazonAppId"
        private const val AMAZON_SLOT_ID = "amazonSlotId"

        /**
         * Local extra parameter keys under which the stored APS response or AdError is handed to
         * MAX.
         */
        private const val AMAZON_AD_RESPONSE = "amazon_ad_response"
        private const val AMAZON_AD_ERROR = "amazon_ad_error"

        @JvmStatic
        fun showDebug(activity: Activity) {
            // Without a key, the debugger opens only if MAX is already initialized.
            showDebug(activity, "")
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun showDebug(
            activity: Activity,
            sdkKey: String,
        ) {
            // With a key, MAX is initialized without a completion listener and the debugger is
            // opened right after. An empty key with an uninitialized SDK does nothing.
            if (AppLovinSdk.getInstance(activity).isInitialized) {
                AppLovinSdk.getInstance(activity).showMediationDebugger()
            } else {
                if (sdkKey.isNotEmpty()) {
                    val initConfig =
                        AppLovinSdkInitializationConfiguration.builder(sdkKey, activity)
                            .setMediationProvider("max")
                            .build()
                    AppLovinSdk.getInstance(activity).initialize(initConfig, null)
                    AppLovinSdk.getInstance(activity).showMediationDebugger()
                }
            }
        }

        /**
         * The extra-parameter key under which the price floor string is passed to MAX for both ad
         * kinds.
         */
        const val ECPM_PARAM_KEY = "jC7Fp"
        const val PRICE_FLOOR_KEY = "priceFloor"
        /**
         * Used as the string sent to MAX and parsed to 0.0 for the bidding info.
         */
        const val PRICE_FLOOR_DEFAULT = "0"

        /**
         * Shared by all adapter instances. amazonInitTime holds a start timestamp or an elapsed
         * time. amazonRVExistResult allows the single APS rewarded hand-over. amazonSdkInitialized
         * is set only by a successful polling tick.
         */
        var amazonInitTime = 0L
        var amazonRVExistResult = false
        var amazonSdkInitialized = false
    }
}
