package com.fendabex.adiscope.core.model2

import com.fendabex.adiscope.util.nrest.RequestFile

/** An image made ready for the inquiry upload. */
data class ImageResult(val requestFile: RequestFile)
