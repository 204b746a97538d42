package com.fendabex.adiscope.core.carousel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.factory.BaseLoadingViewModel
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem
import com.fendabex.adiscope.core.model.offerwallv2.response.TabCurationResult
import com.fendabex.adiscope.core.model.adv.OfferwallEntryValidationResult
import com.fendabex.adiscope.core.model.offerwallv2.response.TabItems
import com.fendabex.adiscope.core.model2.OrderType
import com.fendabex.adiscope.core.model2.TabListItem
import com.fendabex.adiscope.core.result.Outcome
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.util.nrest.Callback
import com.fendabex.adiscope.util.nrest.Executor
import com.fendabex.adiscope.util.nrest.Response
import java.net.URLEncoder
import kotlinx.coroutines.launch

/**
 * 오퍼월 V2 ViewModel.
 *
 * 탭 데이터 로딩, 키셋 기반 페이징, 캠페인 상태 관리, 검증 처리를 담당한다.
 */
class OfferwallViewModel : BaseLoadingViewModel() {

    /**
     * TAB_ITEM_SIZE is the request size for whole-tab loads and PAGING_ITEM_SIZE the size for page
     * loads. PAGE_SIZE is both the number of cursor keys sent and the step the cursor moves on
     * code 1100.
     */
    companion object {
        private const val TAB_ITEM_SIZE = 20
        private const val PAGE_SIZE = 5
        private const val PAGING_ITEM_SIZE = 50
    }

    val tabTitle: String
        get() = _tabTitle
    val campaignItems: List<CampaignItem>
        get() = _campaignItems
    private var _tabTitle = ""
    private val _campaignItems = mutableListOf<CampaignItem>()
    private var tabInfoList = mutableListOf<Any?>()
    private var recentKeys = ""
    /**
     * This is nullable, so it is always read through == true.
     */
    private var hasRecentKeys: Boolean? = false
    private val _tabItemsState = MutableLiveData<Outcome<TabItems>>()
    val tabItemsState: LiveData<Outcome<TabItems>>
        get() = _tabItemsState
    // 탭별 큐레이션
    private val tabCurations = LinkedHashMap<String, TabCurationResult>()
    private val tabOrderItems =
        mutableMapOf<String, MutableList<TabListItem>>()
    private val _validationState = MutableLiveData<Outcome<OfferwallEntryValidationResult?>>()
    val validationState: LiveData<Outcome<OfferwallEntryValidationResult?>>
        get() = _validationState
    private val _pagingState = MutableLiveData<Outcome<Pair<String, List<CampaignItem>?>>>()
    val pagingState: LiveData<Outcome<Pair<String, List<CampaignItem>?>>>
        get() = _pagingState
    private val _tabLoadingState = MutableLiveData<Outcome<Boolean>>()
    val tabLoadingState: LiveData<Outcome<Boolean>>
        get() = _tabLoadingState
    private val pendingRequests = mutableSetOf<String>()
    private val _duplicateRequestEvent = MutableLiveData<Boolean>()
    val duplicateRequestEvent: LiveData<Boolean>
        get() = _duplicateRequestEvent

    /**
     * Cursor used by buildCampaignKeys. It is reset to 0 after each page request that ends without
     * a retry.
     */
    private var pageOffset = 0

    /**
     * 페이징 로딩을 진행 중인지 확인한다.
     * @return 페이징 로딩 중이면 true
     */
    val isPagingLoading: Boolean
        get() = pagingState.value == Outcome.Empty

    /**
     * 저장된 탭 상태를 초기화한다.
     */
    private fun clearTabState() {
        _tabTitle = ""
        _campaignItems.clear()
        tabOrderItems.clear()
        tabCurations.clear()
        pendingRequests.clear()
    }

