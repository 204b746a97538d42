/*
 * Hosts the main offerwall list: it checks from the intent and a device check whether the user may
 * enter, then renders campaign rows from view-model state into one RecyclerView. onCreate must run
 * initFromIntent before observeViewModel and loadOfferwall, because the validation observer calls
 * the userValidationResult lambda that initFromIntent assigns. Tab switches, sort choices, paging
 * and returns from the detail screen all ask OfferwallViewModel to reload. Its LiveData outputs
 * come back through renderTabItems or renderTabList as a full adapter replace. The same scroll and
 * data callbacks drive impression logging and TabTimeTracker dwell timing, which share the
 * exposedPositions, isStopped and isDefaultTabSelected flags.
 */
package com.fendabex.adiscope.core.offerwallv2.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.analytics.ReportLogQueue
import com.fendabex.adiscope.core.carousel.OfferwallViewModel
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.dialog.SortingOptionDialog
import com.fendabex.adiscope.core.dialog.ToastHelper
import com.fendabex.adiscope.core.model.adv.OfferwallEntryValidationResult
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem
import com.fendabex.adiscope.core.model.offerwallv2.response.TabCustom
import com.fendabex.adiscope.core.model.offerwallv2.response.TabItems
import com.fendabex.adiscope.core.model.offerwallv2.response.Theme
import com.fendabex.adiscope.core.model2.DialogErrorType
import com.fendabex.adiscope.core.model2.DialogType
import com.fendabex.adiscope.core.model2.ListItem
import com.fendabex.adiscope.core.model2.OrderType
import com.fendabex.adiscope.core.monitor.AppLogEvent
import com.fendabex.adiscope.core.tracking.DeviceSecurityChecker
import com.fendabex.adiscope.core.offerwallv2.ui.base.BaseActivity
import com.fendabex.adiscope.core.offerwallv2.ui.detail.AdiscopeOfferwallDetailActivity
import com.fendabex.adiscope.core.offerwallv2.ui.document.AdiscopeDocumentActivity
import com.fendabex.adiscope.core.result.Outcome
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.core.ui.DialogFactory
import com.fendabex.adiscope.core.ui.TabTimeTracker
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsActivityAdiscopeOfferwallBinding
import com.fendabex.adiscope.util.ResId
import com.fendabex.adiscope.util.Utils

class AdiscopeOfferwallActivity : BaseActivity<OfferwallViewModel>() {

    companion object {
        /**
         * Tag passed to Logger2 for the paging diagnostics written in the scroll listener.
         */
        private const val TAG = "popcorn"
        /**
         * onActivityResult ignores any result that does not carry this code, so every detail
         * launch in openDetail must use it.
         */
        private const val REQUEST_CODE_OFFERWALL_DETAIL = 109 // 단일 요청 코드
    }

    private lateinit var binding: NpsActivityAdiscopeOfferwallBinding
    private lateinit var tabCustom: TabCustom
    private lateinit var theme: Theme

    /**
     * Stays empty until the intent carries UNIT_ID, and is sent with every validate and load
     * request.
     */
    private var unitId: String = ""
    /**
     * -1 means no sponsorship; any other value makes a valid entry open the detail screen instead
     * of loading the default tab.
     */
    private var sponsorshipId: Int = -1
    private var rewardUnitImgUrl: String = ""

    private var tabName: String = ""
    /**
     * Sort order of the current tab; the tab-switch callback restores it from tabSortingOptions,
     * so each tab keeps its own order.
     */
    private var sortingOption: OrderType = OrderType.RECOMMENDED
    /**
     * Seeded in initFromIntent with one entry per tab name, all RECOMMENDED; the tab-switch
     * callback looks entries up with !!, so it relies on that seeding.
     */
    private val tabSortingOptions = mutableMapOf<String, OrderType>()

    // [배치 전송] 데이터 수집용
    private val impressionCounts = mutableMapOf<String, Int>() // 배치 전송용 카운트

    // [배치 전송] 중복 방지를 위한 노출 위치 저장 Set
    // adapterPosition 기준으로 이미 전송된 위치들을 기록
    private var exposedPositions = mutableSetOf<Int>()

    // 상태 변수
    private var isLoading = false
    /**
     * Set while the paging error toast is on screen; a posted task clears it 3500 ms later, so
     * repeated paging failures show at most one toast in that window.
     */
    private var toastShown = false
    /**
     * Makes a drag on the default tab start its timer only once; recordTabExit clears it.
     */
    private var isLoadingMore = false
    /**
     * Marks that timing is already running for the default tab; it is cleared whenever the default
     * tab's time is recorded.
     */
    private var isDefaultTabSelected = false
    /**
     * True once the current tab's time has been recorded, so onStop does not stop and log the same
     * timer a second time.
     */
    private var isStopped = false

    /**
     * Set in initFromIntent; recordTabExit subtracts it from the current time to log total time on
     * this screen.
     */
    private var startTimeMillis: Long = 0
    /**
     * Set after a sort change; the next exposeVisibleItems then marks the visible carousel and
     * curation rows as already exposed before it collects keys.
     */
    private var pendingExposureCheck: Boolean = false // 최초 포커스 체크 당일 여부용 플래그
    /**
     * True from openDetail until the detail result arrives; onRestart skips its exposure reset
     * while it is set, because onActivityResult handles that return.
     */
    private var isWaitingForResult = false

