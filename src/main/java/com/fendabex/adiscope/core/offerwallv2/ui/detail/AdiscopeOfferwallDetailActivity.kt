/*
 * Shows the detail of one offerwall or sponsorship campaign and runs the join flow for it.
 * onCreate reads the intent extras, which pick either a sponsorship id or a CampaignItem and ask
 * the view model to load the detail. observeViewModel then reacts to the view model's LiveData
 * streams. The join button sends a validate, join or complete request depending on ad type and
 * currentJoinState. When a request opens an external URL, waitingForReturn is set, and onRestart
 * then asks for campaign-done status, which recomputes the join state and the button. The fields
 * itemDetail, currentJoinState, actionCompleted and sponsorshipId are shared by these callbacks,
 * and finishWithResult turns them into the result handed back to the caller.
 */
package com.fendabex.adiscope.core.offerwallv2.ui.detail

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.analytics.ReportLogQueue
import com.fendabex.adiscope.core.cache.OfferwallUtils
import com.fendabex.adiscope.core.device.AuthChecker
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.device.PackageChecker
import com.fendabex.adiscope.core.dialog.OfferwallDialog
import com.fendabex.adiscope.core.consent.OfferwallEvents
import com.fendabex.adiscope.core.model.SponsorshipValidateItem
import com.fendabex.adiscope.core.model.adv.AdType
import com.fendabex.adiscope.core.model.adv.OfferwallItem
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignDoneResult
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem
import com.fendabex.adiscope.core.model.offerwallv2.response.OfferwallItemDetail
import com.fendabex.adiscope.core.model.offerwallv2.response.Theme
import com.fendabex.adiscope.core.model2.DialogErrorType
import com.fendabex.adiscope.core.model2.DialogType
import com.fendabex.adiscope.core.model2.JoinState
import com.fendabex.adiscope.core.offerwallv2.ui.base.BaseActivity
import com.fendabex.adiscope.core.offerwallv2.ui.document.AdiscopeDocumentActivity
import com.fendabex.adiscope.core.offerwallv2.ui.main.AdiscopeOfferwallActivity
import com.fendabex.adiscope.core.result.Outcome
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.core.ui.DialogFactory
import com.fendabex.adiscope.core.image.ImageLoader
import com.fendabex.adiscope.core.view.ViewStyler
import com.fendabex.adiscope.core.viewmodel.OfferwallViewModel
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsActivityAdiscopeOfferwallDetailBinding
import com.fendabex.adiscope.util.Utils
import java.util.Locale

/**
 * Adiscope Offerwall Detail Activity
 * 오퍼월 캠페인 상세 화면
 * - 상세 정보 로딩 -> 참여/완료 -> 결과 반환
 */
class AdiscopeOfferwallDetailActivity : BaseActivity<OfferwallViewModel>(), View.OnClickListener {

    companion object {
    }

    private lateinit var binding: NpsActivityAdiscopeOfferwallDetailBinding
    /**
     * Assigned only on the CAMPAIGN_ITEM path of readIntentExtras. logEvent reads its adCategory
     * when the loaded detail is an offerwall CPA item.
     */
    private lateinit var campaignItem: CampaignItem
    /**
     * Assigned when a detail load succeeds without a server title/message pair. The join,
     * complete, campaign-done, logging and result paths all read it.
     */
    private lateinit var itemDetail: OfferwallItemDetail
    /**
     * Non-null only when a THEME extra was passed. Its rewardUnitImgUrl is copied into
     * rewardImageUrl, and its presence triggers the toolbar setup and the theme colors.
     */
    private var theme: Theme? = null
    /**
     * Entry parameters from the intent; an empty string or -1 means absent. They are forwarded to
     * joinCampaign and openAdUrlWithDetails, and logEvent skips each one while it still holds its
     * default.
     */
    private var unitId = ""
    private var inventory = ""
    private var rank = -1
    private var tabStation = ""
    private var orderType = ""
    private var rewardImageUrl = ""

    /**
     * -1 means the screen was not opened for a sponsorship id. Otherwise finishWithResult returns
     * this id when no action has completed.
     */
    private var sponsorshipId = -1
    /**
     * Holds the boolean returned by the URL-opening helpers, so it is true only if an external
     * page was actually opened. onRestart consumes it once.
     */
    private var waitingForReturn = false
    /**
     * Set to true on every Success outcome of the validate, join and complete streams, before the
     * result code inside is checked.
     */
    private var actionCompleted = false  // 참여/완료 성공 여부
    /**
     * Written by updateJoinState and by a successful complete result. onClick and logEvent read it
     * to choose a branch and a step.
     */
    private lateinit var currentJoinState: JoinState

    /**
     * The view model is scoped to this activity, so its LiveData outlives configuration changes
     * together with the activity's view model store.
     */
    override val viewModel: OfferwallViewModel by viewModels()

