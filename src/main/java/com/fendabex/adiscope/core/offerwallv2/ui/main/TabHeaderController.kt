/*
 * Keeps copies of the list's tab items pinned in a header container above a RecyclerView while it
 * scrolls. attach stores the listener, list and adapter, finds or creates the container and
 * registers a scroll listener. Each scroll posts refreshTabs, which first drops pinned tabs that
 * no longer apply and then pins the latest tab up to the first visible position. A map keyed by
 * adapter position records which tabs have a view in the container, and each view is tagged with
 * that position so it can be found again.
 */
package com.fendabex.adiscope.core.offerwallv2.ui.main

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendabex.adiscope.sdk.R

class TabHeaderController {

    private lateinit var listener: TabListener
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: OfferwallAdapter

    private var headerContainer: ConstraintLayout? = null

    /**
     * Maps an adapter position to whether a view for it is currently in the header container;
     * entries are set to false on removal rather than deleted.
     */
    private val tabVisibility by lazy {
        newTabMap()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scheduleUpdate()
        }
    }

    /**
     * Must run before scheduleUpdate or detach, because both read the lateinit recyclerView.
     */
    fun attach(
            listener: TabListener,
            recyclerView: RecyclerView,
            adapter: OfferwallAdapter
    ) {
        this.listener = listener
        this.recyclerView = recyclerView
        this.adapter = adapter

        // The container has to be resolved before clearTabs, or removeAllViews would have nothing
        // to clear.
        setUpHeader()
        clearTabs()
        scheduleUpdate()
    }

    /**
     * 현재 보이는 아이템 위치 갱신 후 갱신된 위치에 있는 탭들을 표시합니다.
     */
    fun scheduleUpdate() {
        // Posting defers the refresh to the view's message queue instead of running it inside the
        // scroll callback or attach.
        recyclerView.post { refreshTabs() }
    }

    /**
     * Only the scroll listener is removed; pinned views and the map stay as they are.
     */
    fun detach() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    private fun setUpHeader() {
        // 레이아웃을 탭 헤더로 설정합니다.
        val tabHeaderBinding = adapter.getTabHeaderBinding()
        // The container is taken from the adapter's header binding first, then looked up by id in
        // the RecyclerView's parent, and only created when both fail.
        if (tabHeaderBinding != null) {
            headerContainer = tabHeaderBinding.npsOfferwallV2ClTabContainer
        } else {
            findHeaderContainer()
        }

        // 탭 헤더 컨테이너가 없다면 RecyclerView 부모 뷰의 자녀로 추가
        if (headerContainer == null) {
            headerContainer = ConstraintLayout(recyclerView.context).also {
                val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                it.id = R.id.nps_offerwall_v2_cl_tab_container
                (recyclerView.parent as? ViewGroup)?.addView(it, layoutParams)
            }
        }

        // Removing before adding keeps a repeated attach from registering the same listener twice.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun refreshTabs() {
        removeTabsAfterVisible()
        updateVisibleTabs()
    }

    private fun findHeaderContainer() {
        headerContainer =
                (recyclerView.parent as? ViewGroup)?.findViewById<ConstraintLayout>(R.id.nps_offerwall_v2_cl_tab_container)
    }

    /**
     * 탭 상태를 초기화하고 헤더 컨테이너의 뷰를 모두 제거합니다.
     */
    private fun clearTabs() {
        getTabMap().clear()
        headerContainer?.removeAllViews()
    }

    /**
     * @param index 위치의 이전 탭들을 모두 삭제 합니다.
     */
    private fun removeTabsBeforeVisible(index: Int) {
        val tabMap = getTabMap()

        tabMap.forEach { (actualIndex, isAdded) ->
            if (listener.shouldShowTab(actualIndex).not() || actualIndex < index) {
                if (isAdded) {
                    removeTab(actualIndex)
                }
            }
        }
    }

    private fun removeTabsAfterVisible() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        // Despite its name, this holds the first visible position; with -1 (no position), every
        // added tab has a greater index and is removed.
        val lastVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0

        getTabMap().forEach { (actualIndex, isAdded) ->
            if (listener.shouldShowTab(actualIndex).not() || actualIndex > lastVisibleItemPosition) {
                if (isAdded) {
                    removeTab(actualIndex)
                }
            }
        }
    }

    private fun updateVisibleTabs() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        // Also the first visible position. For example, with first visible 5 and tabs at 2 and 6:
        // at i=2 tab 2 is pinned and the bound becomes 6; at i=6 tab 2 is removed, tab 6 is pinned
        // and the bound becomes 7.
        var lastVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0

        var i = 0
        // When the position is -1, the condition fails at i=0, so nothing is pinned.
        while (i <= lastVisibleItemPosition && i != RecyclerView.NO_POSITION) {
            if (listener.shouldShowTab(i)) {
                removeTabsBeforeVisible(i)
                addTab(i)
                // 탭이 추가되면 확인할 범위를 하나 늘립니다.
                lastVisibleItemPosition++
            }
            i++
        }
    }

    /**
     * 탭을 화면에 보입니다.
     */
    private fun addTab(index: Int) {
        // 이전 보였던 탭이라면 종료
        if (getTabMap()[index] == true) {
            return
        }

        val container = headerContainer ?: return

        // Builds a fresh view holder for the item's view type, so the header shows a separate copy
        // rather than the list's own row.
        val viewHolder = adapter.createViewHolder(container, adapter.getItemViewType(index))
        adapter.bindViewHolder(viewHolder, index)
        if (viewHolder is OfferwallAdapter.TabHeaderViewHolder) {
            // Reapplies the listener's selected tab, since a newly bound tab header would
            // otherwise not show the current selection.
            val tabAt = viewHolder.binding.npsOfferwallV2TabHeader.getTabAt(listener.selectedTabIndex)
            tabAt?.select()
        }
        val itemView = viewHolder.itemView
        // The position tag is what removeTab later uses with findViewWithTag.
        itemView.tag = index
        container.addView(
                itemView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        getTabMap()[index] = true
        // Relayout is requested on a later post, after the view has been added.
        recyclerView.post {
            container.requestLayout()
        }
    }

    /**
     * @param index 오퍼월 어댑터의 아이템 위치 ([addTab] 함수의 index 파라미터와 같습니다.)
     */
    private fun removeTab(index: Int) {
        val tabMap = getTabMap()
        // 탭이 제거 되었다면 종료
        val isAdded = tabMap[index]
        if (isAdded != true) {
            return
        }

        // The map is still set to false below when no tagged view is found.
        val view = headerContainer?.findViewWithTag<View>(index)

        if (view != null) {
            headerContainer?.removeView(view)
        }
        tabMap[index] = false
    }

    private fun getTabMap() = tabVisibility

    private fun newTabMap() = mutableMapOf<Int, Boolean>()

    interface TabListener {
        /**
         * @return 선택된 탭 위치
         */
        val selectedTabIndex: Int

        fun shouldShowTab(index: Int): Boolean
    }
}
