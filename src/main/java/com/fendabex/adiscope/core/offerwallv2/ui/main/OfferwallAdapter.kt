/*
 * Feeds a RecyclerView with the offerwall rows held in items, mapping each ListItem subtype to a
 * view type and to an inner holder that binds it. Callers rebuild the list with replaceItems or
 * clearItems, page with showLoading followed by appendItems, and refresh the sort label with
 * setSortingOption; each of these sets tabType and sends the matching notify call. Holders share
 * adapter state: sortingOption feeds the sort label and every tracking key, carouselBase and
 * carouselPage keep the endless carousel's position, and selected keeps the chosen tab across
 * rebinds. Clicks, tab choices and carousel pages leave through the five constructor callbacks,
 * and buildTrackingKey turns a bound holder into impression keys.
 */
package com.fendabex.adiscope.core.offerwallv2.ui.main

import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.fendabex.adiscope.core.cache.OfferwallUtils
import com.fendabex.adiscope.core.carousel.TopCarouselAdapter
import com.fendabex.adiscope.core.consent.OfferwallEvents
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem
import com.fendabex.adiscope.core.model.offerwallv2.response.TabInfo
import com.fendabex.adiscope.core.model2.ListItem
import com.fendabex.adiscope.core.model2.OrderType
import com.fendabex.adiscope.core.model2.TabType
import com.fendabex.adiscope.core.image.ImageLoader
import com.fendabex.adiscope.core.ui.DialogFactory
import com.fendabex.adiscope.core.ui.TabTimeTracker
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsCampaignItemBinding
import com.fendabex.adiscope.sdk.databinding.NpsCampaignItemPagingBinding
import com.fendabex.adiscope.sdk.databinding.NpsCurationSectionBinding
import com.fendabex.adiscope.sdk.databinding.NpsEmptyCampaignBinding
import com.fendabex.adiscope.sdk.databinding.NpsListItemOfferwallV2TabBinding
import com.fendabex.adiscope.sdk.databinding.NpsSortingOptionHeaderBinding
import com.fendabex.adiscope.sdk.databinding.NpsTopCarouselPagerBinding

/**
 * RecyclerView adapter for the offerwall list.
 *
 * Row types:
 *  1. TopCarouselViewHolder — ViewPager2 carousel of the upper banner
 *  2. CurationViewHolder — vertical block of curated campaigns
 *  3. TabHeaderViewHolder — tab strip
 *  4. SortingHeaderViewHolder — sort option
 *  5. CampaignViewHolder — the main campaign list
 *  6. PagingViewHolder / EmptyViewHolder — bottom states
 */