    /** Activity 초기화 및 ViewBinding 설정, 인텐트 데이터 파싱 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a CoreController activity the screen closes before inflating. Returning here
        // keeps the later code from touching the lateinit binding.
        if (!CoreController.instance.hasActivity()) {
            finish()
            return
        }
        binding = NpsActivityAdiscopeOfferwallDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // readIntentExtras runs after setContentView because it changes views through binding. The
        // load it starts is observed afterwards, which works because LiveData delivers its latest
        // value to an observer once the observer becomes active.
        readIntentExtras()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates the document menu and swaps the document item's icon for the selector drawable,
        // when that item exists.
        menuInflater.inflate(R.menu.nps_menu_document, menu)
        menu.findItem(R.id.menu_item_document)?.icon =
            ContextCompat.getDrawable(this, R.drawable.nps_selector_ic_document)
        return super.onCreateOptionsMenu(menu)
    }

    /** 옵션 메뉴 아이템 클릭 시 처리 (뒤로가기, 문서 보기) */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow goes through finishWithResult, the same as system back, so a
            // result is always set before closing.
            android.R.id.home -> {
                finishWithResult()
                return true
            }
            R.id.menu_item_document -> {
                openDocument()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * onRestart runs when the activity comes back after being stopped, which is what happens after
     * an external URL was opened.
     */
    override fun onRestart() {
        super.onRestart()
        if (waitingForReturn) {
            // The flag is cleared first so that later restarts do not post again. The response
            // arrives through campaignDoneLiveData, which refreshes the button.
            waitingForReturn = false
            itemDetail.let {
                viewModel.postCampaignDone(unitId, it.network, it.groupId, it.campaignKey)
            }
        }
    }

    /** 결과 설정 후 화면 종료 (참여 시 캠페인 키, 스폰서십 진입 시 스폰서십 ID 반환) */
    private fun finishWithResult() {
        // The checks run in a fixed order. A completed action returns ITEM_KEY, otherwise a
        // sponsorship entry returns SPONSORSHIP_ID, otherwise RESULT_CANCELED. Example: with
        // sponsorship id 42, a successful validation sets actionCompleted, so the caller gets
        // ITEM_KEY instead of 42.
        if (actionCompleted) {
            val intent = Intent(this, AdiscopeOfferwallActivity::class.java)
            intent.putExtra("ITEM_KEY", itemDetail.campaignKey)
            setResult(RESULT_OK, intent)
        } else if (sponsorshipId != -1) {
            setResult(
                RESULT_OK,
                Intent(this, AdiscopeOfferwallActivity::class.java).putExtra("SPONSORSHIP_ID", sponsorshipId)
            )
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /** 인텐트 데이터 파싱 - THEME, UNIT_ID, CAMPAIGN_ITEM 등 추출 */
    private fun readIntentExtras() {
        binding.apply {
            // The content stays hidden until bindItemDetail has filled it and makes it visible.
            npsOfferwallDetailScroll.visibility = View.INVISIBLE
            npsOfferwallDetailBottomSheet.visibility = View.INVISIBLE
            npsOfferwallDetailBtnJoin.setOnClickListener(this@AdiscopeOfferwallDetailActivity)
        }
        // Every extra, including the request that loads the detail, is read only when the intent
        // has extras and a THEME extra. Without them nothing loads and the content stays
        // invisible, but the back callback below is still registered.
        if (intent.extras != null && intent.getSerializableExtra("THEME") != null) {
            theme = intent.getSerializableExtra("THEME") as Theme?
            theme?.let {
                rewardImageUrl = it.rewardUnitImgUrl
                setupToolbar()
                applyThemeColors()
            }
            // Each extra replaces its default only when present. For RANK, the value -1 itself is
            // treated as missing.
            if (intent.getStringExtra("UNIT_ID") != null) {
                unitId = intent.getStringExtra("UNIT_ID")!!
            }
            if (intent.getStringExtra("INVENTORY") != null) {
                inventory = intent.getStringExtra("INVENTORY")!!
            }
            if (intent.getIntExtra("RANK", -1) != -1) {
                rank = intent.getIntExtra("RANK", -1)
            }
            if (intent.getStringExtra("TAB_STATION") != null) {
                tabStation = intent.getStringExtra("TAB_STATION")!!
            }
            if (intent.getStringExtra("ORDER_TYPE") != null) {
                orderType = intent.getStringExtra("ORDER_TYPE")!!
            }
            // A sponsorship id takes priority over a CAMPAIGN_ITEM when both are present.
            if (intent.getIntExtra("SHOW_DETAIL_SPONSORSHIP_ID", -1) != -1) {
                val id = intent.getIntExtra("SHOW_DETAIL_SPONSORSHIP_ID", -1)
                if (id == -1) {
                    if (supportFragmentManager.isDestroyed) {
                        return
                    }
                    val dialog = DialogFactory.showDialog(
                        this, DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR,
                        onConfirmAction = { finish() }
                    )
                    dialog.show(supportFragmentManager, "")
                } else {
                    // A sponsorship detail is requested with its id as the campaign key and group
                    // 0, without a network argument.
                    sponsorshipId = id
                    viewModel.loadItemDetail(unitId, groupId = 0, campaignKey = sponsorshipId.toString())
                }
            } else if (intent.getSerializableExtra("CAMPAIGN_ITEM") != null) {
                intent.getSerializableExtra("CAMPAIGN_ITEM")?.let {
                    val item = it as CampaignItem
                    // The item is kept so that logEvent can read its adCategory. The load then
                    // uses the item's network, group and key.
                    campaignItem = item
                    viewModel.loadItemDetail(unitId, item.network, item.groupId, item.campaignKey)
                }
            }
        }
        // The callback is tied to this activity's lifecycle. System back goes through
        // finishWithResult, so the result rules above apply.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithResult()
            }
        })
    }

