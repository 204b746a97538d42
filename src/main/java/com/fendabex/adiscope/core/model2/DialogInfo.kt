/*
 * Holds a dialog's title, subtitle, icon resource and button labels; the last three have defaults.
 */
package com.fendabex.adiscope.core.model2

data class DialogInfo(val title: String,
                      val subtitle: String,
                      val iconRes: Int = -1,
                      val positiveButtonText: String = "",
                      val negativeButtonText: String = ""

)
