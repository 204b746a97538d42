/*
 * Models the rows of a campaign list as seven variants: tab header, loading, top carousel,
 * curation, sorting, empty state and single campaign. The class is sealed, so a when over ListItem
 * can cover every case without an else branch.
 */
package com.fendabex.adiscope.core.model2

import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem
import com.fendabex.adiscope.core.model.offerwallv2.response.TabInfo

/**
 * One row type each. LoadingRow and SortingRow carry no data, so they are single objects.
 */
sealed class ListItem {
    data class TabHeaderRow(
        val tabList: List<TabInfo>
    ) : ListItem()

    object LoadingRow : ListItem()

    /**
     * TopCarouselRow and CurationRow have the same fields but are separate types, so each can map
     * to its own row.
     */
    data class TopCarouselRow(
        val title: String,
        val itemList: List<CampaignItem>
    ) : ListItem()

    data class CurationRow(
        val title: String,
        val itemList: List<CampaignItem>
    ) : ListItem()

    object SortingRow : ListItem()

    data class EmptyRow(
        val imgRes: Int,
        val isError: Boolean,
        val subtitle: String
    ) : ListItem()

    data class CampaignRow(
        val item: CampaignItem
    ) : ListItem()
}
