/*
 * Pairs a tab's campaign list with its order type and a mutable last-page flag; all three are
 * nullable.
 */
package com.fendabex.adiscope.core.model2

import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem

data class TabListItem(
    val orderType: OrderType?,
    var isLastPage: Boolean?,
    val tabList: MutableList<CampaignItem>?
)
