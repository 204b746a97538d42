/*
 * Runs the offerwall network calls and turns each reply into an Outcome on its own LiveData
 * stream. Each public method gets the encoded user id from CoreController, builds an executor on
 * AdiscopeSession.adiscopeService, and hands it to AdiscopeSession.instance.request inside
 * viewModelScope, so the call is cancelled along with the ViewModel. Every callback posts either
 * Success with the body, or Error with the throwable (or null when the body is missing). Four of
 * the five methods bracket the request with showLoading and hideLoading. landingUrl is filled only
 * as a side effect of a successful joinCampaign.
 */
package com.fendabex.adiscope.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.factory.BaseLoadingViewModel
import com.fendabex.adiscope.core.model.SponsorshipValidateItem
import com.fendabex.adiscope.core.model.adv.CompleteOffer
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignDoneResult
import com.fendabex.adiscope.core.model.offerwallv2.response.OfferwallItemDetail
import com.fendabex.adiscope.core.result.Outcome
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.util.nrest.Callback
import com.fendabex.adiscope.util.nrest.Executor
import com.fendabex.adiscope.util.nrest.Response
import kotlinx.coroutines.launch

class OfferwallViewModel : BaseLoadingViewModel() {

    /**
     * Each request type has its own mutable stream, exposed read-only below, so results of
     * different calls never overwrite each other. A repeated call of the same method replaces that
     * stream's previous value.
     */
    private val _itemDetailLiveData = MutableLiveData<Outcome<OfferwallItemDetail>>()
    val itemDetailLiveData: LiveData<Outcome<OfferwallItemDetail>>
        get() = _itemDetailLiveData

    private val _joinLiveData = MutableLiveData<Outcome<OfferwallLandingInfo>>()
    val joinLiveData: LiveData<Outcome<OfferwallLandingInfo>>
        get() = _joinLiveData

    private val _validateLiveData = MutableLiveData<Outcome<SponsorshipValidateItem>>()
    val validateLiveData: LiveData<Outcome<SponsorshipValidateItem>>
        get() = _validateLiveData

    private val _completeLiveData = MutableLiveData<Outcome<CompleteOffer>>()
    val completeLiveData: LiveData<Outcome<CompleteOffer>>
        get() = _completeLiveData

    private val _campaignDoneLiveData = MutableLiveData<Outcome<CampaignDoneResult>>()
    val campaignDoneLiveData: LiveData<Outcome<CampaignDoneResult>>
        get() = _campaignDoneLiveData

    /**
     * Stays null until a joinCampaign reply has a non-null body. A later failed or empty join
     * leaves the previous value in place rather than clearing it.
     */
    var landingUrl: String? = null
        private set



    /**
     * network defaults to null but comes before groupId and campaignKey, so a caller that omits it
     * must name the parameters that follow.
     */
    fun loadItemDetail(
        unitId: String,
        network: String? = null,
        groupId: Int,
        campaignKey: String
    ) {
        showLoading()
        // The executor is built on the calling thread, and only the request itself runs in the
        // coroutine.
        val executor = AdiscopeSession.adiscopeService.postOfferwallV2ItemDetail(
            groupId,
            campaignKey,
            CoreController.instance.getEncodedFullUserId(unitId),
            network
        )

        viewModelScope.launch {
            AdiscopeSession.instance.request(executor!!, object : Callback<OfferwallItemDetail> {
                override fun onFailure(executor: Executor<OfferwallItemDetail>?, throwable: Throwable?) {
                    hideLoading()
                    // LiveData.value (setValue) must be called on the main thread, so these
                    // callbacks are expected to be delivered there.
                    _itemDetailLiveData.value = Outcome.Error(throwable)
                }
                override fun onResponse(executor: Executor<OfferwallItemDetail>?, response: Response<OfferwallItemDetail>?) {
                    hideLoading()
                    val itemDetail = response?.body()
                    if (itemDetail != null) {
                        _itemDetailLiveData.value = Outcome.Success(itemDetail)
                    } else {
                        // A reply without a body is reported the same way as a failure with no
                        // throwable, so observers can't tell the two apart.
                        _itemDetailLiveData.value = Outcome.Error(null)
                    }
                }
            })
        }
    }

