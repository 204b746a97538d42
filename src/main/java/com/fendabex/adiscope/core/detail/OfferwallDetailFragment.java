package com.fendabex.adiscope.core.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.sdk.databinding.NpsFragmentDetailOfferwallBinding;

/** The detail page of an offerwall campaign (BUNDLE_OFFERWALL_ITEM): what to do and the reward. */
public class OfferwallDetailFragment extends Fragment {

    public static OfferwallDetailFragment newInstance() {
        return new OfferwallDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NpsFragmentDetailOfferwallBinding binding = NpsFragmentDetailOfferwallBinding.inflate(inflater, container, false);
        OfferwallItem item = (OfferwallItem) requireActivity().getIntent().getSerializableExtra("BUNDLE_OFFERWALL_ITEM");
        if (item != null) {
            if (getActivity() instanceof CommonActivity) {
                ((CommonActivity) getActivity()).showTitle(item.getTitle());
            }
            binding.tvDescription.setText(item.getDescription());
            binding.npsOfferwallCpcaActionRewardTv.setText(OfferwallUtils.formatReward(item));
        }
        binding.layoutCpcaRewardInfo.setVisibility(View.GONE);
        binding.btnOk.setBackgroundResource(ThemeResolver.getButtonBackground(requireActivity()));
        binding.btnOk.setOnClickListener(v -> requireActivity().finish());
        return binding.getRoot();
    }
}
