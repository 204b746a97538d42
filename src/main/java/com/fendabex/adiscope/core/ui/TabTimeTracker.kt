/*
 * Accumulates wall-clock time per tab: startTiming stamps a start unless one is running,
 * stopTiming adds the elapsed span to durations under the prefixed key, and reset clears both
 * maps.
 */
package com.fendabex.adiscope.core.ui

object TabTimeTracker {
    private val startTimes = hashMapOf<String, Long>()
    val durations = hashMapOf<String, Long>()

    private fun tabKey(tabName: String): String = "DT_$tabName"

    fun startTiming(tabName: String) {
        val key = tabKey(tabName)
        if (startTimes[key] == null || startTimes[key] == 0L) {
            startTimes[key] = System.currentTimeMillis()
        }
    }

    fun stopTiming(tabName: String) {
        val key = tabKey(tabName)
        if (startTimes[key] == null || startTimes[key] == 0L) {
            return
        }
        val currentTime = System.currentTimeMillis()
        val startTime = startTimes[key]!!
        val duration = currentTime - startTime
        val totalTimeForKey = durations[key] ?: 0L
        durations[key] = totalTimeForKey + duration
        // Zero marks the timer stopped, so a repeated stopTiming adds nothing and the next
        // startTiming stamps a new start.
        startTimes[key] = 0L
    }

    fun reset() {
        startTimes.clear()
        durations.clear()
    }
}
