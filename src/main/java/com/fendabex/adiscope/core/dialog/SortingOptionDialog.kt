/*
 * Shows a bottom sheet with four sort rows, marks the row for the OrderType passed in, and reports
 * the tapped row to the host through the fragment result API before closing. The option travels in
 * the fragment arguments. onCreateView inflates the binding, and onViewCreated then calls
 * setupViews, which styles the rows, marks the starting option and registers this class as the
 * click listener. A row counts as chosen when it has the isSelected flag and a tinted check icon.
 * selectView and deselectView always change both together. A tap moves the mark, publishes the
 * result and closes the sheet after a short delay.
 */
package com.fendabex.adiscope.core.dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fendabex.adiscope.core.util.dpToPx
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.fendabex.adiscope.core.model2.OrderType
import com.fendabex.adiscope.core.ui.DialogFactory
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsBottomSheetSortingOptionBinding

/**
 * Bottom Sheet Dialog - 정렬 옵션 선택
 */
internal class SortingOptionDialog() : BottomSheetDialogFragment(),
    View.OnClickListener {

    /**
     * Only writes the option into arguments, where sortingOption reads it back. A sheet built with
     * the primary no-argument constructor and no arguments set throws IllegalStateException from
     * requireArguments as soon as setupViews reads sortingOption.
     */
    constructor(defaultSortingOption: OrderType) : this() {
        arguments = bundleOf("sortingOption" to defaultSortingOption)
    }

    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException, so setupViews and the click handlers depend on the
     * view already existing.
     */
    private lateinit var binding: NpsBottomSheetSortingOptionBinding
    /**
     * Option that is shown as selected when the sheet opens. onClick compares the tapped row
     * against it. It is not reassigned, because every tap dismisses the sheet. It is kept in the
     * arguments, so a sheet restored after recreation has it too.
     */
    private val sortingOption: OrderType
        get() = requireArguments().getSerializable("sortingOption") as OrderType

    /**
     * BottomSheetDialogFragment uses this style resource when it builds the dialog window.
     */
    override fun getTheme(): Int {
        return R.style.NpsBottomSheetDialogStyle
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passing false for attach lets the fragment add the returned root itself. The view
        // returned by super is ignored.
        binding = NpsBottomSheetSortingOptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // Only the top two corners are rounded, by 20 converted through dpToPx, and the bottom
        // corners stay square. The fill comes from a color resource.
        binding.root.background =
            MaterialShapeDrawable(
                ShapeAppearanceModel.Builder()
                    .setTopLeftCornerSize(20f.dpToPx)
                    .setTopRightCornerSize(20f.dpToPx)
                    .build()
            ).apply {
                fillColor = ContextCompat.getColorStateList(requireContext(), R.color.nps_background_elevated_normal)
            }

        /** make color list **/
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )
        // Each color pairs by index with the states above. ColorStateList takes the first entry
        // that matches, so the empty state array must stay last as the fallback. For example, a
        // row that is both pressed and selected matches entry 0 and gets
        // DialogFactory.dialogStyle.
        val colors = intArrayOf(
            DialogFactory.dialogStyle,
            DialogFactory.dialogStyle,
            resources.getColor(R.color.nps_label_normal),
        )

        val list = ColorStateList(states, colors)
        binding.npsBottomSheetTvRecommend.setTextColor(list)
        binding.npsBottomSheetTvHighReward.setTextColor(list)
        binding.npsBottomSheetTvLowReward.setTextColor(list)
        binding.npsBottomSheetTvLatest.setTextColor(list)

        // Marks the starting row before any listener is set, so the sheet opens with one row
        // already marked.
        selectOption(sortingOption)

        binding.npsBottomSheetTvRecommend.setOnClickListener(this)
        binding.npsBottomSheetTvLatest.setOnClickListener(this)
        binding.npsBottomSheetTvHighReward.setOnClickListener(this)
        binding.npsBottomSheetTvLowReward.setOnClickListener(this)
    }

    // 이미 선택된 옵션을 다시 누르면 결과로 0을 전달한다.
    override fun onClick(v: View?) {
        // Each branch matches a row by comparing view references. A view that matches no row
        // publishes nothing and leaves the sheet open.
        when (v) {
            binding.npsBottomSheetTvRecommend -> {
                // For example, if the sheet opened with LATEST, tapping this row unmarks Latest,
                // marks Recommend and sends RECOMMENDED. Tapping Latest again in that case sends
                // 0. The marks change before dismiss so the new check shows during the close
                // delay.
                if (sortingOption != OrderType.RECOMMENDED) {
                    deselectOption(sortingOption)
                    selectOption(OrderType.RECOMMENDED)
                    // Callers listen on the dialog's class name. The "result" value is an OrderType here
                    // but the Int 0 on a re-tap, so the reader must handle both types.
                    setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to OrderType.RECOMMENDED))
                } else setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to 0))
                dismiss()
            }
            binding.npsBottomSheetTvHighReward -> {
                if (sortingOption != OrderType.HIGH_REWARD) {
                    deselectOption(sortingOption)
                    selectOption(OrderType.HIGH_REWARD)
                    setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to OrderType.HIGH_REWARD))
                } else setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to 0))
                dismiss()
            }
            binding.npsBottomSheetTvLowReward -> {
                if (sortingOption != OrderType.LOW_REWARD) {
                    deselectOption(sortingOption)
                    selectOption(OrderType.LOW_REWARD)
                    setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to OrderType.LOW_REWARD))
                } else setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to 0))
                dismiss()
            }
            binding.npsBottomSheetTvLatest -> {
                if (sortingOption != OrderType.LATEST) {
                    deselectOption(sortingOption)
                    selectOption(OrderType.LATEST)
                    setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to OrderType.LATEST))
                } else setFragmentResult(SortingOptionDialog::class.java.simpleName, bundleOf("result" to 0))
                dismiss()
            }
        }
    }

    // 선택 표시가 보이도록 100ms 뒤에 닫는다.
    override fun dismiss() {
        // Looper.myLooper gives the current thread's looper. On a normal click this is the main
        // thread, so super.dismiss runs 100 ms later on that thread.
        val loop = Looper.myLooper()
        if (loop != null) {
            Handler(loop).postDelayed({ super.dismiss() }, 100)
        } else {
            { super.dismiss() }
        }
    }

    /**
     * Maps each option to its row. deselectOption below mirrors it, and onClick calls it on the
     * old option first, so only one row stays marked.
     */
    private fun selectOption(option: OrderType) {
        when (option) {
            OrderType.RECOMMENDED -> {
                selectView(binding.npsBottomSheetTvRecommend)
            }
            OrderType.HIGH_REWARD -> {
                selectView(binding.npsBottomSheetTvHighReward)
            }
            OrderType.LOW_REWARD -> {
                selectView(binding.npsBottomSheetTvLowReward)
            }
            OrderType.LATEST -> {
                selectView(binding.npsBottomSheetTvLatest)
            }
        }
    }

    private fun deselectOption(option: OrderType) {
        when (option) {
            OrderType.RECOMMENDED -> {
                deselectView(binding.npsBottomSheetTvRecommend)
            }
            OrderType.HIGH_REWARD -> {
                deselectView(binding.npsBottomSheetTvHighReward)
            }
            OrderType.LOW_REWARD -> {
                deselectView(binding.npsBottomSheetTvLowReward)
            }
            OrderType.LATEST -> {
                deselectView(binding.npsBottomSheetTvLatest)
            }
        }
    }

    private fun selectView(view: TextView) {
        // Setting isSelected switches the text to the state_selected color set up in setupViews.
        view.isSelected = true
        showCheckIcon(view)
    }

    private fun deselectView(view: TextView) {
        view.isSelected = false
        clearCheckIcon(view)
    }

    /** 우측에 체크 아이콘을 표시한다.  **/
    private fun showCheckIcon(view: TextView) {
        // mutate keeps the tint on this copy from reaching other drawables loaded from the same
        // resource. If the drawable is null, the row is still selected but shows no icon.
        val icon = ContextCompat.getDrawable(requireActivity(), R.drawable.nps_ic_check)?.mutate()
        val stateList = ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(
                DialogFactory.dialogStyle,
            )
        )

        if (icon != null) {
            DrawableCompat.setTintList(icon, stateList)
            // The icon goes in the right-hand slot (order is left, top, right, bottom), sized to
            // its intrinsic bounds.
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        }
    }

    /** 우측에 체크 아이콘을 해제한다.  **/
    private fun clearCheckIcon(view: TextView) {
        // Clears all four compound drawables, not only the right one that showCheckIcon sets.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    companion object
}