class OfferwallAdapter(
    private val offerwallItemClick: (ListItem, Int) -> Unit,
    private val tabMenuSelect: (String) -> Unit,
    private val topCarouselItemClick: (CampaignItem, Int) -> Unit,
    private val curationItemClick: (CampaignItem, Int) -> Unit,
    private val topCarouselPageSelected: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), TabHeaderController.TabListener {
    /**
     * View type ids returned by getItemViewType. TYPE_EMPTY and TYPE_LOADING have no case of their
     * own in onCreateViewHolder, so both get an EmptyViewHolder.
     */
    companion object {
        const val TYPE_TOP_CAROUSEL = 0
        const val TYPE_CURATION = 1
        const val TYPE_TABBAR = 2
        const val TYPE_SORTING = 3
        const val TYPE_CAMPAIGN = 4
        const val TYPE_PAGING_LOADING = 5
        const val TYPE_EMPTY = 6
        const val TYPE_LOADING = -1
    }

    /**
     * Read when the sorting row binds and whenever a tracking key is built, so a new value shows
     * on screen only after that row is rebound.
     */
    private var sortingOption: OrderType = OrderType.RECOMMENDED
    /**
     * Set by every list mutation: Loading after showLoading, Loaded after replaceItems or
     * appendItems, Cleared after clearItems. Only isEmptyTabState reads it.
     */
    private var tabType: TabType = TabType.Initial
    /**
     * Reassigned each time a tab-header row binds, so it holds the most recently bound header
     * holder; it stays uninitialized until the first such bind.
     */
    private lateinit var tabHeaderViewHolder: TabHeaderViewHolder

    /**
     * Set only when a drag starts, so settling after a programmatic setCurrentItem with no drag
     * reports no swipe and starts no timer.
     */
    private var scrolling = false

    /**
     * Zero means the carousel still has to be centred by setupCarousel; otherwise it holds the
     * last pager position reported by onPageScrolled.
     */
    private var carouselBase = 0

    /**
     * Banner index in 0 until bannerList.size, derived from the pager position modulo the banner
     * count.
     */
    private var carouselPage = 0

    /**
     * Kept so the next carousel bind can unregister the callback it registered last time.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An empty list returns TYPE_LOADING, but getItemCount is then 0, so RecyclerView asks for no
     * position at all.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items.isEmpty() -> {
                TYPE_LOADING
            }
            else -> {
                when (items[position]) {
                    is ListItem.TopCarouselRow -> TYPE_TOP_CAROUSEL
                    is ListItem.CurationRow -> TYPE_CURATION
                    is ListItem.TabHeaderRow -> TYPE_TABBAR
                    is ListItem.SortingRow -> TYPE_SORTING
                    is ListItem.CampaignRow -> TYPE_CAMPAIGN
                    is ListItem.LoadingRow -> TYPE_PAGING_LOADING
                    is ListItem.EmptyRow -> TYPE_EMPTY
                }
            }
        }
    }

    /**
     * Returns the index of the TopCarousel row in the current items list, or -1 if
     * the model has no carousel section.
     */
    fun indexOfTopCarousel(): Int = items.indexOfFirst { it is ListItem.TopCarouselRow }

    /**
     * Returns the index of the Curation row in the current items list, or -1.
     */
    fun indexOfCuration(): Int = items.indexOfFirst { it is ListItem.CurationRow }

    /** Returns the index of the tab-header row in the current items list, or -1. */
    fun indexOfTabHeader(): Int = items.indexOfFirst { it is ListItem.TabHeaderRow }

    /** Returns the number of campaign rows in the current items list. */
    fun countCampaigns(): Int = items.count { it is ListItem.CampaignRow }

    /**
     * Replaces the whole list and redraws everything, since the old and new lists are not diffed.
     */
    fun replaceItems(itemList: List<ListItem>, sortingOption: OrderType) {
        tabType = TabType.Loaded
        this.sortingOption = sortingOption
        items.clear()
        items.addAll(itemList)
        // Resetting the base to 0 makes the next carousel bind recentre the pager and redraw the
        // indicators; the page goes back to the first banner.
        if (carouselBase != 0) {
            setCarouselBase(0)
            setCarouselPage(0)
        }
        notifyDataSetChanged()
    }

    fun indexOfSorting(): Int {
        return items.indexOfFirst {
            it is ListItem.SortingRow
        }
    }

    /** Returns true when the current items list includes a sort-option row. */
    fun hasSortingItem(): Boolean {
        return items.any {
            it is ListItem.SortingRow
        }
    }

    /**
     * Pagination step that drops the current last row, which after showLoading is the LoadingRow
     * footer, then appends the new page. Example: 12 rows with the footer at 11 and a page of 10
     * removes index 11 and inserts 10 rows at 11, giving 21 rows.
     */
    fun appendItems(itemList: List<ListItem>) {
        tabType = TabType.Loaded
        val removalIndex = if (!items.isEmpty()) {
            items.size - 1
        } else {
            -1
        }
        if (!items.isEmpty()) {
            items.removeAt(removalIndex)
            notifyItemRemoved(removalIndex)
        }
        // An empty page only removes the footer and inserts nothing.
        if (itemList.isNotEmpty()) {
            val insertionIndex = items.size
            items.addAll(itemList)
            notifyItemRangeInserted(insertionIndex, itemList.size)
        }
    }

    /**
     * Adds the LoadingRow footer that the next appendItems removes. Calling it twice leaves two
     * footers, and appendItems removes only one.
     */
    fun showLoading() {
        tabType = TabType.Loading
        items.add(ListItem.LoadingRow)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Empties the list and resets the carousel position in the same way as replaceItems.
     */
    fun clearItems() {
        tabType = TabType.Cleared
        items.clear()
        if (carouselBase != 0) {
            setCarouselBase(0)
            setCarouselPage(0)
        }
        notifyDataSetChanged()
    }

    /**
     * Only the sorting row is notified, so its holder rebinds with the new displayName; campaign
     * rows keep their old tracking context until they rebind.
     */
    fun setSortingOption(sortingOption: OrderType) {
        this.sortingOption = sortingOption
        if (hasSortingItem()) {
            notifyItemChanged(indexOfSorting())
        }
    }

    /**
     * True only between showLoading and the next replaceItems, appendItems or clearItems.
     */
    fun isEmptyTabState(): Boolean {
        return tabType == TabType.Loading
    }

    fun getPageChangeCallback(): ViewPager2.OnPageChangeCallback? {
        return pageChangeCallback
    }

    /**
     * Returns the binding of the last bound header holder, and only while the list still contains
     * a header row.
     */
    fun getTabHeaderBinding(): NpsListItemOfferwallV2TabBinding? {
        return if (indexOfTabHeader() != -1) tabHeaderViewHolder.binding else null
    }

    fun getCarouselPage(): Int {
        return carouselPage
    }

    fun getCarouselBase(): Int {
        return carouselBase
    }

    fun setCarouselPage(carouselPage: Int) {
        this.carouselPage = carouselPage
    }

    fun setCarouselBase(carouselBase: Int) {
        this.carouselBase = carouselBase
    }

    fun setPageChangeCallback(onPageChangeCallback: ViewPager2.OnPageChangeCallback?) {
        this.pageChangeCallback = onPageChangeCallback
    }

    /**
     * Each view type inflates its own binding without attaching it to parent. Only campaign rows
     * receive the click callback through the constructor; the other holders reach the adapter's
     * callbacks as inner classes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TOP_CAROUSEL -> TopCarouselViewHolder(NpsTopCarouselPagerBinding.inflate(
                LayoutInflater.from(parent.context), parent, false))
            TYPE_CURATION -> CurationViewHolder(NpsCurationSectionBinding.inflate(
                LayoutInflater.from(parent.context), parent, false))
            TYPE_TABBAR -> TabHeaderViewHolder(NpsListItemOfferwallV2TabBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            TYPE_SORTING -> SortingHeaderViewHolder(NpsSortingOptionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            TYPE_CAMPAIGN -> CampaignViewHolder(NpsCampaignItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), offerwallItemClick)
            TYPE_PAGING_LOADING -> PagingViewHolder(NpsCampaignItemPagingBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> EmptyViewHolder(NpsEmptyCampaignBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TopCarouselViewHolder -> {
                holder.bind(items[position])
            }
            is CurationViewHolder -> {
                holder.bind(items[position])
            }
            is TabHeaderViewHolder -> {
                // Saved for getTabHeaderBinding before the tabs are bound.
                tabHeaderViewHolder = holder
                holder.bindTabs((items[position] as ListItem.TabHeaderRow).tabList)
            }
            is SortingHeaderViewHolder -> {
                // The label comes from the adapter's sortingOption, not from the row item.
                holder.bind(items[position], sortingOption.displayName())
            }
            is CampaignViewHolder -> {
                holder.bind(items[position])
            }
            is EmptyViewHolder -> {
                holder.bind(items[position] as ListItem.EmptyRow)
            }
        }
    }

    /**
     * ViewHolder for the upper carousel — a ViewPager2 with infinite-loop paging and a
     * custom dot indicator (`npsCustomIndicator`).
     *
     * A click on a banner is forwarded to [topCarouselItemClick] with the current carousel page.
     */
    internal inner class TopCarouselViewHolder(
        private val binding: NpsTopCarouselPagerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * All indicator views in order (indicator1 = index 0 … indicator5 = index 4).
         */
        private val indicatorViews = listOf(
            binding.npsCustomIndicator.indicator1,
            binding.npsCustomIndicator.indicator2,
            binding.npsCustomIndicator.indicator3,
            binding.npsCustomIndicator.indicator4,
            binding.npsCustomIndicator.indicator5
        )

        /**
         * Updates indicator slots for [bannerCount]:
         * - 1 banner: every slot is [View.INVISIBLE].
         * - otherwise: [View.VISIBLE] only for indices 0..bannerCount-1; the rest [View.GONE].
         */
        private fun updateIndicators(bannerCount: Int) {
            // Five slots are always walked. Example: 3 banners show slots 0 to 2 and hide 3 and 4;
            // 1 banner keeps all five INVISIBLE so their space stays; 0 banners hide all five, and
            // more than 5 show all five.
            for (dotIndex in 0 until 5) {
                if (bannerCount == 1) {
                    indicatorViews[dotIndex].visibility = View.INVISIBLE
                } else if (bannerCount >= dotIndex + 1) {
                    indicatorViews[dotIndex].visibility = View.VISIBLE
                } else {
                    // Keep GONE for slots that exceed the item count.
                    indicatorViews[dotIndex].visibility = View.GONE
                }
            }
        }

        /**
         * Sets the active (brand-color) indicator dot; all others are cleared.
         */
        private fun setActiveIndicator(activeIndex: Int) {
            // Tints the active dot with DialogFactory.dialogStyle and clears the filter on the
            // rest, so only one dot is ever highlighted.
            indicatorViews.forEachIndexed { dotIndex, dotView ->
                if (dotIndex == activeIndex) {
                    dotView.setColorFilter(DialogFactory.dialogStyle)
                } else {
                    dotView.clearColorFilter()
                }
            }
        }

        fun bind(item: ListItem) {
            val carouselItem = (item as ListItem.TopCarouselRow)

            // Section title
            binding.npsTopCarouselTitle.text = carouselItem.title

            // A new TopCarouselAdapter is set on every bind. A click reports the carousel page
            // current at click time, not the page when the row was bound.
            binding.npsTopCarouselVp.adapter = TopCarouselAdapter(carouselItem.itemList) { campaign ->
                topCarouselItemClick(campaign, getCarouselPage())
            }

            // Remove the previous page-change callback before re-registering (prevents duplicates on rebind).
            getPageChangeCallback()?.let {
                binding.npsTopCarouselVp.unregisterOnPageChangeCallback(it)
                setPageChangeCallback(null)
            }

            val pagerRef = binding.npsTopCarouselVp
            // Registered before setupCarousel so the callback sees the jump to the centre
            // position.
            pagerRef.registerOnPageChangeCallback(registerPageCallback(pagerRef, carouselItem.itemList))

            // Disable the over-scroll edge effect of the pager's inner view.
            binding.npsTopCarouselVp.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
            // Requires a non-empty itemList, since setupCarousel takes a modulo by its size.
            setupCarousel(carouselItem.itemList.size)
        }

        /**
         * Builds and stores the page-change callback.
         * - [onPageScrollStateChanged]: start / stop the carousel timer and report a swipe when it settles.
         * - [onPageScrolled]: record the pager position. When it reaches the last item of the
         *   binding adapter, jump back to the middle-of-range position.
         * - [onPageSelected]: update the active indicator and forward the page index upward.
         */
        private fun registerPageCallback(
            pager: ViewPager2,
            bannerList: List<com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem>
        ): ViewPager2.OnPageChangeCallback {
            // The callback is first stored in pageChangeCallback, so a later bind can find it and
            // unregister it.
            setPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    when (state) {
                        // Settling after a drag stops the carousel timer and reports one swipe. A
                        // fling passes through settling but still ends in a single report.
                        ViewPager2.SCROLL_STATE_IDLE -> if (scrolling) {
                            TabTimeTracker.stopTiming("topCarousel")
                            OfferwallEvents.onCarouselSwiped(binding.root.context)
                            scrolling = false
                        }
                        // Repeated DRAGGING states while already scrolling neither restart the
                        // timer nor reset the flag.
                        ViewPager2.SCROLL_STATE_DRAGGING -> if (!scrolling) {
                            scrolling = true
                            TabTimeTracker.startTiming("topCarousel")
                        }
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // After any scroll the base is non-zero, so later binds skip setupCarousel
                    // until replaceItems or clearItems resets it.
                    setCarouselBase(position)
                    // On reaching the last item, jump back to the equivalent middle-of-range position.
                    if (bannerList.size > 1 && position == bindingAdapter?.itemCount?.minus(1)) {
                        pager.setCurrentItem(
                            Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % bannerList.size,
                            false
                        )
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Folds the large pager position back to a banner index. Example: with 5
                    // banners, position 1073741822 becomes page 2.
                    setCarouselPage(position % bannerList.size)
                    setActiveIndicator(getCarouselPage())
                    topCarouselPageSelected(getCarouselPage())
                }
            })
            // Returns the callback that was just stored in pageChangeCallback.
            return getPageChangeCallback() as ViewPager2.OnPageChangeCallback
        }

        /**
         * Only acts while [getCarouselBase] is 0: moves the pager to the middle of its range,
         * aligned to [itemCount], and sets up the indicators.
         */
        private fun setupCarousel(itemCount: Int) {
            // Acts only on a fresh or reset carousel, so rebinding a scrolled carousel leaves the
            // stored base and page as they are.
            if (getCarouselBase() == 0) {
                // Starts near Int.MAX_VALUE / 2 so the user can swipe far either way. Example: 3
                // banners give 1073741823, which divides by 3 with no remainder, so the carousel
                // opens on banner 0.
                setCarouselBase(Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % itemCount)
                updateIndicators(itemCount)
                setActiveIndicator(getCarouselPage())
                binding.npsTopCarouselVp.setCurrentItem(getCarouselBase(), false)
            }
        }
    }

    /**
     * ViewHolder for the curation section — a title + vertical list of campaign cards.
     */
    internal inner class CurationViewHolder(
        private val binding: NpsCurationSectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Rebuilds the card views by hand on every bind and gives each card a tag that
         * collectVisibleTabKeys later reads.
         */
        fun bind(item: ListItem) {
            val curationItem = item as ListItem.CurationRow
            // Child 0 is the section title and is kept; the cards from the previous bind are
            // dropped. With only the title present, count is 0 and nothing is removed.
            binding.root.removeViews(1, binding.root.childCount - 1)
            // The visibility flags belonged to the removed views, so they are reset and new cards
            // start as not yet seen.
            visibleViews.clear()
            binding.npsCurationTvTitle.text = curationItem.title
            curationItem.itemList.forEachIndexed { itemIndex, campaign ->
                val campaignBinding = NpsCampaignItemBinding.inflate(LayoutInflater.from(itemView.context), null, false)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Tracking tag of a 1-based rank, groupId and campaignKey. Example: the second
                // card gives "2|<groupId>|<campaignKey>".
                campaignBinding.root.tag = "${itemIndex + 1}|${campaign.groupId}|${campaign.campaignKey}"
                binding.root.addView(campaignBinding.root, layoutParams)
                ImageLoader.loadImage(campaignBinding.npsOfferwallV2IvCampaignImg, campaign.iconUrl, R.drawable.nps_thumb_null_60)
                campaignBinding.npsOfferwallV2TvCampaignTitle.text = campaign.title
                // A null or empty rewardText falls back to the amount formatted from rewardAmount
                // and rewardUnit.
                val reward = campaign.rewardText?.takeIf { it.isNotEmpty() }
                    ?: OfferwallUtils.formatAmount(campaign.rewardAmount, campaign.rewardUnit, false)
                val rewardPrefix = campaign.prefixReward
                val rewardWithPrefix = if (!rewardPrefix.isNullOrEmpty()) {
                    rewardPrefix + reward
                } else reward
                // No-break spaces stop the description from wrapping between words.
                val description = campaign.actionDesc.replace(" ", "\u00A0")
                campaignBinding.npsOfferwallV2TvCampaignActionDesc.text = description
                campaignBinding.npsOfferwallV2TvCampaignReward.text = rewardWithPrefix
                campaignBinding.npsOfferwallV2TvCampaignReward.setTextColor(DialogFactory.dialogStyle)
                DrawableCompat.setTint(DrawableCompat.wrap(campaignBinding.npsOfferwallV2IvCampaignRewardIcon.drawable), DialogFactory.dialogStyle)
                campaignBinding.npsOfferwallV2TvCampaignActionDesc.requestLayout()
                val label = campaign.label
                if (label == null) {
                    campaignBinding.npsOfferwallV2LlTags.visibility = View.GONE
                    campaignBinding.npsOfferwallV2IvBadgeNew.visibility = View.GONE
                } else {
                    campaignBinding.npsOfferwallV2LlTags.visibility = View.VISIBLE
                    campaignBinding.npsOfferwallV2IvBadgeNew.visibility = if (label.isLbNew) View.VISIBLE else View.GONE
                    campaignBinding.npsOfferwallV2TvTagFirstCome.visibility = if (label.isLbLimit) View.VISIBLE else View.GONE
                    campaignBinding.npsOfferwallV2TvTagImmediately.visibility = if (label.isLbImmediate) View.VISIBLE else View.GONE
                    campaignBinding.npsOfferwallV2TvTagBonus.visibility = if (label.isLbBonus) View.VISIBLE else View.GONE
                }
                // Every card shows a divider except the last one.
                campaignBinding.npsOfferwallV2Divider.visibility = if (curationItem.itemList.lastIndex == itemIndex) View.GONE else View.VISIBLE
                campaignBinding.root.setOnClickListener {
                    // The index passed is the card's position inside this curation list, not its
                    // position in items.
                    curationItemClick(campaign, itemIndex)
                }
            }
        }

        /**
         * Counts how many times each curation key has been emitted by collectVisibleTabKeys.
         */
        private val impressionCounts = mutableMapOf<String, Int>()

        /**
         * Returns the tracking keys of curation rows that became visible since the last call,
         * or of all rows when [bypassVisibilityCheck] is true.
         */
        fun collectVisibleTabKeys(tabName: String, bypassVisibilityCheck: Boolean): Set<String> {
            val visibleKeys = mutableSetOf<String>()
            // Starts at 1 to skip the title view at child 0.
            for (row in 1 until binding.root.childCount) {
                val rowView = binding.root.getChildAt(row)
                val wasPreviouslyVisible = visibleViews[rowView] ?: false
                // True when any part of the card is on screen.
                val isCurrentlyVisible = rowView.getGlobalVisibleRect(Rect())

                // A card is reported only when it goes from hidden to visible, so a card that
                // stays on screen is not reported twice; a card that leaves and comes back is
                // reported again. The bypass flag reports every card.
                if ((isCurrentlyVisible && !wasPreviouslyVisible) || bypassVisibilityCheck) {
                    // Example: the second card under tab T gives "tabC|T|<sort tracking
                    // name>|2|<groupId>|<campaignKey>".
                    val key = "tabC|$tabName|${sortingOption.trackingName()}|${rowView.tag}"
                    visibleKeys += key
                    impressionCounts[key] = (impressionCounts[key] ?: 0) + 1
                    visibleViews[rowView] = true
                } else {
                    // Records the current state, so a card that scrolls out becomes eligible
                    // again.
                    visibleViews[rowView] = isCurrentlyVisible
                }
            }
            return visibleKeys
        }

        /**
         * Declared below its first use, but property initializers run at construction, before any
         * bind.
         */
        private val visibleViews = mutableMapOf<View, Boolean>()
    }

    /**
     * ViewHolder for the campaign list.
     */
    internal inner class CampaignViewHolder(
        private val binding: NpsCampaignItemBinding,
        private val itemClick: (ListItem, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ListItem) {
            val campaign = (item as ListItem.CampaignRow).item
            ImageLoader.loadImage(binding.npsOfferwallV2IvCampaignImg, campaign.iconUrl, R.drawable.nps_thumb_null_60)
            binding.npsOfferwallV2TvCampaignTitle.text = campaign.title
            // Same reward rule as the curation cards: a null or empty rewardText falls back to the
            // formatted amount.
            val rewardText = campaign.rewardText?.takeIf { it.isNotEmpty() }
                ?: OfferwallUtils.formatAmount(campaign.rewardAmount, campaign.rewardUnit, false)
            // The prefix is prepended only to the reward text; the action description is left untouched.
            val rewardPrefix = campaign.prefixReward
            val rewardWithPrefix = if (!rewardPrefix.isNullOrEmpty()) {
                rewardPrefix + rewardText
            } else rewardText
            // Keeps the description from wrapping between words, as in the curation cards.
            val description = campaign.actionDesc.replace(" ", "\u00A0")
            binding.npsOfferwallV2TvCampaignActionDesc.text = description
            binding.npsOfferwallV2TvCampaignReward.text = rewardWithPrefix
            binding.npsOfferwallV2TvCampaignReward.setTextColor(DialogFactory.dialogStyle)
            DrawableCompat.setTint(DrawableCompat.wrap(binding.npsOfferwallV2IvCampaignRewardIcon.drawable), DialogFactory.dialogStyle)
            binding.npsOfferwallV2TvCampaignActionDesc.requestLayout()

            val label = campaign.label
            // Without a label, the whole tag strip and the new badge are hidden; with one, each
            // tag is shown according to its own flag.
            if (label == null) {
                binding.npsOfferwallV2LlTags.visibility = View.GONE
                binding.npsOfferwallV2IvBadgeNew.visibility = View.GONE
            } else {
                binding.npsOfferwallV2LlTags.visibility = View.VISIBLE
                binding.npsOfferwallV2IvBadgeNew.visibility = if (label.isLbNew) View.VISIBLE else View.GONE
                binding.npsOfferwallV2TvTagFirstCome.visibility = if (label.isLbLimit) View.VISIBLE else View.GONE
                binding.npsOfferwallV2TvTagImmediately.visibility = if (label.isLbImmediate) View.VISIBLE else View.GONE
                binding.npsOfferwallV2TvTagBonus.visibility = if (label.isLbBonus) View.VISIBLE else View.GONE
            }
            binding.root.setOnClickListener {
                // The index is worked out at click time, so it follows list changes made after
                // binding.
                itemClick(item, indexOfCampaign(item))
            }
        }

        fun indexOfCampaign(item: ListItem): Int {
            // Position among campaign rows only, found with equals. Example: [carousel, tabs,
            // sorting, c1, c2] gives 1 for c2. Equal rows resolve to the first one, and an item no
            // longer in items gives -1.
            return items.filter { it is ListItem.CampaignRow }.indexOf(item)
        }
    }

    /**
     * ViewHolder for the sort-option strip.
     * Only the label text and the click are bound.
     */
    internal inner class SortingHeaderViewHolder(
        private val binding: NpsSortingOptionHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ListItem, currentTabSortingOptionName: String) {
            binding.npsBtnSortingOption.setText(currentTabSortingOptionName)

            binding.npsBtnSortingOption.setOnClickListener {
                // Uses the campaign click callback with index -1, which marks the click as coming
                // from the sort button.
                offerwallItemClick(item, -1)
            }
        }
    }

    /**
     * ViewHolder for the pagination loading footer. Nothing is bound.
     */
    internal inner class PagingViewHolder(
        binding: NpsCampaignItemPagingBinding
    ) : RecyclerView.ViewHolder(binding.root) {
    }

    /**
     * Guards against a negative or out-of-range position before checking that the row there is the
     * tab header.
     */
    override fun shouldShowTab(position: Int): Boolean {
        return position >= 0 && items.isNotEmpty() && items.lastIndex >= position && items[position] is ListItem.TabHeaderRow
    }

    /**
     * Colour applied to tabs when they lose selection; the default is white.
     */
    private var tabTextColor = Color.WHITE
    /**
     * The selected tab's position, or -1 before any choice. It is kept on the adapter, so a new
     * header holder restores the same tab.
     */
    private var selected = -1

    override val selectedTabIndex: Int
        get() = selected

    /**
     * ViewHolder for the empty-list and error states.
     * Binds the icon resource, the title visibility and the subtitle text.
     */
    internal inner class EmptyViewHolder(private val binding: NpsEmptyCampaignBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ListItem.EmptyRow) {
            binding.npsOfferwallEmptyListIv.setImageResource(item.imgRes)
            binding.npsOfferwallEmptyListTitle.visibility = if (item.isError) View.GONE else View.VISIBLE
            binding.npsOfferwallEmptyListSubTitle.text = item.subtitle
        }
    }

    /**
     * The single source of rows for all counts, types, binds and tracking keys; every mutation
     * goes through the methods above.
     */
    private var items = mutableListOf<ListItem>()

    /**
     * Builds the impression tracking string for [holder] at [position] under [tabName].
     *
     * - Top carousel: `top|tab|sort|page+1|groupId|campaignKey` for the current carousel page.
     * - Curation: comma-joined keys of newly visible rows (all rows when [bypassVisibilityCheck] is true).
     * - Campaign: `tabL|tab|sort|index+1|groupId|campaignKey`, index counted among campaign rows.
     * - Any other holder: an empty string.
     */
    fun buildTrackingKey(holder: RecyclerView.ViewHolder, position: Int, tabName: String, bypassVisibilityCheck: Boolean = false) =
        when (holder) {
            is TopCarouselViewHolder -> {
                // carouselPage must be below the banner count of the row at position, or the
                // lookup throws.
                val group = (items[position] as ListItem.TopCarouselRow).itemList[carouselPage]
                "top|$tabName|${sortingOption.trackingName()}|${carouselPage+1}|${group.groupId}|${group.campaignKey}"
            }
            is CurationViewHolder -> {
                val sb = StringBuilder()
                val visibleKeys = holder.collectVisibleTabKeys(tabName, bypassVisibilityCheck)
                // Joins the keys with commas and no trailing comma; an empty set gives an empty
                // string.
                visibleKeys.forEachIndexed { index, key ->
                    sb.append(key)
                    if (index < visibleKeys.size - 1) sb.append(",")
                }
                sb.toString()
            }
            is CampaignViewHolder -> {
                val itemAt = (items[position] as ListItem.CampaignRow)
                // Rank among campaign rows, made 1-based in the key.
                val index = holder.indexOfCampaign(itemAt)
                with(itemAt.item) {
                    "tabL|$tabName|${sortingOption.trackingName()}|${index+1}" + "|${groupId}" + "|${campaignKey}"
                }
            }
            else -> ""
        }

    /**
     * binding is public so getTabHeaderBinding can hand it out.
     */
    internal inner class TabHeaderViewHolder(val binding: NpsListItemOfferwallV2TabBinding)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * On first bind adds a tab per entry of [tabList], selects the stored (or default) tab
         * and wires up the tab-selection listener. Later binds only re-select the stored tab.
         *
         * A selected tab stores its position, passes its tag to [tabMenuSelect] and is styled
         * with the brand color; unselected tabs revert to [tabTextColor].
         */
        fun bindTabs(tabList: List<TabInfo>) {
            val allRow = binding
            // Prevents duplicate tab addition when the card rebinds.
            if (allRow.npsOfferwallV2TabHeader.tabCount == 0) {
                // -1 when no tab is marked default.
                val initialSelectedIndex = tabList.indexOfFirst { it.isDefaultTab }
                tabList.forEach { tabInfo ->
                    val tab = allRow.npsOfferwallV2TabHeader.newTab()
                    val customView = LayoutInflater.from(binding.root.context)
                        .inflate(R.layout.nps_tab_text_offerwall_v2, null)
                    customView.findViewById<TextView>(R.id.tab_text)!!.text = tabInfo.title
                    tab.tag = tabInfo.name // The tab name is passed to tabMenuSelect on selection.
                    tab.customView = customView
                    allRow.npsOfferwallV2TabHeader.addTab(tab)
                }
                // A stored choice wins over the default tab, so rebuilding the strip keeps what
                // the user picked.
                if (selected == -1 && initialSelectedIndex != -1) {
                    selected = initialSelectedIndex
                }
                // getTabAt returns null for -1, so when there is no choice and no default, nothing
                // is selected or styled.
                allRow.npsOfferwallV2TabHeader.getTabAt(selected)?.run {
                    select()
                    styleSelectedTab(this)
                }

                allRow.npsOfferwallV2TabHeader
                    .setSelectedTabIndicatorColor(DialogFactory.dialogStyle)

                // Added after the first select, so building the strip does not call tabMenuSelect;
                // the first tab is styled by hand above.
                allRow.npsOfferwallV2TabHeader.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        styleUnselectedTab(tab)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // selected is updated before tabMenuSelect runs, so the callback sees the
                        // new selectedTabIndex.
                        tab ?: return
                        selected = tab.position
                        tabMenuSelect(tab.tag.toString())
                        styleSelectedTab(tab)
                    }
                })
            } else {
                // A recycled strip keeps its tabs and listener. Selecting a different stored tab
                // fires onTabSelected and so tabMenuSelect; selecting the current one only fires
                // the empty onTabReselected.
                allRow.npsOfferwallV2TabHeader.getTabAt(selected)?.run { select() }
            }
        }

        /**
         * Uses the adapter's tabTextColor at call time, so setTabTextColor affects only tabs
         * unselected later.
         */
        fun styleUnselectedTab(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(tabTextColor)
        }

        /**
         * Gives the tab text the same brand colour as the indicator line.
         */
        fun styleSelectedTab(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(DialogFactory.dialogStyle)
        }
    }

    /** Sets the text color applied to unselected tabs. */
    fun setTabTextColor(color: Int) { this.tabTextColor = color }

}