    private fun buildCampaignKeys(list: List<CampaignItem>): String {
        return buildString {
            // An empty list, or a pageOffset at or beyond the list size, yields an empty string.
            if (pageOffset == 0) {
                val lst = list.takeLast(PAGE_SIZE)
                lst.forEachIndexed { index, item ->
                    append(item.groupId.toString() + "-" + URLEncoder.encode(item.campaignKey, "UTF-8"))
                    if (index < lst.size - 1) {
                        append(",")
                    }
                }
            } else {
                // pageOffset counts the items skipped from the end of the list. With 23 items and
                // pageOffset 5, items 13 to 17 (zero-based) are sent. With pageOffset 0, items 18
                // to 22 are sent.
                val lst = list.dropLast(pageOffset).takeLast(PAGE_SIZE)
                lst.forEachIndexed { index, item ->
                    append(item.groupId.toString() + "-" + URLEncoder.encode(item.campaignKey, "UTF-8"))
                    if (index < lst.size - 1) {
                        append(",")
                    }
                }
            }
        }

    }

    private fun buildTabCampaignKeys(tabName: String, tabOrderType: OrderType): String {
        val list = getTabCampaignItems(tabName, tabOrderType)
        return buildCampaignKeys(list)
    }

    fun addTabInfo(tabInfo: List<Any?>) {
        // Entries are only appended here, and clearTabState leaves this list untouched.
        tabInfoList.addAll(tabInfo)
    }

    fun getTabCurationTitle(tabName: String): String {
        return tabCurations[tabName]?.title ?: ""
    }

    /**
     * 탭의 마지막 페이지 여부를 반환한다.
     * @param tabName 대상 탭 이름
     * @param tabOrderType 정렬 항목의 Order 유형
     * @return 해당 탭이 마지막 페이지로 표시되어 있으면 true, 그 외에는 false
     */
    fun isLastPage(tabName: String, tabOrderType: OrderType): Boolean {
        return tabOrderItems[tabName]?.firstOrNull { it.orderType == tabOrderType }?.isLastPage == true
    }

    /**
     * 지정된 탭 항목의 캠페인 목록.
     * @param tabName 대상 탭 이름
     * @param tabOrderType 정렬 항목의 Order 유형
     * @return 해당 탭의 항목 목록이 없으면 빈 리스트를 반환한다.
     */
    fun getTabCampaignItems(tabName: String, tabOrderType: OrderType): List<CampaignItem> {
        return tabOrderItems[tabName]?.firstOrNull { it.orderType == tabOrderType }?.tabList ?: listOf()
    }

    /**
     * 오퍼월 진입 검증 요청을 전송한다.
     * @param unitId 광고 세션 단위 식별자
     * @param test 검증 요청에 전달되는 플래그
     * @param model 사용자 디바이스 모델
     * @param packageName 패키지 이름
     */
    fun validateCampaign(unitId: String, test: Boolean, model: String, packageName: String) {
        showLoading()
        viewModelScope.launch {
            // 초기화
            _validationState.value = Outcome.Empty
            // 검증 요청
            val executor =
                AdiscopeSession.adiscopeService.postValidateClient(
                    CoreController.getInstance().getEncodedFullUserId(unitId),
                    test,
                    model,
                    packageName
                )
            AdiscopeSession.session.request(executor, ValidateCallback(this@OfferwallViewModel))
        }

    }

    /**
     * 탭 항목을 로드한다.
     * @param unitId 광고 세션 단위 식별자
     * @param tabName 요청할 탭 이름
     * @param tabOrderType 정렬 항목의 Order 유형
     * @param offerKey 캠페인 참여한 offerKey
     * @param onlyTab 탭 클릭으로 요청할 경우 true
     */
    fun loadTabItems(
        unitId: String,
        tabName: String,
        tabOrderType: OrderType,
        offerKey: String? = null,
        onlyTab: Boolean? = false
    ) {
        showLoading()
        //  캐러셀, curation 목록, 탭아이템에 offerkey가 포함되었는지 확인
        val hasItem = offerKey?.let {
            val carouselKey = _campaignItems.find { item -> item.campaignKey == offerKey }
            val curationKey =
                getTabCurationItems(tabName).find { item -> item.campaignKey == offerKey }
            val tabKey =
                getTabCampaignItems(tabName, tabOrderType).find { item -> item.campaignKey == offerKey }
            carouselKey != null || curationKey != null || tabKey != null
        } ?: false

        // Clearing here also empties pendingRequests, so reloading after an offer shown in this
        // tab is not rejected by the duplicate check below.
        if (hasItem) {
            clearTabState()
        }
        // 중복 확인
        if (pendingRequests.contains("$tabName-${tabOrderType.name}")) {
            hideLoading()
            _duplicateRequestEvent.value = true
            return
        } else {
            pendingRequests.add("$tabName-${tabOrderType.name}")
        }
        val executor =
            AdiscopeSession.adiscopeService.postOfferwallV2TabItems(
                tabName,
                CoreController.getInstance().getEncodedFullUserId(unitId),
                (hasItem && hasRecentKeys == true) || onlyTab == true,
                true,
                recentKeys,
                "",
                tabOrderType.name,
                "",
                TAB_ITEM_SIZE
            )
        viewModelScope.launch {
            AdiscopeSession.session.request(
                executor,
                TabItemsCallback(this@OfferwallViewModel, tabName, tabOrderType, onlyTab)
            )
        }

    }

