package com.fendabex.adiscope.core.offerwallv2.ui.document

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fendabex.adiscope.core.factory.ViewModelFactory
import com.fendabex.adiscope.core.inquiry.DocumentInquiryFragment
import com.fendabex.adiscope.core.offerwallv2.ui.base.BaseActivity
import com.fendabex.adiscope.core.viewmodel.DocumentInquiryViewModel
import com.fendabex.adiscope.sdk.databinding.NpsActivityAdiscopeDocumentBinding

/**
 * The V2 offerwall's help screen (extra UNIT_ID): the inquiry form about the unit's completed
 * campaigns.
 */
class AdiscopeDocumentActivity : BaseActivity<DocumentInquiryViewModel>() {
    override val viewModel: DocumentInquiryViewModel by viewModels { ViewModelFactory(this) }
    private lateinit var binding: NpsActivityAdiscopeDocumentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NpsActivityAdiscopeDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.npsOfferwallV2Toolbar)
        binding.npsOfferwallV2Toolbar.setNavigationOnClickListener { finish() }
        viewModel.loading.observe(this) { loading ->
            binding.npsOfferwallV2LoadingView.visibility = if (loading == true) android.view.View.VISIBLE else android.view.View.GONE
        }
        // the form reads the completed campaigns when its view is made, so it comes once they are here
        viewModel.loadHistory(intent.getStringExtra("UNIT_ID") ?: "") {
            binding.npsOfferwallV2Vp.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = 1

                override fun createFragment(position: Int): Fragment = DocumentInquiryFragment()
            }
        }
    }
}