    /**
     * Receives whether entry is allowed plus an optional title and message pair for the error
     * dialog; the validationState observer invokes it.
     */
    private lateinit var userValidationResult: (Boolean, Pair<String, String>?) -> Unit
    override val viewModel: OfferwallViewModel by viewModels()
    /**
     * Lazy, so the callbacks below close over this activity's state and the first use happens in
     * initFromIntent when the RecyclerView is set up.
     */
    private val adapter: OfferwallAdapter by lazy {
        OfferwallAdapter(
            offerwallItemClick = { item, position ->
                when (item) {
                    is ListItem.CampaignRow -> {
                        // Campaign rows pass their adapter position, which openDetail turns into a
                        // 1-based RANK.
                        openDetail(item.item, "tabList", position)
                    }

                    is ListItem.SortingRow -> {
                        // The dialog starts on the current option, and its choice comes back
                        // through the fragment result listener below.
                        val dialogFragment = SortingOptionDialog(sortingOption)

                        dialogFragment.show(this.supportFragmentManager, "")

                        // The result is read untyped from the "result" key; only the four
                        // OrderType values listed are acted on, and any other value, including 0,
                        // is ignored.
                        dialogFragment.setFragmentResultListener(SortingOptionDialog::class.java.simpleName) { _, bundle ->
                            val selected = bundle.get("result")

                            if (selected != 0) {
                                if (selected == OrderType.RECOMMENDED
                                    || selected == OrderType.HIGH_REWARD
                                    || selected == OrderType.LOW_REWARD
                                    || selected == OrderType.LATEST
                                ) {
                                    sortingOption = selected as OrderType

                                    // Stores the choice under the current tab so that switching
                                    // away and back restores it.
                                    tabSortingOptions[tabName] = sortingOption

                                    applySortingOption(sortingOption)

                                    // Set before the reload, so the exposure pass after the new
                                    // data arrives treats the carousel and curation rows as
                                    // already seen.
                                    pendingExposureCheck = true

                                    // isPage = false asks for the first page in the new order
                                    // rather than the next page.
                                    viewModel.loadTabPage(unitId, tabName, sortingOption, isPage = false)

                                    logTabEvent(tabName, sortingOption.name)
                                }
                            }
                        }
                    }

                    else -> { }
                }
            },
            tabMenuSelect = { tabName ->
                if (tabName.isNotEmpty() && tabName != this.tabName) {
                    // 탭 체류 시간 저장 (이전 탭)
                    recordTabExit() // tabName 이 변하기 전에 저장

                    // Assigned only after recordTabExit, so the previous tab's timer is the one
                    // that stops.
                    this.tabName = tabName

                    // Once this flag is set for the default tab, the check below holds for every
                    // tab, so timing starts on each switch.
                    if (isOnDefaultTabOrNothing()) {
                        isDefaultTabSelected = true
                    }

                    if (!isOnDefaultTabOrNothing() || isDefaultTabSelected) {
                        isStopped = false

                        TabTimeTracker.startTiming(this.tabName)
                    }

                    // Both events are logged together for the newly selected tab name.
                    AppLogEvent.logTabEnter(this, this.tabName)
                    AppLogEvent.logTabExit(this, this.tabName)

                    // Restores the sort order last chosen on this tab; every tab starts as
                    // RECOMMENDED.
                    this.sortingOption = tabSortingOptions[this.tabName]!!

                    // 탭을 변경할 때는 List 내 모든 아이템이 변경되기 때문에 모든 노출 정보 초기화
                    exposedPositions.clear()

                    // Loads the new tab with its own order; the result arrives through the view
                    // model's LiveData, not here.
                    viewModel.loadTabItems(unitId, this.tabName, sortingOption)
                }
            },
            topCarouselItemClick = { item, position ->
                openDetail(item, "topCarousel", position)
            },
            curationItemClick = { item, position ->
                openDetail(item, "tabCuration", position)
            },
            topCarouselPageSelected = { position ->
                // 탭 리스트 중 가장 첫 아이템 노출 처리
                exposeFirstItem()
            },
        )
    }

