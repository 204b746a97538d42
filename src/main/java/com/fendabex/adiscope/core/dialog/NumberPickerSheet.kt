package com.fendabex.adiscope.core.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsBottomSheetPickerBinding

class NumberPickerSheet() : BottomSheetDialogFragment() {
    // The list and the index are kept in the arguments, so a sheet restored after recreation has
    // them too.
    constructor(list: Array<String>, selectedIndex: Int) : this() {
        arguments = bundleOf("list" to list, "selectedIndex" to selectedIndex)
    }

    private val list: Array<String>
        get() = requireArguments().getStringArray("list")!!
    private val selectedIndex: Int
        get() = requireArguments().getInt("selectedIndex")
    private var selectedValue = ""

    private lateinit var binding: NpsBottomSheetPickerBinding

    override fun getTheme(): Int {
        return R.style.NpsBottomSheetDialogStyle
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = NpsBottomSheetPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPicker()
    }

    private fun setupPicker() {


        val picker = binding.npsBottomSheetNp
        // The initial selection is published at once, so the listener gets a value even if the
        // wheel never moves. A selectedIndex of -1 falls back to index 0. An empty list throws
        // here.
        setFragmentResult(NumberPickerSheet::class.java.simpleName, bundleOf("result" to list[if (selectedIndex != -1) selectedIndex else 0], "itemIndex" to (if (selectedIndex != -1) selectedIndex else 0) ))

        picker.apply {
            minValue = 0
            maxValue = list.lastIndex
            value = if (selectedIndex != -1) selectedIndex else 0
            displayedValues = list
            // The wheel stops at the first and last items instead of wrapping.
            wrapSelectorWheel = false
            isFocusable = false
            isFocusableInTouchMode = false
            isLongClickable = false
            isClickable = false
            setOnClickListener { }
            setOnLongClickListener {
                true // 길게 누르기 방지
            }


            setOnValueChangedListener { _, oldVal, newVal ->
                selectedValue = displayedValues[newVal]
                // Each change overwrites the result with the new value and its index.
                setFragmentResult(NumberPickerSheet::class.java.simpleName, bundleOf("result" to displayedValues[newVal], "itemIndex" to newVal))
            }
        }
    }

    companion object {}

    override fun onCancel(dialog: DialogInterface) {
        // On cancel, "result" becomes the Int 0 with no "itemIndex", replacing the last selection.
        setFragmentResult(NumberPickerSheet::class.java.simpleName, bundleOf("result" to 0))
        super.onCancel(dialog)
    }

    override fun dismiss() {
        Looper.myLooper()?.let {
            // When the calling thread has a Looper, dismissal waits 100 ms.
            Handler(it).postDelayed({ super.dismiss() }, 100)
        } ?: super.dismiss()
    }
}
