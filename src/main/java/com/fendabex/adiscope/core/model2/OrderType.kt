package com.fendabex.adiscope.core.model2

/** The V2 offerwall's list orders: the text the sort strip shows and the name the logs use. */
enum class OrderType(private val display: String, private val tracking: String) {
    RECOMMENDED("추천순", "recommended"),
    HIGH_REWARD("높은 보상순", "highReward"),
    LOW_REWARD("낮은 보상순", "lowReward"),
    LATEST("최신순", "latest");

    fun displayName(): String = display

    fun trackingName(): String = tracking
}