    /**
     * Finishes at once when CoreController reports no activity, before any binding or view-model
     * work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!CoreController.getInstance().hasActivity()) {
            finish()

            return
        }

        // The binding must exist before initFromIntent, which configures its RecyclerView and
        // toolbar.
        binding = NpsActivityAdiscopeOfferwallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initFromIntent()
        observeViewModel()
        loadOfferwall()
    }

    /**
     * Reads TAB_CUSTOM, THEME and UNIT_ID from the intent, sets up the list and its listeners, and
     * assigns userValidationResult. When the intent has no extras it only finishes, and none of
     * this is set up.
     */
    private fun initFromIntent() {
        startTimeMillis = System.currentTimeMillis()

        intent.extras?.let { extra ->
            sponsorshipId = intent.getIntExtra("SHOW_DETAIL_SPONSORSHIP_ID", -1)

            // The tab list goes to the view model and also seeds a default sort order for each tab
            // name.
            if (intent.getSerializableExtra("TAB_CUSTOM") != null) {
                tabCustom = intent.getSerializableExtra("TAB_CUSTOM") as TabCustom

                viewModel.addTabInfo(tabCustom.tabInfo)
                tabCustom.tabInfo.forEach { tab -> tabSortingOptions[tab.name] = sortingOption }
            }

            if (intent.getSerializableExtra("THEME") != null) {
                theme = intent.getSerializableExtra("THEME") as Theme
                // The toolbar is styled only when a THEME extra is present, since setupToolbar
                // reads the theme field.
                rewardUnitImgUrl = theme.rewardUnitImgUrl

                setupToolbar()
            }

            if (intent.getStringExtra("UNIT_ID") != null) {
                unitId = intent.getStringExtra("UNIT_ID")!!

                // The unit id and the encoded user id are saved to preferences without waiting.
                Utils.saveStringAsync(this, "SHARED_OFFERWALL2_UNIT_ID", unitId)
                Utils.saveStringAsync(
                    this,
                    "SHARED_OFFERWALL2_USER_ID",
                    CoreController.getInstance().encodedUserId
                )
            }

            with(binding.npsOfferwallV2Rcv) {
                layoutManager = LinearLayoutManager(this@AdiscopeOfferwallActivity)
                setAdapter(this@AdiscopeOfferwallActivity.adapter)

                this@AdiscopeOfferwallActivity.adapter
                    .setTabTextColor(this@AdiscopeOfferwallActivity.resources.getColor(R.color.nps_label_normal))

                // Reacts only to full data-set changes, and waits one frame through post so that
                // visible positions reflect the new layout before it scrolls or logs exposures.
                this@AdiscopeOfferwallActivity.adapter
                    .registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                        override fun onChanged() {
                            super.onChanged()
                            // 데이터 변경 후 뷰가 그려지고 좌표가 확정될 때까지 대기
                            post {
                                // 현재 사용자가 TAB 이후 화면을 보고 있는 경우에만 TAB 위치로 스크롤
                                val hasScrolledPast =
                                    hasScrolledPast(this@AdiscopeOfferwallActivity.adapter.indexOfTabHeader())
                                // If the first visible row is at or below the tab header, for
                                // example header at 2 and first visible at 3, the list jumps back
                                // so the header sits at the top after new tab data loads.
                                if (hasScrolledPast) {
                                    binding.npsOfferwallV2Rcv.scrollToPosition(
                                        this@AdiscopeOfferwallActivity.adapter.indexOfTabHeader()
                                    )
                                }

                                // 오퍼월 데이터가 변하면 (삭제，추가) 당일노출 여부 체크
                                exposeVisibleItems(
                                    binding.npsOfferwallV2Rcv,
                                    binding.npsOfferwallV2Rcv.layoutManager as LinearLayoutManager
                                )
                            }
                        }
                    })

                /*유저 옵션 변경에 따른 화면 깜빡임 현상 방지 */
                itemAnimator = null
                // Paging is triggered when scrolling settles or changes state, not on every
                // scrolled pixel.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)

                        // Uses the last completely visible row; with 30 rows, reaching index 24
                        // (itemCount - 6) or the very bottom can start loading the next page.
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val lastVisibleItemTab =
                            layoutManager.findLastCompletelyVisibleItemPosition()

                        recyclerView.adapter?.let {
                            Logger2.log(
                                TAG,
                                "rcv.onScrollStateChanged ${lastVisibleItemTab}, ${!recyclerView.canScrollVertically(
                                    1
                                )}, ${
                                    !viewModel.isLastPage(
                                        tabName,
                                        sortingOption
                                    )
                                }, ${this@AdiscopeOfferwallActivity.adapter.isEmptyTabState()}, ${!viewModel.isPagingLoading}, ${
                                    isLoading
                                }, ${this@AdiscopeOfferwallActivity.adapter.countCampaigns()}"
                            )

