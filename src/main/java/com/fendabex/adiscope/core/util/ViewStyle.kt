package com.fendabex.adiscope.core.util

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.TextView

/** dp to pixels at the device's density. */
val Float.dpToPx: Float
    get() = this * Resources.getSystem().displayMetrics.density

private fun rounded(color: Int, radiusPx: Float) = GradientDrawable().apply {
    setColor(color)
    cornerRadius = radiusPx
}

/**
 * Gives a button a rounded background and text colour for its enabled and disabled states
 * (radius in dp).
 */
fun TextView.applyStyle(
    normalColor: Int,
    disableColor: Int,
    radiusDp: Float,
    textColor: Int,
    disabledTextColor: Int = textColor,
) {
    val radiusPx = radiusDp.dpToPx
    background = StateListDrawable().apply {
        addState(intArrayOf(-android.R.attr.state_enabled), rounded(disableColor, radiusPx))
        addState(intArrayOf(), rounded(normalColor, radiusPx))
    }
    setTextColor(
        ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(disabledTextColor, textColor),
        )
    )
}
