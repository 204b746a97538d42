package com.fendabex.adiscope.core.viewmodel

import android.net.Uri
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.factory.BaseLoadingViewModel
import com.fendabex.adiscope.core.image.ImageLoader
import com.fendabex.adiscope.core.model.adv.CampaignDone
import com.fendabex.adiscope.core.model.adv.UserHistory
import com.fendabex.adiscope.core.model.offerwallv2.response.InquiryResult
import com.fendabex.adiscope.core.model2.ImageResult
import com.fendabex.adiscope.core.model2.SectionItem
import com.fendabex.adiscope.core.result.Outcome
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.util.nrest.Callback
import com.fendabex.adiscope.util.nrest.Executor
import com.fendabex.adiscope.util.nrest.RequestFile
import com.fendabex.adiscope.util.nrest.Response
import kotlinx.coroutines.launch

/**
 * The V2 inquiry form's data: the user's completed campaigns to ask about, the picked screenshot,
 * and the answers to the inquiry (without a screenshot in [inquiryState], with one in
 * [submitState]).
 */
class DocumentInquiryViewModel(private val imageLoader: ImageLoader) : BaseLoadingViewModel() {
    private var unitId: String = ""

    var doneItems: List<SectionItem.DoneItem> = emptyList()
        private set
    val titles: List<String> get() = doneItems.map { it.title }
    val joinDates: List<String> get() = doneItems.map { it.attendDate }

    private val _formValid = MutableLiveData<Boolean>()
    val formValid: LiveData<Boolean> = _formValid
    private val _inquiryState = MutableLiveData<Outcome<Boolean>>()
    val inquiryState: LiveData<Outcome<Boolean>> = _inquiryState
    private val _submitState = MutableLiveData<Outcome<InquiryResult?>>()
    val submitState: LiveData<Outcome<InquiryResult?>> = _submitState
    private val _uploadState = MutableLiveData<Outcome<ImageResult>>()
    val uploadState: LiveData<Outcome<ImageResult>> = _uploadState

    /** Loads the unit's completed campaigns, the ones an inquiry can be about; then [loaded] runs (the form reads them). */
    fun loadHistory(unitId: String, loaded: () -> Unit) {
        this.unitId = unitId
        showLoading()
        val executor = AdiscopeSession.getAdiscopeServiceInstance()
            .getUserHistory(CoreController.getInstance().getEncodedFullUserId(unitId))
        AdiscopeSession.instance.request(executor, object : Callback<UserHistory> {
            override fun onResponse(executor: Executor<UserHistory>, response: Response<UserHistory>) {
                hideLoading()
                doneItems = response.body()?.doneOfferwallList.orEmpty().map { it.toDoneItem() }
                loaded()
            }

            override fun onFailure(executor: Executor<UserHistory>, t: Throwable) {
                hideLoading()
                loaded()
            }
        })
    }

    private fun CampaignDone.toDoneItem() = SectionItem.DoneItem(
        doneDate = DateFormat.format("yyyy.MM.dd", doneTime * 1000L).toString(),
        doneTime = doneTime,
        attendDate = DateFormat.format("yyyy.MM.dd", attendTime * 1000L).toString(),
        attendTime = attendTime,
        title = title ?: "",
        rewardAmount = rewardAmount,
        rewardUnit = rewardUnit ?: "",
        adiscopeTraceId = adiscopeTraceId ?: "",
        network = network ?: "",
        groupId = groupId.toString(),
        campaignKey = campaignKey ?: "",
        itemId = sponsorshipItem?.itemId?.toString() ?: "",
    )

    /** Sends the inquiry; about a campaign when its keys are given, with the screenshot when there is one. */
    fun inquire(
        campaignKey: String = "",
        network: String = "",
        groupId: String = "",
        itemId: String = "",
        adiscopeTraceId: String = "",
        orderNum: String,
        joinMission: String,
        userName: String,
        content: String,
        email: String,
        joinId: String,
        phone: String,
        joinDate: String,
        file: RequestFile? = null,
    ) {
        val service = AdiscopeSession.getAdiscopeServiceInstance()
        val userId = CoreController.getInstance().getEncodedFullUserId(unitId)
        showLoading()
        if (file == null) {
            val executor = service.requestInquiry(campaignKey, joinMission, network, userName, content, email, userId,
                joinId, phone, joinDate, groupId, itemId, adiscopeTraceId, orderNum)
            AdiscopeSession.instance.request(executor, object : Callback<Void> {
                override fun onResponse(executor: Executor<Void>, response: Response<Void>) {
                    hideLoading()
                    _inquiryState.value = Outcome.Success(response.isSuccessful)
                }

                override fun onFailure(executor: Executor<Void>, t: Throwable) {
                    hideLoading()
                    _inquiryState.value = Outcome.Error(t)
                }
            })
        } else {
            val executor = service.requestInquiryWithFile(campaignKey, joinMission, network, userName, content, email, userId,
                joinId, phone, joinDate, groupId, itemId, adiscopeTraceId, orderNum, file)
            AdiscopeSession.instance.request(executor, object : Callback<InquiryResult> {
                override fun onResponse(executor: Executor<InquiryResult>, response: Response<InquiryResult>) {
                    hideLoading()
                    _submitState.value = Outcome.Success(response.body())
                }

                override fun onFailure(executor: Executor<InquiryResult>, t: Throwable) {
                    hideLoading()
                    _submitState.value = Outcome.Error(t)
                }
            })
        }
    }

    /** Makes the picked image ready for upload. */
    fun uploadImage(uri: Uri) {
        viewModelScope.launch {
            _uploadState.value = try {
                Outcome.Success(imageLoader.load(uri))
            } catch (e: Exception) {
                Outcome.Error(e)
            }
        }
    }
}
