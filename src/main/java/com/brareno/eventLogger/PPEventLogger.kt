/*
 * Routes app event logging through one optional backend held in the companion object. When the
 * companion is initialized, the network config flag decides whether a FirebaseEventLogger is built
 * from the app context. If it is not built, or construction throws, the backend stays null and
 * both public methods only return Unit. Each call writes a debug line and then forwards to the
 * backend, catching exceptions so failures are logged rather than thrown to the caller.
 */
package com.brareno.eventLogger

import com.brareno.base.PPBase
import com.brareno.base.logger.PPLogger
import com.brareno.base.logger.PPLoggerFactory
import com.brareno.network.PPNetworkConfig

class PPEventLogger {

    companion object {
        val logger: PPLogger = PPLoggerFactory.getLogger(PPEventLogger::class.java)!!

        // Stays null when event logging is disabled or the backing logger could not be created.
        private val eventLogger: EventLogger? = try {
            when (PPNetworkConfig.useApiEventLogging()) {
                true -> {
                    logger.d("[${PPEventLogger::class.simpleName}] initializing ${FirebaseEventLogger::class.simpleName}")
                    FirebaseEventLogger(PPBase.Factory.getInstance().appContext)
                }
                else -> {
                    logger.d("[${PPEventLogger::class.simpleName}] PPEventLogger is not used by configuration.")
                    null
                }
            }
        } catch (e: Exception) {
            logger.e("[${PPEventLogger::class.simpleName}] initializing ${FirebaseEventLogger::class.simpleName} failed. can't log event in current session.")
            null
        }

        fun setDefaultValue(value: Map<String, Any>) = try {
            eventLogger?.let {
                logger.d("[${PPEventLogger::class.simpleName}] set default value: ${value.toList().map { "${it.first}:${it.second}" }.joinToString(separator = ",", prefix = "[", postfix = "]")}")
                it.setDefaultValue(value)
            }
            // This makes the try expression yield Unit whatever let returns, including null when
            // no backend exists.
            Unit
        } catch (e: Exception) {
            logger.e("set default value failed.")
        }

        fun logEvent(key: String, value: Map<String, Any>) = try {
            eventLogger?.let {
                logger.d("[${PPEventLogger::class.simpleName}] log event as $key: ${mapToJson(value)}")
                it.logEvent(key, value)
            }
            Unit
        } catch (e: Exception) {
            logger.e("log event failed.")
        }

        // Renders the map as a JSON-like string for logging; string values are quoted.
        private fun mapToJson(value: Map<String, Any>) = value.toList().map {
            // Double quotes in the value's toString output are escaped before any wrapping, so
            // mapOf("id" to 7, "name" to "a\"b") renders as {"id":7,"name":"a\"b"}.
            val jsonValue = StringBuilder(it.second.toString().replace("\"", "\\\""))
            // Only String values get surrounding quotes, so numbers and booleans appear bare.
            if (it.second is String) {
                jsonValue.insert(0, "\"").append("\"")
            }
            "\"${it.first}\":$jsonValue"
        }.joinToString(separator = ",", prefix = "{", postfix = "}")
    }
}
