package com.fendabex.adiscope.core.monitor

import android.content.Context
import android.os.Bundle
import com.fendabex.adiscope.core.analytics.ReportLogQueue

/** The V2 offerwall's usage events (tab visits and durations), sent with the analytics reports. */
object AppLogEvent {
    fun logTabEnter(context: Context, tabName: String) = log("offerwall2TabEnter", Bundle().apply { putString("tab", tabName) })

    fun logTabExit(context: Context, tabName: String) = log("offerwall2TabExit", Bundle().apply { putString("tab", tabName) })

    fun logTabDuration(context: Context, durations: Map<String, Long>, totalMillis: Long) =
        log("offerwall2TabDuration", Bundle().apply {
            durations.forEach { (tab, millis) -> putLong(tab, millis) }
            putLong("total", totalMillis)
        })

    fun logEventName(context: Context, name: String) = log("offerwall2Event", Bundle().apply { putString("name", name) })

    private fun log(event: String, bundle: Bundle) {
        ReportLogQueue.getInstance().logEvent(event, bundle)
    }
}
