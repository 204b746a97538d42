/*
 * Shows a dialog that the user cannot cancel, built from a DialogInfo, with one required button
 * and one optional button. newInstance puts the texts, icon, theme color and optional requireAdid
 * flag in the arguments bundle and keeps the click callbacks in plain fields. onCreateView
 * inflates the binding, clears the window background and calls setupViews, which reads the bundle
 * back to fill, style or hide each view. Because the callbacks live in fields rather than in the
 * arguments, a fragment that the system recreates starts with both of them null.
 */
package com.fendabex.adiscope.core.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.fendabex.adiscope.core.cache.OfferwallUtils
import com.fendabex.adiscope.core.model2.DialogInfo
import com.fendabex.adiscope.core.util.applyStyle
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsOfferwallV2DialogBinding

/**
 * 공용 다이얼로그
 */
class OfferwallDialog : DialogFragment() {

    /**
     * Assigned in onCreateView before setupViews runs, so every view lookup in setupViews depends
     * on that order.
     */
    private lateinit var binding: NpsOfferwallV2DialogBinding

    /**
     * Called by the positive button's click listener before the dialog dismisses; it may be null,
     * and the button still dismisses the dialog.
     */
    private var onPositiveClick: (() -> Unit)? = null
    /**
     * Whether this is null also decides whether the negative button is styled, shown and wired at
     * all.
     */
    private var onNegativeClick: (() -> Unit)? = null

    companion object {
        /**
         * The title, subtitle and button texts are read back with getString, so they go into the
         * bundle as text despite the "Res" key names. The icon and theme color use -1 to mean "not
         * set".
         */
        fun newInstance(
            themeColor: Int,
            dialogInfo: DialogInfo,
            onPositiveClick: (() -> Unit)? = null,
            onNegativeClick: (() -> Unit)? = null,
            requireAdid: Boolean? = null
        ): OfferwallDialog {
            val dialog = OfferwallDialog()
            dialog.setArguments(
                bundleOf(
                    "themeColor" to themeColor,
                    "titleRes" to dialogInfo.title,
                    "subtitleRes" to dialogInfo.subtitle,
                    "iconRes" to dialogInfo.iconRes,
                    "positiveButtonTextRes" to dialogInfo.positiveButtonText,
                    "negativeButtonTextRes" to dialogInfo.negativeButtonText,
                )
            )
            // The flag is stored only when it is non-null. getBoolean returns false for a missing
            // key, so null acts the same as false.
            if (requireAdid != null) {
                dialog.arguments?.putBoolean("requireAdid", requireAdid)
            }
            dialog.onPositiveClick = onPositiveClick
            dialog.onNegativeClick = onNegativeClick
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NpsOfferwallV2DialogBinding.inflate(inflater, container, false)

        // ✅ 시스템 배경 제거
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 뷰 초기화
        setupViews()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 뷰 초기화
     */
    private fun setupViews() {
        // With no arguments nothing is filled in, and setCancelable(false) is never reached.
        arguments?.let { args ->
            setCancelable(false)

            // 타이틀
            if (args.getString("titleRes").isNullOrEmpty()) {
                // A missing or empty title hides the title view instead of leaving an empty line.
                binding.npsOfferwallDialogTitle.visibility = View.GONE
            } else {
                binding.npsOfferwallDialogTitle.text = args.getString("titleRes")
            }

            // 이미지
            if (args.getInt("iconRes") != -1) {
                // When iconRes is -1, the image view keeps whatever the layout gives it.
                binding.npsOfferwallDialogIvIcon.setImageResource(args.getInt("iconRes"))
            }

            // 긍정버튼
            if (!args.getString("positiveButtonTextRes").isNullOrEmpty()) {
                binding.npsOfferwallDialogBtnPositive.text = args.getString("positiveButtonTextRes")
            }

            // 앱 테마 컬러
            if (args.getInt("themeColor") != -1) {
                val color = args.getInt("themeColor")
                // This call and the subtitle branch below only run when a theme color was given.
                binding.npsOfferwallDialogBtnPositive.applyStyle(
                    normalColor = color,
                    disableColor = resources.getColor(R.color.nps_interaction_disable),
                    radiusDp = 12f,
                    textColor = resources.getColor(R.color.nps_common100),
                    disabledTextColor = resources.getColor(R.color.nps_label_disable)
                )

                if (!args.getString("subtitleRes").isNullOrEmpty()) {
                    // This is the only case where part of the subtitle is colored. For "X설정>Y받기"
                    // the span runs from index 1 to 5+2=7, which ends just after "받기".
                    if (args.getBoolean("requireAdid")) {
                        // "설정>" 부터 "받기" 까지 테마 컬러 적용
                        val target = args.getString("subtitleRes")!!
                        binding.npsOfferwallDialogTvContent.text =
                            OfferwallUtils.getTextOfferwallThemeColorSpan(
                                target,
                                target.indexOf("설정>"),
                                target.indexOf("받기")+2,
                                color
                            )
                    } else {
                        binding.npsOfferwallDialogTvContent.text = args.getString("subtitleRes")
                    }
                }
            } else if (!args.getString("subtitleRes").isNullOrEmpty()) {
                // Without a theme color the subtitle is always plain text, even when requireAdid
                // is true.
                binding.npsOfferwallDialogTvContent.text = args.getString("subtitleRes")
            }

            // 버튼 이벤트
            binding.npsOfferwallDialogBtnPositive.setOnClickListener { v ->
                onPositiveClick?.invoke()
                // The callback runs first, so the dialog is still showing when the callback
                // executes.
                dismiss()
            }

            // A dialog created without a negative callback keeps the layout's default for this
            // button and gets no listener for it.
            if ((onNegativeClick != null)) {
                binding.npsOfferwallDialogBtnNegative.applyStyle(
                    resources.getColor(R.color.nps_fill_neutral),
                    resources.getColor(R.color.nps_fill_normal),
                    12f,
                    resources.getColor(R.color.nps_label_normal)
                )

                binding.npsOfferwallDialogBtnNegative.visibility = View.VISIBLE

                // If no negative text was given, the layout's default label stays.
                if (!args.getString("negativeButtonTextRes").isNullOrEmpty()) {
                    binding.npsOfferwallDialogBtnNegative.text =
                        args.getString("negativeButtonTextRes")
                }
                binding.npsOfferwallDialogBtnNegative.setOnClickListener { v ->
                    onNegativeClick?.invoke()
                    dismiss()
                }
            }
        }
    }
}