    fun loadTabPage(unitId: String, tabName: String, tabOrderType: OrderType, isPage: Boolean) {
        // 중복 확인
        if (!isPage && pendingRequests.contains("$tabName-${tabOrderType.name}")) {
            _duplicateRequestEvent.value = true
            return
        } else {
            pendingRequests.add("$tabName-${tabOrderType.name}")
        }
        if (isPage) {
            _pagingState.value = Outcome.Empty
        } else {
            _tabLoadingState.value =
                Outcome.Empty  // 탭 아이템 로딩 용 상태
            showLoading()
        }
        val requestSize = if (isPage) PAGING_ITEM_SIZE else TAB_ITEM_SIZE
        val executor =
            AdiscopeSession.adiscopeService.postOfferwallV2TabItems(
                tabName,
                CoreController.getInstance().getEncodedFullUserId(unitId),
                false,
                false,
                _campaignItems.joinCampaignKeys(),
                getTabCurationItems(tabName).joinCampaignKeys(),
                tabOrderType.name,
                if (isPage) buildTabCampaignKeys(
                    tabName,
                    tabOrderType
                ) else "",
                requestSize
            )

        viewModelScope.launch {
            AdiscopeSession.session.request(
                executor,
                TabPagingCallback(
                    this@OfferwallViewModel,
                    isPage,
                    tabName,
                    tabOrderType,
                    unitId
                )
            )
        }

    }

    /**
     * 캠페인 목록을 쉼표로 연결된 그룹 및 인코딩된 키 문자열로 변환한다.
     * @return "groupId-campaignKey,..." 형태의 문자열
     */
    private fun List<CampaignItem>.joinCampaignKeys(): String {
        // URLEncoder turns a comma inside a key into %2C, so the separator stays unambiguous. For
        // groupId 3 and key "a b" the entry is "3-a+b".
        if (isEmpty()) return ""
        return buildString {
            this@joinCampaignKeys.forEachIndexed { index, item ->
                append("${item.groupId}-${URLEncoder.encode(item.campaignKey, "UTF-8")}")
                if (index < size - 1) append(",")
            }
        }
    }

    /**
     * 탭의 큐레이션 데이터를 탭에 저장한다.
     * @param tabName 대상 탭 이름
     * @param tabCurationResult 큐레이션 응답
     */
    private fun putTabCuration(tabName: String, tabCurationResult: TabCurationResult) {
        tabCurations[tabName] = tabCurationResult
    }

    /**
     * 탭의 큐레이션 데이터를 제거한다.
     * @param tabName 대상 탭 이름
     */
    private fun removeTabCuration(tabName: String) {
        tabCurations.remove(tabName)
    }

