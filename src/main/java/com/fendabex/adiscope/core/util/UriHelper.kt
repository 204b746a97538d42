package com.fendabex.adiscope.core.util

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import java.io.InputStream

/** A picked content URI's type and data. */
object UriHelper {
    fun getMimeType(context: Context, uri: Uri): String = context.contentResolver.getType(uri) ?: ""

    fun openInputStream(context: Context, uri: Uri): InputStream =
        context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
}