    /** ViewModel LiveData 관찰 설정 */
    private fun observeViewModel() {
        // The overlay follows the view model's loading flag.
        viewModel.loading.observe(this) {
            if (it) showLoading() else hideLoading()
        }

        viewModel.itemDetailLiveData.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    val detail = result.data
                    // When the server sends both a title and a message, the detail is treated as a
                    // refusal. It is neither stored nor bound, and confirming the dialog closes
                    // the screen.
                    if (!detail.clientTitle.isNullOrEmpty() && !detail.clientMessage.isNullOrEmpty()) {
                        // Dialogs are only shown while the fragment manager is alive, because a
                        // destroyed FragmentManager rejects new transactions.
                        if (!supportFragmentManager.isDestroyed) {
                            val dialog = DialogFactory.showSimpleDialog(
                                title = detail.clientTitle,
                                subtitle = detail.clientMessage,
                                iconId = R.drawable.nps_ic_error,
                                onConfirmAction = { finishWithResult() }
                            )
                            dialog.show(supportFragmentManager, "")
                        }
                    } else {
                        // itemDetail must be stored before logEvent, which reads it to build its
                        // parameters.
                        itemDetail = detail
                        bindItemDetail(detail)
                        logEvent("offerwall2AdClk1")
                    }
                }

                is Outcome.Error -> {
                    // backpressed is true because no detail is shown, so confirming a server error
                    // closes the screen.
                    showError(result.exception, true)
                }