    /**
     * 탭의 캠페인 목록에 항목을 추가하고, 마지막 페이지 여부를 설정한다.
     * @param tabName 대상 탭 이름
     * @param tabOrderType 탭의 Order 유형
     * @param campaigns 추가할 캠페인 목록
     * @param isLastPage 마지막 페이지 여부
     */
    private fun addTabCampaigns(
        tabName: String,
        tabOrderType: OrderType,
        campaigns: List<CampaignItem>,
        isLastPage: Boolean,
    ) {
        var tabListItem: TabListItem
        // Each tab holds at most one TabListItem per order type. New entries get a copy of
        // campaigns, and existing ones get them appended and take the new last-page flag.
        if (tabOrderItems.contains(tabName)) {
            if(tabOrderItems[tabName]?.isEmpty() == true) {
                tabListItem = TabListItem(tabOrderType, isLastPage, campaigns.toMutableList())
                tabOrderItems[tabName]?.add(tabListItem)
            } else {
                val existing = tabOrderItems[tabName]?.firstOrNull { it.orderType == tabOrderType }
                if (existing == null) {
                    tabListItem = TabListItem(tabOrderType, isLastPage, campaigns.toMutableList())
                    tabOrderItems[tabName]?.add(tabListItem)
                } else {
                    tabListItem = existing
                    tabListItem.apply {
                        tabListItem.isLastPage = isLastPage
                        tabList?.addAll(campaigns)
                    }
                }
            }
        } else {
            tabListItem = TabListItem(tabOrderType, isLastPage, campaigns.toMutableList())
            tabOrderItems[tabName] = mutableListOf(tabListItem)
        }
    }

    /**
     * 탭의 캠페인 목록을 모두 삭제한다
     * @param tabName 대상 탭 이름
     * @param tabOrderType 정렬 항목의 Order 유형
     */
    private fun clearTabCampaigns(tabName: String, tabOrderType: OrderType) {
        tabOrderItems[tabName]?.firstOrNull { it.orderType == tabOrderType }?.tabList?.clear()
    }

    /**
     * 탭 마지막 페이지 여부
     * @param tabName 대상 탭 이름
     * @param tabOrderType 정렬 항목의 Order 유형
     * @param isLastPage 마지막 페이지 여부
     */
    private fun setLastPageFlag(tabName: String, tabOrderType: OrderType, isLastPage: Boolean) {
        val tabListItem = tabOrderItems[tabName]?.firstOrNull { it.orderType == tabOrderType }
        tabListItem?.let { it.isLastPage = isLastPage }
    }

    /**
     * 응답받은 탭 항목을 ViewModel 상태에 반영한다.
     * @param tabName 요청 대상 탭 이름
     * @param tabItems 응답받은 탭 항목
     * @param tabOrderType 정렬 항목의 Order 유형
     * @param append true면 상단 캐러셀과 큐레이션 갱신을 건너뛴다
     * @param tabSelected Click 액션을 통한 요청 여부
     */
    fun applyTabItems(
        tabName: String,
        tabItems: TabItems,
        tabOrderType: OrderType,
        append: Boolean = false,
        tabSelected: Boolean? = false
    ) {
        // 기존 상단아이템 포함 전체목록을 기록할 경우
        if (!append) {
            // Curation 최상단 아이템 목록 --------------------------------------------
            if (tabItems.topCarouselResult?.items?.isNotEmpty() == true) {
                // An empty or missing carousel leaves the previous carousel, title and recentKeys
                // in place. recentKeys is refreshed only for tab-click requests.
                if (tabSelected == true) {
                    recentKeys = tabItems.topCarouselResult.items.joinCampaignKeys()
                    hasRecentKeys = true
                }
                _campaignItems.clear()   // last clicked tab items
                _tabTitle =
                    tabItems.topCarouselResult.title    // save last curation title to display

                tabItems.topCarouselResult.items.let {
                    if (!it.isEmpty()) _campaignItems.addAll(it)
                }
            }
            // Curation 아이템 목록 --------------------------------------------------------
            if (tabItems.tabCurationResult != null) {
                // Removing the tab first moves it to the end of the LinkedHashMap order. A plain
                // put on an existing key would keep its old position.
                removeTabCuration(tabName)
                // 큐레이션 추가
                tabItems.tabCurationResult?.let { putTabCuration(tabName, it) }
            }
        }
        // 전체목록 -----------------------------------------------------------
        // 기존 목록을 비움
        clearTabCampaigns(tabName, tabOrderType)
        // 응답받은 목록 추가
        if (tabItems.tabList?.isNotEmpty() == true) {
            // An empty tabList leaves the list cleared and keeps its previous last-page flag.
            addTabCampaigns(tabName, tabOrderType, tabItems.tabList, tabItems.isLastPage)
        }

    }

