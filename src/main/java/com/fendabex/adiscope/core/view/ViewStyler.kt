package com.fendabex.adiscope.core.view

import android.widget.TextView
import com.fendabex.adiscope.core.util.applyStyle
import com.fendabex.adiscope.core.util.dpToPx

/** The detail screen's button styling (the same as [applyStyle]). */
object ViewStyler {
    fun styleJoinButton(
        button: TextView,
        style: Int,
        disableStyle: Int,
        cornerPixel: Float,
        textColor: Int,
        disableTextColor: Int,
    ) = button.applyStyle(style, disableStyle, cornerPixel, textColor, disableTextColor)

    fun dpToPx(dp: Float): Float = dp.dpToPx
}
