package com.fendabex.adiscope.core.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import com.fendabex.adiscope.sdk.databinding.NpsOfferwallToastAlertBinding

/** The V2 offerwall's toast (layout nps_offerwall_toast_alert). */
object ToastHelper {
    fun makeText(context: Context, message: String): Toast {
        val binding = NpsOfferwallToastAlertBinding.inflate(LayoutInflater.from(context))
        binding.npsOfferwallToastTvCampaignTitle.text = message
        return Toast(context).apply {
            duration = Toast.LENGTH_SHORT
            @Suppress("DEPRECATION")
            view = binding.root
        }
    }
}