    /**
     * 현재 목록에 없는 새 아이템만 필터링하여 반환한다.
     * @param current 현재 목록
     * @param incoming 새로 응답받은 목록
     * @return 중복 아닌 새 항목 목록
     */
    private fun filterNewItems(current: List<CampaignItem>, incoming: List<CampaignItem>): List<CampaignItem> {
        // Items match only when groupId, campaignKey and network are all equal. Duplicates within
        // incoming itself are kept.
        return incoming.filter { newItem ->
            current.none { existing ->
                existing.groupId == newItem.groupId
                        && existing.campaignKey == newItem.campaignKey
                        && existing.network == newItem.network
            }
        }
    }

    /**
     * 해당 탭 큐레이션 데이터 목록.
     * @param tabName 대상 탭 이름
     * @return 해당 탭의 큐레이션 항목 목록이 없으면 빈 리스트를 반환한다.
     */
    fun getTabCurationItems(tabName: String): List<CampaignItem> {
        return tabCurations[tabName]?.items ?: listOf()
    }

    /**
     * 응답받은 탭 항목을 기존 목록 뒤에 추가한다.
     * @param tabName 대상 탭 이름
     * @param tabOrderType 정렬 항목의 Order 유형
     * @param newItems 추가할 신규 캠페인 목록
     * @param isLastPage 마지막 페이지 여부
     */
    fun appendTabCampaigns(
        tabName: String,
        tabOrderType: OrderType,
        newItems: List<CampaignItem>?,
        isLastPage: Boolean,
    ) {
        if (newItems.isNullOrEmpty()) return
        val currentItems: List<CampaignItem> = getTabCampaignItems(tabName, tabOrderType)
        addTabCampaigns(tabName, tabOrderType, filterNewItems(currentItems, newItems), isLastPage)
    }

    class TabPagingCallback(
        private val viewModel: OfferwallViewModel,
        private val paging: Boolean,
        val tabName: String,
        val tabOrderType: OrderType,
        private val unitId: String
    ) : Callback<TabItems> {

        override fun onFailure(executor: Executor<TabItems>, throwable: Throwable?) {
            viewModel.hideLoading()
            if (paging) viewModel._pagingState.value = Outcome.Error(throwable)
            else viewModel._tabLoadingState.value = Outcome.Error(throwable)
            if (paging) viewModel.pageOffset = 0
            // Page requests never take part in the duplicate check, so only a tab load releases
            // its key here.
            if (!paging) viewModel.pendingRequests.remove("$tabName-${tabOrderType.name}")
        }

        override fun onResponse(executor: Executor<TabItems>, response: Response<TabItems>?) {
            viewModel.hideLoading()
            if (response != null) {
                val tabItems = response.body() as TabItems?
                if (tabItems != null) {
                    if (paging) {
                        // Code 1100 on a page request means the cursor keys did not yield a page.
                        // The cursor then moves PAGE_SIZE further back from the list end, capped
                        // at the list size, and the request is resent. With 12 items the offset
                        // goes 0, 5, 10, then 12, and at 12 the tab is flagged as last page.
                        if (tabItems.resultCode == 1100) {
                            // 커서가 목록 끝에 도달했으면 마지막 페이지로 표시
                            if (viewModel.pageOffset == viewModel.getTabCampaignItems(
                                    tabName,
                                    tabOrderType
                                ).size
                            ) {
                                viewModel.setLastPageFlag(tabName, tabOrderType, true)
                            } else {    // 커서를 옮겨 다시 요청
                                val oldItemsSize =
                                    viewModel.getTabCampaignItems(tabName, tabOrderType).size
                                if (viewModel.pageOffset + PAGE_SIZE > oldItemsSize) {  // 커서가 목록 크기를 넘으면 목록 끝으로
                                    viewModel.pageOffset = oldItemsSize
                                    viewModel.loadTabPage(unitId, tabName, tabOrderType, true)
                                } else {          // PAGE_SIZE 만큼 커서 이동
                                    viewModel.pageOffset += PAGE_SIZE
                                    viewModel.loadTabPage(unitId, tabName, tabOrderType, true)
                                }
                                return
                            }
                        }
                        // This is reached after the last-page flag is set, and also for any other
                        // page response whose cursor equals the list size, including an empty list
                        // at offset 0. The cursor resets to 0 and paging reports an error with no
                        // throwable.
                        if (viewModel.pageOffset == viewModel.getTabCampaignItems(
                                tabName,
                                tabOrderType
                            ).size
                        ) {
                            Logger2.debug("paging failed (1100)")
                            viewModel.pageOffset = 0
                            viewModel._pagingState.value = Outcome.Error(null)
                            return
                        }
                    }
                    // 커서 초기화
                    if (paging) viewModel.pageOffset = 0

                    if (paging) {
                        val tabItemsList: List<CampaignItem> =
                            viewModel.getTabCampaignItems(tabName, tabOrderType)
                        val newItems: List<CampaignItem>? = tabItems.tabList
                        // Items are filtered before this call and filtered again inside it against
                        // the current list.
                        viewModel.appendTabCampaigns(
                            tabName,
                            tabOrderType,
                            viewModel.filterNewItems(tabItemsList, newItems ?: emptyList()),
                            tabItems.isLastPage
                        )
                        // Observers get the full response list, not only the items that were
                        // actually added.
                        val tabItemsPair = Pair(tabName, tabItems.tabList)
                        viewModel._pagingState.value = Outcome.Success(tabItemsPair)
                    } else {
                        // !paging is always true in this branch, so tab loads started by
                        // loadTabPage keep the current carousel and curation.
                        viewModel.applyTabItems(
                            tabName,
                            tabItems,
                            tabOrderType,
                            !paging
                        ) // applyTabItems 는 해당 탭의 기존 목록을 비운다
                        viewModel._tabLoadingState.value = Outcome.Success(true)
                    }
                    return
                }
            }
            if (paging) viewModel._pagingState.value = Outcome.Error(null)
            else viewModel._tabLoadingState.value = Outcome.Error(null)
            if (paging) viewModel.pageOffset = 0
            else viewModel.pendingRequests.remove("$tabName-${tabOrderType.name}")
        }

    }

