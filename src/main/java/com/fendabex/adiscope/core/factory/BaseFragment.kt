package com.fendabex.adiscope.core.factory

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/** A V2 offerwall page with its view model. */
abstract class BaseFragment<VM : ViewModel> : Fragment() {
    abstract val viewModel: VM
}
