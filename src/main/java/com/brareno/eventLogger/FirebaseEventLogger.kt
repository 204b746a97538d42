package com.brareno.eventLogger

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * EventLogger backed by Firebase Analytics: default values go to every event, each event is
 * logged under its key with its values as parameters.
 */
class FirebaseEventLogger(context: Context) : EventLogger {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun setDefaultValue(value: Map<String, Any>) {
        analytics.setDefaultEventParameters(toBundle(value))
    }

    override fun logEvent(key: String, value: Map<String, Any>) {
        analytics.logEvent(key, toBundle(value))
    }

    private fun toBundle(value: Map<String, Any>) = Bundle().apply {
        value.forEach { (k, v) ->
            when (v) {
                is Int -> putLong(k, v.toLong())
                is Long -> putLong(k, v)
                is Float -> putDouble(k, v.toDouble())
                is Double -> putDouble(k, v)
                else -> putString(k, v.toString())
            }
        }
    }
}