    class TabItemsCallback(
        private val viewModel: OfferwallViewModel,
        private val tabName: String,
        private val tabOrderType: OrderType,
        private val tabSelected: Boolean?
    ) : Callback<TabItems> {

        override fun onFailure(executor: Executor<TabItems>, throwable: Throwable) {
            viewModel.hideLoading()
            viewModel._tabItemsState.value = Outcome.Error(throwable)
            viewModel.pendingRequests.remove("$tabName-${tabOrderType.name}")
        }

        override fun onResponse(executor: Executor<TabItems>, response: Response<TabItems>?) {
            val items = response?.body() as TabItems?
            if (items != null) {
                viewModel.applyTabItems(tabName, items, tabOrderType, tabSelected = tabSelected)
                val tabItemsPair = items
                viewModel._tabItemsState.value = Outcome.Success(tabItemsPair)
            } else {
                viewModel._tabItemsState.value = Outcome.Error(null)
                // Only a failure or a missing body releases the key. A successful body keeps it.
                viewModel.pendingRequests.remove("$tabName-${tabOrderType.name}")
            }
            viewModel.hideLoading()
        }

    }

    class ValidateCallback(private val viewModel: OfferwallViewModel) : Callback<OfferwallEntryValidationResult> {

        private fun resetValidation() {
            viewModel.hideLoading()
            viewModel._validationState.value = Outcome.Success(null)
        }

        override fun onFailure(executor: Executor<OfferwallEntryValidationResult>, throwable: Throwable?) {
            viewModel.hideLoading()
            // A failure without a throwable sets the state to null rather than to Error.
            viewModel._validationState.value = throwable?.let { Outcome.Error(it) }
        }

        override fun onResponse(executor: Executor<OfferwallEntryValidationResult>, response: Response<OfferwallEntryValidationResult>?) {
            if (response != null) {
                viewModel.hideLoading()
                viewModel._validationState.value = Outcome.Success(response.body())
            } else {
                resetValidation()
            }
        }

    }
}
