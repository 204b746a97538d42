package com.fendabex.adiscope.core.device

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/** The image types the inquiry takes, and their compression for upload. */
object ImageEncoder {
    private const val QUALITY = 80

    fun isSupportedMimeType(mimeType: String): Boolean =
        mimeType == "image/jpeg" || mimeType == "image/jpg" || mimeType == "image/png"

    fun compressBitmap(bitmap: Bitmap, mimeType: String): ByteArray {
        val format = if (mimeType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(format, QUALITY, out)
            out.toByteArray()
        }
    }
}
