package com.fendabex.adiscope.core.ui

import android.text.InputFilter
import android.text.Spanned

/** Keeps emoji and other symbols outside the Basic Multilingual Plane out of the inquiry's fields. */
class InquiryInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var changed = false
        for (i in start until end) {
            val c = source[i]
            if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL.toInt()) {
                changed = true
            } else {
                kept.append(c)
            }
        }
        return if (changed) kept else null
    }
}