                Outcome.Empty -> {}
            }
        }

        viewModel.validateLiveData.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    actionCompleted = true
                    handleSponsorshipValidation(result.data)
                }

                is Outcome.Error -> {
                    Logger2.log("sponsorship failed => ${result.exception?.localizedMessage}")
                    showError(result.exception)
                }

                Outcome.Empty -> {}
            }
        }

        viewModel.joinLiveData.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    actionCompleted = true
                    val landingInfo = result.data
                    // isResult together with code 1 means the landing info can be used. Any other
                    // combination goes to an error dialog.
                    if (landingInfo.isResult && landingInfo.code == 1) {
                        waitingForReturn = Utils.openUrl(this, landingInfo.actionUrl)
                    } else {
                        if (!supportFragmentManager.isDestroyed) {
                            // If the server supplies a title and message, createErrorDialog uses
                            // them. Otherwise createJoinErrorDialog uses built-in texts. Both
                            // receive the refresh campaign and URL for codes that offer a
                            // replacement campaign.
                            val dialog = if (!landingInfo.clientTitle.isNullOrEmpty() && !landingInfo.clientMessage.isNullOrEmpty()) {
                                createErrorDialog(
                                    landingInfo.code,
                                    landingInfo.clientTitle,
                                    landingInfo.clientMessage,
                                    landingInfo.refreshCampaign,
                                    landingInfo.refreshActionUrl
                                )
                            } else {
                                createJoinErrorDialog(
                                    landingInfo.code,
                                    landingInfo.refreshCampaign,
                                    landingInfo.refreshActionUrl
                                )
                            }
                            dialog.show(supportFragmentManager, "")
                        }
                    }
                }

                is Outcome.Error -> {
                    Logger2.log("failed to requestJoin => ${result.exception?.localizedMessage}")
                    showError(result.exception)
                }

                Outcome.Empty -> {}
            }
        }

        viewModel.completeLiveData.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    actionCompleted = true
                    val completeOffer = result.data
                    // A successful completion sets COMPLETED, and updateJoinButton then disables
                    // the button.
                    if (completeOffer.isResult && completeOffer.code == 1) {
                        currentJoinState = JoinState.COMPLETED
                        updateJoinButton(currentJoinState, itemDetail.adType)
                    } else {
                        if (!supportFragmentManager.isDestroyed) {
                            val dialog = if (!completeOffer.clientTitle.isNullOrEmpty() && !completeOffer.clientMessage.isNullOrEmpty()) {
                                // No refresh campaign or URL is passed here, so a completion
                                // failure never shows the refresh-reward dialog.
                                createErrorDialog(completeOffer.code, completeOffer.clientTitle, completeOffer.clientMessage)
                            } else {
                                createJoinErrorDialog(completeOffer.code)
                            }
                            dialog.show(supportFragmentManager, "")
                        }
                    }
                }

                is Outcome.Error -> {
                    Logger2.log("failed to completeOffer => ${result.exception?.localizedMessage}")
                    showError(result.exception)
                }

                Outcome.Empty -> {}
            }
        }

        viewModel.campaignDoneLiveData.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    // The state is recomputed from the fresh done info before the button and the
                    // CPCA panel, because both read currentJoinState.
                    val data = itemDetail
                    val doneInfo = result.data
                    updateJoinState(doneInfo, data.adType)
                    updateJoinButton(currentJoinState, data.adType)
                    if (AdType.isSponsorshipCPCA(data.adType) || AdType.isOfferwallCPCA(data.adType)) {
                        bindCpcaState(currentJoinState, data)
                    }
                }

                is Outcome.Error -> {
                    Logger2.log("failed to campaign done => ${result.exception?.localizedMessage}")
                    showError(result.exception)
                }

                Outcome.Empty -> {}
            }
        }
    }

    /** Toolbar 설정 (제목, 뒤로가기 버튼) */
    fun setupToolbar() {
        // The toolbar becomes the action bar with its own title hidden. The title view is cleared
        // here and filled later by bindItemDetail.
        setSupportActionBar(binding.npsOfferwallV2Toolbar)
        binding.npsOfferwallDetailTvTitle.text = ""
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.nps_selector_ic_chevron_left)
            setDisplayShowTitleEnabled(false)
        }
    }

    /** 테마 색상 적용 (toolbar, 아이콘, 텍스트, 버튼) */
    private fun applyThemeColors() {
        binding.apply {
            // Every theme tint uses DialogFactory.dialogStyle. This runs only when a THEME
            // extra was present.
            npsOfferwallV2Toolbar.setBackgroundColor(DialogFactory.dialogStyle)
            DrawableCompat.setTint(DrawableCompat.wrap(npsOfferwallDetailIvJoinIcon.drawable), DialogFactory.dialogStyle)
            DrawableCompat.setTint(DrawableCompat.wrap(npsOfferwallDetailIvNoticeIcon.drawable), DialogFactory.dialogStyle)
            npsOfferwallDetailTvReward.setTextColor(DialogFactory.dialogStyle)
            npsOfferwallDetailTvCpcaReward1.setTextColor(DialogFactory.dialogStyle)
            npsOfferwallDetailTvCpcaReward2.setTextColor(DialogFactory.dialogStyle)
            // The enabled look comes from the theme color, while the disabled background and both
            // text colors come from SDK color resources.
            ViewStyler.styleJoinButton(
                button = npsOfferwallDetailBtnJoin,
                style = DialogFactory.dialogStyle,
                disableStyle = resources.getColor(R.color.nps_interaction_disable),
                cornerPixel = 16f,
                textColor = resources.getColor(R.color.nps_common100),
                disableTextColor = resources.getColor(R.color.nps_label_disable)
            )

        }
    }

    // ==================== UI 이벤트 ====================

    /** 버튼 클릭 이벤트 핸들러 */
    override fun onClick(v: View?) {
        binding.apply {
            if (v == npsOfferwallDetailBtnJoin) {
                CoreController.instance.runIfAllowed {
                    // Joining requires the tracking id to be authorized. Otherwise the ADID dialog
                    // is shown instead of any request.
                    if (AuthChecker.isAuthorized(CoreController.instance.trackingId)) {
                        itemDetail.let {
                            // There are three branches, tried in order. A sponsorship that can
                            // participate is validated. A CPI already ONGOING is completed or
                            // resumed. Anything else is logged and then joined or completed.
                            // Example: a CPI in state BEFORE whose app is not installed reaches
                            // the last branch and calls joinCampaign.
                            if (AdType.isSponsorship(it.adType)
                                && it.doneInfo != null && it.doneInfo!!.isCanParticipate
                            ) {
                                viewModel.validateSponsorship(unitId, it.campaignKey)
                                logEvent("offerwall2AdClk2")
                            } else if (AdType.isOfferwallCPI(it.adType)
                                && currentJoinState == JoinState.ONGOING
                            ) {
                                // An installed CPI app means the install step is done, so
                                // completion is requested instead of another join.
                                if (isPackageInstalled(it.packageName)) {
                                    viewModel.completeOffer(unitId, it.campaignKey, it.network, it.groupId)
                                } else {
                                    // If the view model already holds a landing URL, it is
                                    // reopened directly and no new join request is sent.
                                    val landingUrl = viewModel.landingUrl
                                    if (landingUrl != null) {
                                        waitingForReturn = Utils.openUrl(this@AdiscopeOfferwallDetailActivity, landingUrl)
                                    } else {
                                        viewModel.joinCampaign(
                                            unitId, it.campaignKey, it.network, it.groupId,
                                            adCategory = it.adCategory, adSubType = it.adSubType,
                                            inventory = inventory, rank = rank,
                                            tabStation = tabStation, orderType = orderType
                                        )
                                    }
                                }
                            } else {
                                // Only this branch and the sponsorship branch log
                                // offerwall2AdClk2. The ONGOING CPI branch sends no click event.
                                logEvent("offerwall2AdClk2")
                                if (AdType.isOfferwallCPI(it.adType) && isPackageInstalled(it.packageName)) {
                                    viewModel.completeOffer(unitId, it.campaignKey, it.network, it.groupId)
                                } else {
                                    viewModel.joinCampaign(
                                        unitId, it.campaignKey, it.network, it.groupId,
                                        adCategory = it.adCategory, adSubType = it.adSubType,
                                        inventory = inventory, rank = rank,
                                        tabStation = tabStation, orderType = orderType
                                    )
                                }
                            }
                        }
                    } else if (!supportFragmentManager.isDestroyed) {
                        val dialog = DialogFactory.showDialogOfType(this@AdiscopeOfferwallDetailActivity, DialogType.ADID)
                        dialog.show(supportFragmentManager, "")
                    }
                }
            }
        }
    }

    // ==================== 네비게이션 ====================

    /** 가이드 문서 화면 열기 */
    private fun openDocument() {
        // The FAQ tap is reported through both OfferwallEvents channels before the document screen
        // opens with the same unit id.
        OfferwallEvents.logEvent(this, "detail_faq")
        OfferwallEvents.logFirebaseEvent(this, "detail_faq")
        val intent = Intent(this, AdiscopeDocumentActivity::class.java)
        intent.putExtra("UNIT_ID", this@AdiscopeOfferwallDetailActivity.unitId)
        startActivity(intent)
    }

    // ==================== 버튼 상태 ====================

    /** 초기 상태 버튼 텍스트 반환 */
    private fun getJoinButtonText(adType: String): String = when (adType) {
        "CPI", "SP_CPI"  -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpi)
        "CPS", "SP_CPS"  -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cps)
        "CPA", "SP_CPA"  -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpa)
        "CPE", "SP_CPE"  -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpe)
        "CPC"            -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpc)
        "CPCA", "SP_CPCA" -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpca)
        else -> ""
    }

    /** 진행중 상태 버튼 텍스트 반환 (CPI/CPCA/CPC는 별도 표시, 나머지는 초기 텍스트 재사용) */
    private fun getOngoingButtonText(adType: String): String = when (adType) {
        "CPI", "SP_CPI"  -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpi_check_install)
        "CPCA", "SP_CPCA" -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpa)
        "CPC"            -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_cpc)
        else -> getJoinButtonText(adType)
    }

    /** 완료 상태 버튼 텍스트 반환 (CPS만 특수, 나머지 공통) */
    private fun getCompletedButtonText(adType: String): String = when (adType) {
        "" -> ""
        "CPS", "SP_CPS" -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_completed_cps)
        else -> resources.getString(R.string.nps_offerwall_v2_detail_join_btn_completed)
    }


    // ==================== 상태 관리 ====================

    /** CampaignDoneResult 기반으로 currentJoinState 결정 */
    private fun updateJoinState(doneInfo: CampaignDoneResult, adType: String) {
        // The order decides. A campaign that cannot be joined is COMPLETED for any type. CPCA
        // becomes ONGOING once clickDoneTime is above 0, and a missing cpcaInfo counts as 0. CPI
        // becomes ONGOING once clicked. Example: CPCA with isCanParticipate true and clickDoneTime
        // 5 gives ONGOING.
        currentJoinState = when {
            !doneInfo.isCanParticipate -> JoinState.COMPLETED
            AdType.isOfferwallCPCA(adType) || AdType.isSponsorshipCPCA(adType) ->
                if ((doneInfo.cpcaInfo?.clickDoneTime ?: 0L) > 0L) JoinState.ONGOING else JoinState.BEFORE

            AdType.isOfferwallCPI(adType) && doneInfo.isClicked -> JoinState.ONGOING
            else -> JoinState.BEFORE
        }
    }

    /** JoinState 기반 버튼 텍스트 및 활성화 상태 업데이트 */
    private fun updateJoinButton(state: JoinState, adType: String) {
        binding.npsOfferwallDetailBtnJoin.apply {
            text = when (state) {
                JoinState.BEFORE -> getJoinButtonText(adType)
                JoinState.ONGOING -> getOngoingButtonText(adType)
                JoinState.COMPLETED -> getCompletedButtonText(adType)
            }
            // Only COMPLETED disables the button, so BEFORE and ONGOING both accept taps.
            isEnabled = state == JoinState.BEFORE || state == JoinState.ONGOING
        }
    }

    /**
     * A null package is never installed. Otherwise the app must be installed and also have a
     * launch intent.
     */
    private fun isPackageInstalled(packageName: String?): Boolean {
        if (packageName == null) return false
        return PackageChecker.isInstalled(this, packageName) && PackageChecker.hasLaunchIntent(this, packageName)
    }

    /** 서버 메시지를 사용하는 에러 다이얼로그 생성 (캠페인 반환 포함) */
    private fun createErrorDialog(
        code: Int,
        title: String,
        message: String,
        refreshCampaign: OfferwallItem? = null,
        refreshUrl: String? = null
    ): OfferwallDialog {
        when (code) {
            // For these codes, a refresh campaign and a non-empty URL give a refresh-reward
            // dialog. The visible reward text is replaced by the new amount first, and confirming
            // opens the URL. Without them, a simple dialog appears that closes the screen on
            // confirm, except for code 4000.
            1100, 4000, 4100, 4300, 6100 -> {
                return if (refreshCampaign != null && !refreshUrl.isNullOrEmpty()) {
                    val refreshReward = OfferwallUtils.formatAmount(refreshCampaign.rewardAmount, refreshCampaign.rewardUnit, false)
                    binding.npsOfferwallDetailTvReward.text = refreshReward
                    DialogFactory.showDialog(
                        this,
                        DialogType.REFRESH_REWARD,
                        onConfirmAction = { waitingForReturn = Utils.openUrl(this, refreshUrl) },
                        campaignName = refreshReward
                    )
                } else {
                    DialogFactory.showSimpleDialog(
                        title = title,
                        subtitle = message,
                        iconId = R.drawable.nps_ic_error,
                        onConfirmAction = { if (code != 4000) finishWithResult() }
                    )
                }
            }
            // These codes always close the screen when confirmed.
            3100, 3200, 4500, 4600, 4700 -> {
                return DialogFactory.showSimpleDialog(
                    title = title,
                    subtitle = message,
                    iconId = R.drawable.nps_ic_error,
                    onConfirmAction = { finishWithResult() }
                )
            }
            // Code 1000 has no confirm action, so the screen stays open after the dialog.
            1000 -> {
                return DialogFactory.showSimpleDialog(
                    title = title,
                    subtitle = message,
                    iconId = R.drawable.nps_ic_error
                )
            }
            else -> {
                // Any other code shows the generic unknown error, and confirming it closes the
                // screen.
                return DialogFactory.showDialog(
                    this, DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR,
                    onConfirmAction = { finishWithResult() }
                )
            }
        }
    }

    /** 참여/완료 실패 에러 다이얼로그 생성 (캠페인 반환 포함) */
    private fun createJoinErrorDialog(
        code: Int,
        refreshCampaign: OfferwallItem? = null,
        refreshUrl: String? = null
    ): OfferwallDialog {
        // Same grouping as createErrorDialog, but with built-in dialog types in place of server
        // text. Codes 3100, 3200 and 4700 map to specific error types that close the screen on
        // confirm.
        when (code) {
            1000 -> {
                // As in createErrorDialog, code 1000 leaves the screen open.
                return DialogFactory.showDialogOfType(this, DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR)
            }
            3100 -> {
                return DialogFactory.showDialog(
                    this, DialogType.ERROR, DialogErrorType.ALREADY_JOIN,
                    onConfirmAction = { finishWithResult() }
                )
            }
            3200 -> {
                return DialogFactory.showDialog(
                    this, DialogType.ERROR, DialogErrorType.NO_JOIN_HISTORY,
                    onConfirmAction = { finishWithResult() }
                )
            }
            4700 -> {
                return DialogFactory.showDialog(
                    this, DialogType.ERROR, DialogErrorType.NOT_ELIGIBLE_PARTICIPATION,
                    onConfirmAction = { finishWithResult() }
                )
            }
            1100, 4000, 4100, 4300, 6100 -> {
                return if (refreshCampaign != null && !refreshUrl.isNullOrEmpty()) {
                    val refreshReward = OfferwallUtils.formatAmount(refreshCampaign.rewardAmount, refreshCampaign.rewardUnit, false)
                    binding.npsOfferwallDetailTvReward.text = refreshReward
                    DialogFactory.showDialog(
                        this,
                        DialogType.REFRESH_REWARD,
                        onConfirmAction = { waitingForReturn = Utils.openUrl(this, refreshUrl) },
                        campaignName = refreshReward
                    )
                } else {
                    // This is the fallback when a refreshable code has no replacement. Example:
                    // 4100 shows NO_JOIN_HISTORY, 6100 shows CLOSED_CAMPAIGN, and 1100, 4000 and
                    // 4300 show the unknown error. Of these, only 4000 keeps the screen open on
                    // confirm.
                    when (code) {
                        4100 -> DialogFactory.showDialog(
                            this, DialogType.ERROR, DialogErrorType.NO_JOIN_HISTORY,
                            onConfirmAction = { finishWithResult() }
                        )
                        6100 -> DialogFactory.showDialog(
                            this, DialogType.ERROR, DialogErrorType.CLOSED_CAMPAIGN,
                            onConfirmAction = { finishWithResult() }
                        )
                        else -> DialogFactory.showDialog(
                            this, DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR,
                            onConfirmAction = { if (code != 4000) finishWithResult() }
                        )
                    }
                }
            }
            else -> {
                return DialogFactory.showDialog(
                    this, DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR,
                    onConfirmAction = { finishWithResult() }
                )
            }
        }
    }

    /** 로딩 오버레이 표시 */
    private fun showLoading() {
        binding.npsOfferwallV2LoadingView.visibility = View.VISIBLE
    }

    /** 로딩 오버레이 숨김 */
    private fun hideLoading() {
        // GONE also removes the overlay from layout, so it takes no space while hidden.
        binding.npsOfferwallV2LoadingView.visibility = View.GONE
    }


    /** 통신 실패 다이얼로그 표시 (backpressed 이면 확인 시 화면 종료) */
    private fun showError(throwable: Throwable?, backpressed: Boolean = false) {
        // Nothing is shown once the fragment manager is destroyed.
        if (supportFragmentManager.isDestroyed) return
        // With an exception, the server-error dialog appears and closes the screen on confirm only
        // when backpressed is set. With a null exception, the unknown-error dialog has no confirm
        // action, so the screen stays even when backpressed is true.
        if (throwable != null) {
            DialogFactory.showDialog(
                this, DialogType.ERROR, DialogErrorType.SERVER_ERROR,
                onConfirmAction = { if (backpressed) finishWithResult() }
            ).show(supportFragmentManager, "")
        } else {
            DialogFactory.showDialogOfType(this, DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR)
                .show(supportFragmentManager, "")
        }
    }

    /** 캠페인 정보 및 진입 경로 파라미터를 담아 이벤트 로그 전송 */
    private fun logEvent(event: String) {
        val params = Bundle().apply {
            // The version tag follows the session setting, so this screen can report V1.
            putString("offerwallVersion", if (AdiscopeSession.settings.isOfferwallV2) "V2" else "V1")
            putString("userId", CoreController.instance.encodedUserId)
            putString("unitId", unitId)
            putString("itemAdType", itemDetail.adType)
            // adSubType is added only when present, not as an empty string.
            itemDetail.adSubType?.let { putString("adSubType", it) }
            putString("itemTitleKey", itemDetail.title)

            // Offerwall items send network and campaignKey, with null sent as an empty string.
            // Sponsorship keys have the form itemId|creativesId. Example: "12|34" gives itemId 12
            // and creativesId 34, and toInt throws NumberFormatException if a part is not a
            // number.
            if (AdType.isOfferwall(itemDetail.adType)) {
                putString("network", itemDetail.network ?: "")
                putString("campaignKey", itemDetail.campaignKey ?: "")
            } else if (AdType.isSponsorship(itemDetail.adType)) {
                val split = itemDetail.campaignKey.split("|")
                putInt("itemId", split.first().toInt())
                putInt("creativesId", split.last().toInt())
            }

            if (AdType.isOfferwallCPA(itemDetail.adType)) {
                putString("adCategory", campaignItem.adCategory ?: "")
            }
            if (AdType.isSponsorshipCPCA(itemDetail.adType)) {
                // For sponsorship CPCA, step 2 means the click step is done (ONGOING), and step 1
                // covers the other states.
                putInt("step", if (currentJoinState == JoinState.ONGOING) 2 else 1)
            }
            if (inventory.isNotEmpty()) putString("inventory", inventory)
            if (rank != -1) putInt("rank", rank)
            if (tabStation.isNotEmpty()) putString("tabStation", tabStation)
            if (orderType.isNotEmpty()) putString("orderType", orderType)
        }
        // The event is queued through the shared ReportLogQueue instance and not sent from this
        // method.
        ReportLogQueue.getInstance().logEvent(event, params)
    }

    /** 스폰서십 참여 결과 결과구분 별 후속 처리 */
    private fun handleSponsorshipValidation(response: SponsorshipValidateItem) {
        // A valid response opens the ad URL with the sponsorship ids parsed from the key's first
        // and second parts. The returned boolean arms onRestart's campaign-done check.
        if (response.isValid) {
            itemDetail.apply {
                val keyParts = campaignKey.split("|")
                val itemId = keyParts[0].toInt()
                val creativesId = keyParts[1].toInt()

                waitingForReturn = OfferwallUtils.openAdUrlWithDetails(
                    this@AdiscopeOfferwallDetailActivity,
                    landingUrl,
                    unitId,
                    itemId,
                    creativesId,
                    if (AdiscopeSession.settings.isOfferwallV2) "V2" else "V1",
                    adCategory ?: "",
                    adSubType ?: "",
                    inventory,
                    rank,
                    tabStation,
                    orderType
                )
            }
        } else {
            // The messages are resolved before the fragment-manager guard, and the dialog is
            // skipped if that manager is destroyed.
            val (title, content) = getSponsorshipErrorMessages(response.errorCode)
            if (supportFragmentManager.isDestroyed) return
            val dialog = DialogFactory.showSimpleDialog(
                title = title,
                subtitle = content,
                iconId = R.drawable.nps_ic_error,
                onConfirmAction = {
                    when (response.errorCode) {
                        // Item-level failures close the screen on confirm. Payload, landing URL,
                        // internal and unknown codes keep it open, so the button can be tapped
                        // again.
                        SponsorshipValidateItem.ERROR_ITEM_NOT_FOUND,
                        SponsorshipValidateItem.ERROR_ITEM_NOT_ACTIVE,
                        SponsorshipValidateItem.ERROR_NOT_VALID_PERIOD,
                        SponsorshipValidateItem.ERROR_TOTAL_ITEMS_EXHAUSTED,
                        SponsorshipValidateItem.ERROR_TODAY_ITEMS_EXHAUSTED,
                        SponsorshipValidateItem.ERROR_ALREADY_PARTICIPATED -> finishWithResult()
                        else -> {}
                    }
                }
            )
            dialog.show(supportFragmentManager, "")
        }
    }

    /**
     * 스폰서십 에러 코드에 따른 다이얼로그 헤더 및 컨텐츠 메시지 반환
     * - 각 메세지 다국어 처리
     */
    private fun getSponsorshipErrorMessages(errorCode: Int) = when (errorCode) {
        // Each known code maps to a title and content pair. Some codes have only a title, with
        // empty content. Example: an unlisted code 77 gives "Unknown Error(77)", formatted with
        // Locale.US.
        SponsorshipValidateItem.ERROR_ITEM_NOT_FOUND -> getString(R.string.nps_sponsorship_error_other_text1) to
                getString(R.string.nps_sponsorship_error_other_text2)
        SponsorshipValidateItem.ERROR_ITEM_NOT_ACTIVE -> getString(R.string.nps_sponsorship_error_item_inactive_text1) to
                getString(R.string.nps_sponsorship_error_item_inactive_text2)
        SponsorshipValidateItem.ERROR_NOT_VALID_PERIOD -> getString(R.string.nps_sponsorship_error_item_expired_text1) to
                getString(R.string.nps_sponsorship_error_item_expired_text2)
        SponsorshipValidateItem.ERROR_TOTAL_ITEMS_EXHAUSTED -> getString(R.string.nps_sponsorship_error_item_depleted_text1) to
                getString(R.string.nps_sponsorship_error_item_depleted_text2)
        SponsorshipValidateItem.ERROR_TODAY_ITEMS_EXHAUSTED -> getString(R.string.nps_sponsorship_error_daily_item_depleted_text1) to
                getString(R.string.nps_sponsorship_error_daily_item_depleted_text2)
        SponsorshipValidateItem.ERROR_ALREADY_PARTICIPATED -> getString(R.string.nps_sponsorship_error_already_participated_text1) to
                ""
        SponsorshipValidateItem.ERROR_CREATE_PAYLOAD -> getString(R.string.nps_offerwall_v2_dialog_sponsorship_create_payload_title) to
                getString(R.string.nps_offerwall_v2_dialog_sponsorship_create_payload_content)
        SponsorshipValidateItem.ERROR_LANDING_URL -> getString(R.string.nps_offerwall_v2_dialog_sponsorship_langind_url_title) to
                ""
        SponsorshipValidateItem.ERROR_INTERNAL_ERROR -> getString(R.string.nps_offerwall_v2_dialog_sponsorship_internel_error_title) to
                getString(R.string.nps_offerwall_v2_dialog_sponsorship_internel_error_content)
        else -> String.format(Locale.US, "Unknown Error(%d)", errorCode) to
                ""
    }

    /** 캠페인 상세 정보 UI 바인딩 (CPCA 별도 처리) */
    private fun bindItemDetail(item: OfferwallItemDetail) {
        binding.apply {
            npsOfferwallDetailTvTitle.text = item.title
            // Sponsorships show the how-to-join section with the item's instruction text. Other
            // types hide it and enlarge the thumbnail to 120dp.
            if (AdType.isSponsorship(item.adType)) {
                npsOfferwallDetailClJoinWay.visibility = View.VISIBLE
                npsOfferwallDetailTvJoinContent.text = item.instruction
            } else {
                npsOfferwallDetailClJoinWay.visibility = View.GONE
                resizeThumbnail()
            }
            ImageLoader.load(
                npsOfferwallDetailIvThumbnailImg,
                item.iconUrl,
                R.drawable.nps_thumb_null_60,
            )
            npsOfferwallDetailTvActionDesc.text = item.actionDesc
            npsOfferwallDetailTvNoticeContent.text = item.desc
            // The server's rewardText wins over the formatted amount, and a non-empty prefixReward
            // is put in front of either one. Example: prefix "Up to " and rewardText "500 coins"
            // give "Up to 500 coins".
            npsOfferwallDetailTvReward.text = if (!item.rewardText.isNullOrEmpty()) {
                item.rewardText
            } else {
                OfferwallUtils.formatAmount(item.rewardAmount, item.rewardUnit, false)
            }.let { if (item.prefixReward?.isNotEmpty() == true) item.prefixReward + it else it }
            // The state is computed before the button and the CPCA panel, because both read
            // currentJoinState.
            updateJoinState(item.doneInfo, item.adType)
            updateJoinButton(currentJoinState, item.adType)
            if (AdType.isSponsorshipCPCA(item.adType) || AdType.isOfferwallCPCA(item.adType)) {
                bindCpcaState(currentJoinState, item)
            }

            // The content is revealed only after every field has been bound.
            npsOfferwallDetailScroll.visibility = View.VISIBLE
            npsOfferwallDetailBottomSheet.visibility = View.VISIBLE
        }
    }

    /** CPCA 타입 UI 바인딩 */
    private fun bindCpcaState(state: JoinState, item: OfferwallItemDetail) {
        applyScrollMargins() // 하단 버튼 높이 만큼 여유 공간 확보
        // The CPCA panel shows two rewards. The first is the click reward, and the second is
        // rewardText or else the full reward amount.
        binding.npsOfferwallDetailClCpca.visibility = View.VISIBLE

        // CPCA 보상내역은 clickRewardAmount 를 보여줌
        binding.npsOfferwallDetailTvCpcaReward1.text = OfferwallUtils.formatAmount(item.clickRewardAmount, item.rewardUnit, false)
        // 보상표시 텍스트 필드값이 있으면 우선 사용
        binding.npsOfferwallDetailTvCpcaReward2.text =
            if (!item.rewardText.isNullOrEmpty()) item.rewardText
            else OfferwallUtils.formatAmount(item.rewardAmount, item.rewardUnit, false)

        // The tags mark progress. BEFORE shows none, ONGOING shows the first tag, and COMPLETED
        // shows both.
        when (state) {
            JoinState.BEFORE -> {
                binding.npsOfferwallDetailTvCpcaTag1.visibility = View.GONE
                binding.npsOfferwallDetailTvCpcaTag2.visibility = View.GONE
            }

            JoinState.ONGOING -> {
                binding.npsOfferwallDetailTvCpcaTag1.visibility = View.VISIBLE
                binding.npsOfferwallDetailTvCpcaTag2.visibility = View.GONE
            }

            JoinState.COMPLETED -> {
                binding.npsOfferwallDetailTvCpcaTag1.visibility = View.VISIBLE
                binding.npsOfferwallDetailTvCpcaTag2.visibility = View.VISIBLE
            }
        }
    }

    /** CPCA 하단 고정 버튼 겹침 방지 여백 설정 */
    private fun applyScrollMargins() {
        // The scroll view gets a 60dp top margin and a 160dp bottom margin. Assigning layoutParams
        // again makes the view apply the new margins.
        val scrollParams = binding.npsOfferwallDetailScroll.layoutParams as ViewGroup.MarginLayoutParams
        scrollParams.setMargins(
            0,
            ViewStyler.dpToPx(60f).toInt(),
            0,
            ViewStyler.dpToPx(160f).toInt() // 하단 고정 버튼 높이 만큼 여백 설정
        )
        binding.npsOfferwallDetailScroll.layoutParams = scrollParams
    }

    /** 썸네일 이미지 크기 조정 */
    private fun resizeThumbnail() {
        // 120dp is converted to pixels with the current display metrics. requestLayout is needed
        // because the existing params are changed in place.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 120f, resources.displayMetrics
        ).toInt()
        binding.npsOfferwallDetailIvThumbnail.apply {
            layoutParams.width = px
            layoutParams.height = px
            requestLayout()
        }
    }

}
