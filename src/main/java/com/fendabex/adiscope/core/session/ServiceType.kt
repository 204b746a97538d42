package com.fendabex.adiscope.core.session

/** The two servers a session talks to. */
enum class ServiceType {
    ADISCOPE,
    AD_EVENT,
}
