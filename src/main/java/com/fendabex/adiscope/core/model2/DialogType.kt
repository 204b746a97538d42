package com.fendabex.adiscope.core.model2

/** The kinds of the V2 offerwall's dialogs. */
enum class DialogType {
    REWARD,
    REFRESH_REWARD,
    INQUIRY,
    INQUIRY_ETC,
    ERROR,
    ADID,
    REMOVE_IMAGE,
}