    /**
     * Unlike the other methods, this one sends no network parameter and takes its two ids from
     * campaignKey alone.
     */
    fun validateSponsorship(unitId: String, campaignKey: String) {
        showLoading()
        // campaignKey holds two numeric ids separated by "|"
        val keys = campaignKey.split("|")
        // With campaignKey "12|34" the ids are 12 and 34, and any further parts such as "|56" are
        // ignored. A key without "|" throws IndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException; either way the throw happens before any request is made.
        val executor = AdiscopeSession.adiscopeService.sponsorshipValidateItemV2(
            keys[0].toInt(),
            keys[1].toInt(),
            CoreController.instance.getEncodedFullUserId(unitId)
        )
        viewModelScope.launch {
            AdiscopeSession.instance.request(executor!!, object : Callback<SponsorshipValidateItem> {
                override fun onFailure(executor: Executor<SponsorshipValidateItem>?, throwable: Throwable?) {
                    hideLoading()
                    _validateLiveData.value = Outcome.Error(throwable)
                }
                override fun onResponse(executor: Executor<SponsorshipValidateItem>?, response: Response<SponsorshipValidateItem>?) {
                    hideLoading()
                    val validate = response?.body()
                    if (validate != null) {
                        _validateLiveData.value = Outcome.Success(validate)
                    } else {
                        _validateLiveData.value = Outcome.Error(null)
                    }
                }
            })
        }
    }

    /**
     * The parameters reach requestComplete in a different order from this signature: the encoded
     * user id first, then network, campaignKey and popupId.
     */
    fun completeOffer(unitId: String, campaignKey: String, network: String, popupId: Int) {
        showLoading()
        val executor = AdiscopeSession.adiscopeService.requestComplete(
            CoreController.instance.getEncodedFullUserId(unitId),
            network,
            campaignKey,
            popupId
        )
        viewModelScope.launch {
            AdiscopeSession.instance.request(executor!!, object : Callback<CompleteOffer> {
                override fun onFailure(executor: Executor<CompleteOffer>?, throwable: Throwable?) {
                    hideLoading()
                    _completeLiveData.value = Outcome.Error(throwable)
                }
                override fun onResponse(executor: Executor<CompleteOffer>?, response: Response<CompleteOffer>?) {
                    hideLoading()
                    val complete = response?.body()
                    if (complete != null) {
                        _completeLiveData.value = Outcome.Success(complete)
                    } else {
                        _completeLiveData.value = Outcome.Error(null)
                    }
                }
            })
        }
    }

    fun joinCampaign(
        unitId: String,
        campaignKey: String,
        network: String?,
        groupId: Int,
        adCategory: String?,
        adSubType: String?,
        inventory: String,
        rank: Int,
        tabStation: String,
        orderType: String
    ) {
        showLoading()
        // The rewarded-check parameter and the "V2"/"V1" flag are read from the session when the
        // call is made. Switching isOfferwallV2 afterwards doesn't change a request that is
        // already built.
        val executor = AdiscopeSession.adiscopeService.getRequestJoin(
            CoreController.instance.getEncodedFullUserId(unitId),
            campaignKey,
            network,
            groupId,
            CoreController.instance.getRewardedCheckParam(),
            if (AdiscopeSession.instance.isOfferwallV2) "V2" else "V1",
            adCategory,
            adSubType,
            inventory,
            rank,
            tabStation,
            orderType
        )

        viewModelScope.launch {
            AdiscopeSession.instance.request(executor!!, object : Callback<OfferwallLandingInfo> {
                override fun onFailure(executor: Executor<OfferwallLandingInfo>?, throwable: Throwable?) {
                    hideLoading()
                    _joinLiveData.value = Outcome.Error(throwable)
                }

                override fun onResponse(executor: Executor<OfferwallLandingInfo>?, response: Response<OfferwallLandingInfo>?) {
                    hideLoading()
                    val landingInfo = response?.body()
                    if (landingInfo != null) {
                        // Stored before the Success value is posted, so an observer reacting to
                        // that Success already sees the new landingUrl.
                        landingUrl = landingInfo.actionUrl
                        _joinLiveData.value = Outcome.Success(landingInfo)
                    } else {
                        _joinLiveData.value = Outcome.Error(null)
                    }
                }
            })
        }
    }

    /**
     * Doesn't call showLoading or hideLoading, so the loading state shown by other calls is left
     * untouched.
     */
    fun postCampaignDone(
        unitId: String,
        packageParam: String?,
        popupId: Int,
        campaignKey: String
    ) {
        // popupId and campaignKey go first here, followed by the encoded user id and the optional
        // packageParam.
        val executor = AdiscopeSession.adiscopeService.postCampaignDoneResult(
            popupId,
            campaignKey,
            CoreController.instance.getEncodedFullUserId(unitId),
            packageParam
        )
        viewModelScope.launch {
            AdiscopeSession.instance.request(executor!!, object : Callback<CampaignDoneResult> {
                override fun onFailure(executor: Executor<CampaignDoneResult>?, throwable: Throwable?) {

                    // Only the error is posted; no loading indicator needs clearing, because this
                    // method never showed one.
                    _campaignDoneLiveData.value = Outcome.Error(throwable)
                }

                override fun onResponse(executor: Executor<CampaignDoneResult>?, response: Response<CampaignDoneResult>?) {
                    val item = response?.body()
                    if (item != null) {
                        _campaignDoneLiveData.value = Outcome.Success(item)
                    } else {
                        _campaignDoneLiveData.value = Outcome.Error(null)
                    }
                }
            })
        }
    }
}
