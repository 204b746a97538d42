package com.fendabex.adiscope.core.exception

import com.fendabex.adiscope.core.model2.ErrorCode2

/** A failure of the SDK's own with its code. */
class AdiscopeException(private val code: ErrorCode2, cause: Throwable? = null) : Exception(code.name, cause) {
    fun ecode(): ErrorCode2 = code
}
