package com.fendabex.adiscope.core.model2

import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem

/**
 * One row type each. LoadingRow and FooterRow carry no data, so they are single objects.
 */
sealed class ListItem {

    data class TabHeader(
        val tabList: List<*>
    ) : ListItem()

    object LoadingRow : ListItem()

    data class TopCarousel(
        val title: String,
        val itemList: List<CampaignItem>
    ) : ListItem()

    data class Curation(
        val title: String,
        val itemList: List<CampaignItem>
    ) : ListItem()

    object FooterRow : ListItem()

    data class EmptyView(
        val imgRes: Int,
        val error: Boolean,
        val subtitle: String
    ) : ListItem()


    data class Campaign(
        val item: CampaignItem
    ) : ListItem()
}
