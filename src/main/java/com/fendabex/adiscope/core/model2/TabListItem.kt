package com.fendabex.adiscope.core.model2

/**
 * Every field may be null. isLastPage is mutable so paging state can update in place.
 */
data class TabListItem(
    val orderType: OrderType?,
    var isLastPage: Boolean?,
    val tabList: List<*>?
)
