/*
 * Models entries of a sectioned list as a sealed set: a header with an untyped content list, an
 * empty or error state, and a completed record.
 */
package com.fendabex.adiscope.core.model2

sealed class SectionItem {
    data class Header(
        val iconRes: Int,
        val title: String,
        val content: List<*>
    ) : SectionItem()

    data class EmptyView(
        val imgRes: Int,
        val error: Boolean,
        val subtitle: String
    ) : SectionItem()

    /**
     * visibleDate is the only mutable field and starts as null. It is part of equals and hashCode,
     * so setting it changes equality.
     */
    data class DoneItem(
        var visibleDate: Boolean? = null,
        val doneDate: String,
        val doneTime: Long,
        val attendDate: String,
        val attendTime: Long,
        val title: String,
        val rewardAmount: Long,
        val rewardUnit: String,
        val adiscopeTraceId: String,
        val network: String,
        val groupId: String,
        val campaignKey: String,
        val itemId: String
    ) : SectionItem()
}
