package com.fendabex.adiscope.core.model2

/** The state of the V2 offerwall's selected tab list. */
enum class TabType {
    Initial,
    Loading,
    Loaded,
    Cleared,
}
