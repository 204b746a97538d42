package com.fendabex.adiscope.core.device

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/** A picked file's display name ("" when it has none). */
object FileNameResolver {
    fun resolveFileName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)
                if (!name.isNullOrEmpty()) return name
            }
        }
        return uri.lastPathSegment ?: ""
    }
}
