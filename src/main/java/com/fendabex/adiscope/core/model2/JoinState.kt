package com.fendabex.adiscope.core.model2

/** Where the user stands with a campaign: not joined, joined, done. */
enum class JoinState {
    BEFORE,
    ONGOING,
    COMPLETED,
}
