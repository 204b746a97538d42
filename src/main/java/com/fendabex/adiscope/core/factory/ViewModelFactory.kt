/*
 * Builds only DocumentInquiryViewModel and gives it a UriImageLoader over the given context.
 */
package com.fendabex.adiscope.core.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fendabex.adiscope.core.image.UriImageLoader
import com.fendabex.adiscope.core.viewmodel.DocumentInquiryViewModel

internal class ViewModelFactory(private val context: Context?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel itself gets a
        // DocumentInquiryViewModel.
        if (!modelClass.isAssignableFrom(DocumentInquiryViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        // A null context fails with the same message as an unknown class.
        context ?: throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        return DocumentInquiryViewModel(
            imageLoader = UriImageLoader(context),
        ) as T
    }
}