                            // 마지막 근처 아이템(페이징)
                            if ((lastVisibleItemTab == it.getItemCount() - 6 || !recyclerView.canScrollVertically(
                                    1
                                ))
                                && !viewModel.isLastPage(tabName, sortingOption)
                                && !this@AdiscopeOfferwallActivity.adapter.isEmptyTabState()
                                && !viewModel.isPagingLoading
                                && !isLoading
                            ) {
                                // Paging starts only when at least one campaign row is already
                                // shown; isLoading blocks a second request until pagingState
                                // reports back.
                                if (this@AdiscopeOfferwallActivity.adapter.countCampaigns() != 0) {
                                    isLoading = true

                                    // Posted so the adapter change runs after the current scroll
                                    // callback rather than inside it.
                                    recyclerView.post { this@AdiscopeOfferwallActivity.adapter.showLoading() }

                                    viewModel.loadTabPage(unitId, tabName, sortingOption, isPage = true)
                                }
                            }
                        }

                        // Starts default-tab timing on the first drag after entry or after a
                        // recorded exit; isLoadingMore keeps later drags from restarting it.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (!isDefaultTabSelected && !isLoadingMore && isOnDefaultTabOrNothing()) {
                                isLoadingMore = true

                                isStopped = false

                                TabTimeTracker.startTiming(tabName)
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        // 리스트가 이동된 것이 아니면 굳이 위치를 체크하지 않도록 예외처리를 추가
                        if (dx == 0 && dy == 0) {
                            return
                        }

                        // 사용자 스크롤 발생 시 현재 화면에 보이는 아이템 중 아직 전송되지 않은 곳만 체크
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        // Only positions not already in exposedPositions produce new impression
                        // keys.
                        exposeVisibleItems(recyclerView, layoutManager)
                    }
                })

                // This adapter is the same OfferwallAdapter, seen through the RecyclerView; after
                // a full change it forces a fresh layout.
                adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        binding.npsOfferwallV2Rcv.requestLayout()
                    }
                })
            }

            // 노출
            resetImpressionTracker()

            // Entry is valid only when the server accepts it and tabs exist; the selected tab
            // becomes the first tab flagged as default.
            userValidationResult = { isValidEntry, clientInfo ->
                if (isValidEntry && !tabCustom.tabInfo.isNullOrEmpty()) {
                    tabName = tabCustom.tabInfo.first { it.isDefaultTab }.name

                    if (sponsorshipId != -1) {
                        Looper.myLooper()?.let {
                            // Opens the sponsorship detail after 500 ms, with no item, so
                            // openDetail sends SHOW_DETAIL_SPONSORSHIP_ID instead of a campaign.
                            Handler(it).postDelayed({
                                openDetail()
                            }, 500)
                        }
                    } else {
                        viewModel.loadTabItems(unitId, tabName, sortingOption)
                    }
                } else {
                    hideLoading()

                    // The server's own title and message are used only when both are non-empty;
                    // otherwise a generic server error dialog is shown. Confirming either dialog
                    // closes this screen.
                    if (clientInfo != null && clientInfo.first.isNotEmpty() && clientInfo.second.isNotEmpty()) {
                        DialogFactory.showSimpleDialog(
                            title = clientInfo.first,
                            subtitle = clientInfo.second,
                            iconId = R.drawable.nps_ic_error,
                            onConfirmAction = {
                                finish()
                            }).show(supportFragmentManager, "")
                    } else {
                        DialogFactory.showDialog(
                            this,
                            DialogType.ERROR,
                            DialogErrorType.SERVER_ERROR,
                            onConfirmAction = {
                                finish()
                            }).show(supportFragmentManager, "")
                    }
                }
            }
        } ?: run {
            // Without extras there is no unit id or tab data, so the screen closes.
            finish()
        }
    }

    private fun observeViewModel() {
        // Shows or hides the full-screen loading view from the view model's loading flag.
        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        // 1. 검증 결과 관찰
        viewModel.validationState.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    // Entry counts as valid only when isResult is true and code is 1; the same
                    // test feeds both the log and the entry callback.
                    val validationResult = result.data

                    if (validationResult != null) {
                        logOfferwallView(
                            validationResult.isResult && validationResult.code == 1,
                            validationResult
                        )

                        userValidationResult.invoke(
                            validationResult.isResult && validationResult.code == 1,
                            Pair(validationResult.clientTitle, validationResult.clientMessage)
                        )
                    } else {
                        // A success without data is logged and handled as a server error with no
                        // client message.
                        logOfferwallView(false, null, DialogErrorType.SERVER_ERROR)

                        userValidationResult.invoke(false, null)
                    }
                }

                is Outcome.Error -> {
                    logOfferwallView(false, null, DialogErrorType.UNKNOWN_ERROR)

                    userValidationResult.invoke(false, null)
                }

                Outcome.Empty -> { }
            }
        }

        viewModel.tabItemsState.observe(this) { result ->
            when (result) {
                is Outcome.Success -> {
                    // A full tab response replaces the whole list through renderTabItems.
                    result.data?.let { renderTabItems(it) }
                }

                is Outcome.Error -> {
                    showEmptyNetworkError()
                }

                Outcome.Empty -> { }
            }
        }

        // Handles the next-page results requested from the scroll listener and clears isLoading on
        // success or error.
        viewModel.pagingState.observe(this) { campaignsResult ->
            when (campaignsResult) {
                is Outcome.Success -> {
                    isLoading = false

                    if (adapter.isEmptyTabState()) {
                        val newItems = mutableListOf<ListItem>()
                        val pair = campaignsResult.data

                        // The pair carries the tab name it was loaded for, so a page that arrives
                        // after the user switched tabs is dropped.
                        if (pair.first == tabName) {
                            pair.second?.forEach { newItems.add(ListItem.CampaignRow(it)) }

                            adapter.appendItems(newItems)
                        }
                    }
                }

                is Outcome.Error -> {
                    isLoading = false

                    if (adapter.isEmptyTabState()) {
                        // Toast 팝업
                        if (!toastShown) {
                            toastShown = true

                            // Throttled through toastShown; a second failure within 3500 ms shows
                            // no toast.
                            showPagingErrorToast()

                            Looper.myLooper()?.let {
                                Handler(it).postDelayed({ toastShown = false }, 3500)
                            }
                        }

                        adapter.appendItems(emptyList())
                    }
                }

                Outcome.Empty -> { }
            }
        }

        viewModel.tabLoadingState.observe(this) { state ->
            when (state) {
                is Outcome.Success -> {
                    // On success the activity reads the cached items for the current tab and sort
                    // order instead of using the emitted value.
                    val tabItems = viewModel.getTabCampaignItems(tabName, sortingOption)

                    renderTabList(tabItems)
                }

                is Outcome.Error -> {
                    showEmptyNetworkError()
                }

                Outcome.Empty -> { }
            }
        }

        // 이벤트가 뭐냐에 상관없이 변경 되었을때 해당 함수 실행
        viewModel.duplicateRequestEvent.observe(this) {
            // Whatever the event carries, the list is redrawn from the cached items for the
            // current tab and order.
            val tabItems = viewModel.getTabCampaignItems(tabName, sortingOption)

            renderTabList(tabItems)
        }
    }

    private fun loadOfferwall() {
        // The device restriction flag, device model and installer name go with the unit id into
        // the entry check, whose answer arrives on validationState.
        viewModel.validateCampaign(unitId, isDeviceRestricted(), getDeviceModel(), getInstallerName3())
    }

    private fun showLoading() {
        binding.npsOfferwallV2LoadingView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.npsOfferwallV2LoadingView.visibility = View.GONE
    }

    /**
     * Stores the theme background colour in DialogFactory.dialogStyle and then reads it back to
     * colour the toolbar.
     */
    fun setupToolbar() {
        setSupportActionBar(binding.npsOfferwallV2Toolbar)

        binding.npsOfferwallV2ToolbarTitle.text = theme.title

        DialogFactory.dialogStyle = Color.rgb(theme.bgColor.r, theme.bgColor.g, theme.bgColor.b)

        binding.npsOfferwallV2Toolbar.setBackgroundColor(DialogFactory.dialogStyle)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.nps_selector_ic_xmark)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    // 이동된 화면으로부터 결과 받아오기
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_OFFERWALL_DETAIL) {
            isWaitingForResult = false

            if (resultCode == RESULT_OK) {
                if (data?.extras?.getString("ITEM_KEY") != null) {
                    // Reloads with the returned item key after clearing the list.
                    adapter.clearItems()

                    // Clears the list before the reload, and the item key is passed as the extra
                    // load argument.
                    viewModel.loadTabItems(unitId, tabName, sortingOption, data.extras?.getString("ITEM_KEY"))
                } else if (data?.extras?.getInt("SPONSORSHIP_ID", -1) != -1) {
                    viewModel.loadTabItems(unitId, tabName, sortingOption)
                }
            } else if (resultCode == RESULT_CANCELED) {
                val recyclerView = binding.npsOfferwallV2Rcv
                val layoutManager = binding.npsOfferwallV2Rcv.layoutManager as LinearLayoutManager

                // true marks these keys as a return to the screen when buildTrackingKey builds
                // them.
                exposeVisibleItems(recyclerView, layoutManager, true)
            }

            if (!isOnDefaultTabOrNothing()) {
                isStopped = false

                TabTimeTracker.startTiming(tabName)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.nps_menu_document, menu)

        val item = menu.findItem(R.id.menu_item_document)
        item?.icon =
            ContextCompat.getDrawable(this@AdiscopeOfferwallActivity, R.drawable.nps_selector_ic_document)

        // Adds the document icon to the inflated menu, then lets the base class decide whether to
        // show the menu.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish() // 닫기 동작

                true
            }

            R.id.menu_item_document -> {
                // Closes the current tab's timer before the document screen opens.
                openDocument()

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Android calls onActivityResult after onRestart when returning from the detail screen, so
     * isWaitingForResult is still true here and the exposure reset is left to that result.
     */
    override fun onRestart() {
        super.onRestart()

        if (!isOnDefaultTabOrNothing()) {
            isStopped = false

            TabTimeTracker.startTiming(tabName)
        }

        if (!isWaitingForResult) {
            // 화면에 복귀한 상태이므로 노출 위치를 리셋
            exposedPositions.clear()

            val recyclerView = binding.npsOfferwallV2Rcv
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager

            exposeVisibleItems(recyclerView, layoutManager, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the tracked tab durations when the activity is destroyed.
        TabTimeTracker.reset()
    }

    override fun onStop() {
        super.onStop()

        // 딱 한번만 (중복 호출 됨)
        if (!isStopped) {
            // The default tab's flag is cleared so that timing can start again after the screen
            // returns.
            if (isOnDefaultTabOrNothing()) {
                isDefaultTabSelected = false
            }

            // 타이머는 중복호출 발생하면 안되기때문에 boolean 값으로 관리
            isStopped = true

            // Also sets isStopped to true.
            recordTabExit()

            // 화면이 꺼졌으므로 메모리 비움 *다시 포커스 되면 처음부터 다시 수집
            exposedPositions.clear()
        }
    }

    private fun getDeviceModel(): String {
        return Utils.getUserAgent(this).model
    }

    private fun getInstallerName3(): String {
        // An installer name that Utils does not provide is sent as an empty string.
        return Utils.getUserAgent(this).installerName ?: ""
    }

    override fun onSupportNavigateUp(): Boolean {
        return super.onSupportNavigateUp()
    }

    /**
     * Called when the top carousel changes page. It logs row 0 directly through saveImpressions,
     * without updating impressionCounts or exposedPositions; if row 0 has no ViewHolder yet,
     * nothing is saved.
     */
    private fun exposeFirstItem() {
        // 첫 번째 아이템(index 0)의 위치에 있는 ViewHolder를 조회
        val viewHolder = binding.npsOfferwallV2Rcv.findViewHolderForAdapterPosition(0)

        if (viewHolder != null) {
            // 키 생성 로직을 공통 함수로 호출
            val key = adapter.buildTrackingKey(viewHolder, 0, tabName)

            if (key.isNotEmpty()) {
                // 즉시 저장
                saveImpressions(setOf(key))
            }
        }
    }

    private fun showPagingErrorToast() {
        ToastHelper.makeText(
            this@AdiscopeOfferwallActivity,
            resources.getString(R.string.nps_toast_alert_failed_to_paging)
        ).show()
    }

    private fun openDocument() {
        // The document screen is logged as a "main_faq" tab visit, with enter and exit recorded
        // together.
        AppLogEvent.logTabEnter(this, "main_faq")
        AppLogEvent.logTabExit(this, "main_faq")

        val docIntent = Intent(this, AdiscopeDocumentActivity::class.java)
        docIntent.putExtra("UNIT_ID", unitId)

        // 탭 체류 시간 저장 (다른 페이지 가는 상황이기 때문에 여기서 해제)
        recordTabExit()
        startActivity(docIntent)
    }

    /**
     * Stops the current tab's timer and logs all accumulated durations with the total time on this
     * screen, for example 90,000 ms when startTimeMillis was 1,000,000 and now is 1,090,000.
     * Setting isStopped here stops a later onStop from recording the same exit again.
     */
    private fun recordTabExit() {
        isStopped = true
        isLoadingMore = false

        if (isOnDefaultTabOrNothing()) {
            isDefaultTabSelected = false
        }

        // 탭 바깥영역으로 나갈때 마다 TAB 시간 로깅 (현재 탭의 타이머 중단)
        TabTimeTracker.stopTiming(tabName)

        // 모든 정보 로깅 (누적 + 현재)
        AppLogEvent.logTabDuration(
            this,
            TabTimeTracker.durations,
            System.currentTimeMillis() - startTimeMillis
        )
    }

    /**
     * Replaces the list with only the tab header and a network-error empty row, so the user can
     * still switch tabs.
     */
    private fun showEmptyNetworkError() {
        val newItems = mutableListOf<ListItem>()

        val tabInfo = tabCustom.tabInfo.sortedBy { it.order }
        newItems.add(ListItem.TabHeaderRow(tabInfo))

        val emptyImage = R.drawable.nps_img_network_empty
        val emptyText = resources.getString(R.string.nps_offerwall_v2_empty_campaign_network_error)
        newItems.add(ListItem.EmptyRow(emptyImage, true, emptyText))

        adapter.replaceItems(newItems, sortingOption)
    }

    /**
     * Any previous controller is detached before a new one is attached to the adapter and
     * RecyclerView, so only one is attached at a time.
     */
    private fun resetImpressionTracker() {
        impressionTracker?.detach()
        impressionTracker = null

        impressionTracker = TabHeaderController()

        val rcv = binding.npsOfferwallV2Rcv

        impressionTracker?.attach(adapter, rcv, adapter)
    }

    /**
     * Builds the full list in this order: top carousel, tab header, then either an empty row or
     * curation, an optional sorting row and the campaign rows. duplicateCheckSet drops tab entries
     * already shown above. For example, with curation item g1/k1/n1, a tab list of g1-k1-n1 and
     * g2-k2-n1 shows only g2-k2-n1.
     */
    private fun renderTabItems(tabItems: TabItems) {
        val newItems = mutableListOf<ListItem>()

        // 중복체크를 진행하여 새로 추가될 아이템을 관리할 Set : 노출 체크를 위해 동일한 키가 필요
        val duplicateCheckSet = mutableSetOf<String>()

        // 1. TOP CAROUSEL
        val topCarouselResult = tabItems.topCarouselResult

        // The isNullOrEmpty check lets the compiler treat the carousel and its items as non-null
        // below.
        if (!topCarouselResult?.items.isNullOrEmpty()) {
            // 중복노출방지 위해서 키 추가
            duplicateCheckSet.addAll(topCarouselResult.items.map { it.campaignKey }.toMutableList())

            newItems.add(
                ListItem.TopCarouselRow(
                    topCarouselResult.title,
                    topCarouselResult.items.sortedBy { it.order }
                )
            )

        }
        // 로컬에서 관리되는 api 데이터(팝콘)들을 추가
        else if (viewModel.campaignItems.isNotEmpty() && viewModel.tabTitle != "") {
            // Without a server carousel, the carousel falls back to items the view model keeps
            // locally, as long as they and their title are non-empty.
            val items = viewModel.campaignItems

            duplicateCheckSet.addAll(items.map { it.campaignKey }.toMutableList())

            newItems.add(ListItem.TopCarouselRow(viewModel.tabTitle, items.sortedBy { it.order }))
        }


        // 2. TAB
        val tabInfo = tabCustom.tabInfo.sortedBy { it.order }
        newItems.add(ListItem.TabHeaderRow(tabInfo))

        // 3. CAMPAIGN : 응답값(결과값)이 없으면 빈화면 표시
        if (
            (tabItems.tabCurationResult.items.isNullOrEmpty()) &&
            tabItems.tabList.isNullOrEmpty()) {

            // The empty row appears only when curation and tab list are both empty, and the
            // function returns before any sorting row is added.
            val emptyNoApp = R.drawable.nps_img_campaign_empty
            val emptyTextNoApp = resources.getString(R.string.nps_offerwall_v2_empty_campaign_sub_title)
            newItems.add(ListItem.EmptyRow(emptyNoApp, false, emptyTextNoApp))

            adapter.replaceItems(newItems, sortingOption)

            return
        }

        // 4. Curation
        if (!tabItems.tabCurationResult.items.isNullOrEmpty()) {
            // 중복노출방지 위해서 키 추가
            duplicateCheckSet.addAll(tabItems.tabCurationResult.items.map { "${it.groupId}-${it.campaignKey}-${it.network}" }.toMutableList())

            newItems.add(ListItem.CurationRow(tabItems.tabCurationResult.title, tabItems.tabCurationResult.items))
        }

        val newTabItems = tabItems.tabList.filter {
            !duplicateCheckSet.contains("${it.groupId}-${it.campaignKey}-${it.network}")
        }

        // The sort control appears only when more than two campaigns remain after removing
        // duplicates: 3 rows show it, 2 do not.
        if (newTabItems.size > 2) {
            newItems.add(ListItem.SortingRow)
        }

        newTabItems.forEach { newItems.add(ListItem.CampaignRow(it)) }

        adapter.replaceItems(newItems, sortingOption)
    }

    /**
     * Rebuilds the list like renderTabItems, but from the view model's cached tab items and
     * curation for the current tab. The carousel here can come only from the view model's local
     * items.
     */
    private fun renderTabList(tabList: List<CampaignItem>) {
        val newItems = mutableListOf<ListItem>()

        val duplicateCheckSet = mutableSetOf<String>()

        // 1. TOP CAROUSEL
        // 로컬에서 관리되는 api 데이터(팝콘)들을 추가
        if (viewModel.campaignItems.isNotEmpty() && viewModel.tabTitle != "") {

            val items = viewModel.campaignItems
            duplicateCheckSet.addAll(items.map { it.campaignKey }.toMutableList())

            newItems.add(ListItem.TopCarouselRow(viewModel.tabTitle, items.sortedBy { it.order }))
        }


        // 2. TAB
        val tabInfo = tabCustom.tabInfo.sortedBy { it.order }
        newItems.add(ListItem.TabHeaderRow(tabInfo))

        // Curation is looked up by tab name, so it changes with the selected tab.
        val tabCurationItems = viewModel.getTabCurationItems(tabName)

        // 3. CAMPAIGN : 응답값(결과값)이 없으면 빈화면 표시
        if (tabCurationItems.isEmpty() && tabList.isEmpty()) {
            val emptyNoApp = R.drawable.nps_img_campaign_empty
            val emptyTextNoApp = resources.getString(R.string.nps_offerwall_v2_empty_campaign_sub_title)
            newItems.add(ListItem.EmptyRow(emptyNoApp, false, emptyTextNoApp))

            adapter.replaceItems(newItems, sortingOption)
        }
        else {
            val tabCurationTitle = viewModel.getTabCurationTitle(tabName)
            if (tabCurationItems.isNotEmpty()) {
                // 중복노출방지 위해서 키 추가
                duplicateCheckSet.addAll(tabCurationItems.map { "${it.groupId}-${it.campaignKey}-${it.network}" }.toMutableList())

                newItems.add(ListItem.CurationRow(tabCurationTitle, tabCurationItems))
            }

            val newTabItems = tabList.filter {
                !duplicateCheckSet.contains("${it.groupId}-${it.campaignKey}-${it.network}")
            }

            if (newTabItems.size > 2) {
                newItems.add(ListItem.SortingRow)
            }

            newTabItems.forEach { newItems.add(ListItem.CampaignRow(it)) }

            adapter.replaceItems(newItems, sortingOption)
        }
    }

    /**
     * Any one of root, emulator or hook detection marks the device as restricted.
     */
    private fun isDeviceRestricted(): Boolean {
        val checker = DeviceSecurityChecker.getInstance()

        return checker.checkRooted() || checker.checkEmulator(this) || checker.checkHooked()
    }

    /**
     * Launches the detail screen and waits for its result. A campaign item is sent when given;
     * otherwise the stored sponsorship id is sent. Tab, sort order and optional inventory label go
     * along as context, and a 0-based position becomes RANK, so position 0 is sent as 1.
     */
    private fun openDetail(item: CampaignItem? = null, inventory: String? = null, index: Int? = null) {
        val intent = Intent(this, AdiscopeOfferwallDetailActivity::class.java)
        intent.putExtra("THEME", theme)
        intent.putExtra("UNIT_ID", unitId)

        item?.let {
            intent.putExtra("CAMPAIGN_ITEM", it)
        } ?: let {
            intent.putExtra("SHOW_DETAIL_SPONSORSHIP_ID", sponsorshipId)
        }

        if (!inventory.isNullOrEmpty()) {
            intent.putExtra("INVENTORY", inventory)
        }

        intent.putExtra("TAB_STATION", tabName)
        intent.putExtra("ORDER_TYPE", sortingOption.name)

        // 노출 순서 처리 +1 (rank는 1부터 시작)
        index?.let {
            intent.putExtra("RANK", it + 1)
        }

        // Set before launching so that onRestart leaves the exposure reset to onActivityResult.
        isWaitingForResult = true

        startActivityForResult(intent, REQUEST_CODE_OFFERWALL_DETAIL)
    }

    /**
     * Logs impressions for visible rows not logged since the last pass. For example, with
     * exposedPositions {0,1,2} and rows 2 to 5 visible, keys come from 3, 4 and 5, plus the
     * curation row whenever it is visible. exposedPositions then becomes exactly the visible
     * range, so a row that scrolls off and comes back is counted again.
     */
    private fun exposeVisibleItems(
        recyclerView: RecyclerView,
        layoutManager: LinearLayoutManager,
        isRestart: Boolean = false
    ) {
        val firstPos = layoutManager.findFirstVisibleItemPosition()
        val lastPos = layoutManager.findLastVisibleItemPosition()

        // With no visible rows, such as an empty or not yet laid-out list, nothing is logged and
        // exposedPositions is left as it was.
        if (firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION) {
            // 팝콘 : 최초 포커스 체크 당일 여부용 플래그
            if (pendingExposureCheck) {
                // 로깅
                Logger2.log("tester", "${firstPos}, ${lastPos} vs ${adapter.indexOfTopCarousel()}, ${adapter.indexOfCuration()}")

                // 화면에 팝콘과 리스트가 모두 보인다면 두 배너 모두 노출 위치로 등록
                if (adapter.indexOfTopCarousel() in firstPos..lastPos) {
                    // Marked only when the carousel row is inside the visible range.
                    exposedPositions.add(adapter.indexOfTopCarousel())
                }

                if (adapter.indexOfCuration() in firstPos..lastPos) {
                    exposedPositions.add(adapter.indexOfCuration())
                }

                // Cleared here, so the marking happens only on the first pass after a sort change.
                pendingExposureCheck = false
            }

            // 현재 화면에 보이는 모든 포지션 범위 포함 (임시 변수)
            val currentVisibleRange = (firstPos..lastPos).toMutableSet()

            // 아직 전송되지 않은 새 위치들만 처리할 Set (화면 밖 위치 제외)
            val newPositionsToProcess = if (currentVisibleRange.contains(adapter.indexOfCuration())) {
                (currentVisibleRange - exposedPositions) + setOf(adapter.indexOfCuration())
            } else {
                // The curation row is reprocessed every time it is visible, even when it is
                // already in exposedPositions.
                currentVisibleRange - exposedPositions
            }

            // 배치 형태로 전송할 key Set
            val keysToLog = mutableSetOf<String>()

            for (position in newPositionsToProcess) { // 중복 없이 처리될 위치만 순회
                // Rows in range whose ViewHolder cannot be found are skipped for this pass but are
                // still marked exposed below.
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)

                if (viewHolder != null) {
                    // isRestart 파라미터 전달
                    val key = adapter.buildTrackingKey(viewHolder, position, tabName, isRestart)

                    if (key.isNotEmpty()) {
                        // A single row can yield several comma-joined keys, for example from a
                        // carousel; each part is counted and saved on its own.
                        if (key.contains(",")) {
                            key.split(",").forEach { split ->
                                impressionCounts[split] = (impressionCounts[split] ?: 0) + 1
                                keysToLog.add(split)
                            }
                        } else {
                            impressionCounts[key] = (impressionCounts[key] ?: 0) + 1
                            keysToLog.add(key)
                        }
                    }
                }
            }

            // 수집된 키들을 한 번에 저장 요청
            saveImpressions(keysToLog)

            // 이번 화면에 보인 위치들을 '전송 완료(노출됨)' 상태로 마킹
            exposedPositions = currentVisibleRange
        }
    }

    /**
     * The TabHeaderController attached by resetImpressionTracker, kept so that it can be detached
     * before a new one is attached.
     */
    private var impressionTracker: TabHeaderController? = null
    /**
     * Returns false when the tab header index is -1; otherwise true when the first visible row is
     * at or below the header, so the header is at the top or scrolled past.
     */
    private fun hasScrolledPast(position: Int): Boolean {
        // -1: 데이터 없음
        if (position == -1) return false

        val layoutManager = binding.npsOfferwallV2Rcv.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()

        // TAB헤더 (+ 그 아래 배너들)이 맨 위에 붙었는지 여부 체크
        return firstVisible >= position
    }

    // 노출 키 목록과 키별 노출 횟수를 저장
    private fun saveImpressions(collected: Set<String>) {
        // Skips storage work when no key was collected.
        if (collected.isEmpty()) return

        // The stored set of every impression key is merged with the new keys, so each key is
        // stored only once.
        val set = Utils.loadStringSet(this, "offerwall2AdImp")!!

        // 1. 전체 리스트 업데이트 (Set)
        Utils.saveStringSetAsync(this, "offerwall2AdImp", set + collected)

        // 2. 개별 값 업데이트 (Long)
        for (key in collected) {
            // Each key's stored count rises by one per call, no matter how many times the key
            // appeared in this batch.
            val count = Utils.loadLong(this, key)
            Utils.saveLongAsync(this, key, count + 1)
        }
    }

    /**
     * Sends one "offerwallView" event with version, unit id, result and user id. On failure, the
     * detail comes from the server's validation result when present, or else from localized
     * strings chosen by errorType.
     */
    private fun logOfferwallView(
        isResult: Boolean,
        validationResult: OfferwallEntryValidationResult?,
        errorType: DialogErrorType? = null
    ) {
        val bundle = Bundle()
        bundle.putString("offerwallVersion", if (AdiscopeSession.instance.isOfferwallV2) "V2" else "V1")
        bundle.putString("unitId", unitId)
        bundle.putInt("result", if (isResult) 1 else 0)
        bundle.putString("userId", CoreController.getInstance().encodedUserId)

        if (!isResult) {
            validationResult?.let {
                bundle.putInt("code", it.code)
                bundle.putString("message", it.message ?: "")
                bundle.putString("clientTitle", it.clientTitle ?: "")
                bundle.putString("clientMessage", it.clientMessage ?: "")
            } ?: run {
                errorType?.let { type ->
                    val clientTitle: String
                    val clientMessage: String
                    val message: String

                    // For server and unknown errors, the title and message come from string
                    // resources looked up by name; any other type is logged with empty strings.
                    if (type == DialogErrorType.SERVER_ERROR) {
                        clientTitle = getString(ResId.getStringId(this, "nps_offerwall_dialog_server_error_text1"))
                        clientMessage = getString(ResId.getStringId(this, "nps_offerwall_dialog_server_error_text2"))
                        message = "Network error"
                    } else if (type == DialogErrorType.UNKNOWN_ERROR) {
                        clientTitle = getString(ResId.getStringId(this, "nps_offerwall_dialog_unknown_error_text1"))
                        clientMessage = getString(ResId.getStringId(this, "nps_offerwall_dialog_unknown_error_text2"))
                        message = "Unknown error"
                    } else {
                        clientTitle = ""
                        clientMessage = ""
                        message = ""
                    }

                    bundle.putString("message", message)
                    bundle.putString("clientTitle", clientTitle)
                    bundle.putString("clientMessage", clientMessage)
                }
            }
        }

        ReportLogQueue.getInstance().logEvent("offerwallView", bundle)
    }

    private fun isOnDefaultTabOrNothing(): Boolean {
        // True when the current tab name equals the first default-flagged tab's name; with no
        // default tab, the name is compared with null and the result is false.
        return tabName == tabCustom.tabInfo.firstOrNull { it.isDefaultTab }?.name
    }

    private fun logTabEvent(tabName: String, sortingName: String) {
        // Builds the event name from tab and order, for example "game_LATEST" for tab "game"
        // sorted by LATEST.
        AppLogEvent.logEventName(this, "${tabName}_${sortingName}")
    }

    private fun applySortingOption(sortingOption: OrderType) {
        adapter.setSortingOption(sortingOption)
    }
}
