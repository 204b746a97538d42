package com.fendabex.adiscope.core.offerwallv2.ui.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

/** A V2 offerwall screen with its view model. */
abstract class BaseActivity<VM : ViewModel> : AppCompatActivity() {
    abstract val viewModel: VM
}
