/*
 * Contract for backends that take default values and log keyed events.
 */
package com.brareno.eventLogger

interface EventLogger {
    fun setDefaultValue(value: Map<String, Any>)
    fun logEvent(key: String, value: Map<String, Any>)
}
