package com.fendabex.adiscope.core.image

import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.fendabex.adiscope.core.cache.OfferwallUtils
import com.fendabex.adiscope.core.model2.ImageResult

/** Loads an image: a picked one for upload ([load]), or a campaign's image into a view. */
interface ImageLoader {
    suspend fun load(uri: Uri): ImageResult

    companion object {
        /** Shows the placeholder, then the image at the URL once it is there. */
        fun loadImage(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) {
            imageView.setImageResource(placeholder)
            if (!url.isNullOrEmpty()) {
                OfferwallUtils.loadImage(imageView, url, null)
            }
        }

        fun load(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) =
            loadImage(imageView, url, placeholder)
    }
}
