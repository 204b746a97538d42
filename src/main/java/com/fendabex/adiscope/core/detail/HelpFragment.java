package com.fendabex.adiscope.core.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.sdk.databinding.NpsFragmentHistoryHelpBinding;

import java.util.ArrayList;

/** The history's help tab: it leads to the ongoing and completed lists and to the inquiry form. */
public class HelpFragment extends OfferwallFragment {
    /** CommonActivity's BUNDLE_TYPE of the inquiry form. */
    private static final int TYPE_INQUIRY = 102;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NpsFragmentHistoryHelpBinding binding = NpsFragmentHistoryHelpBinding.inflate(inflater, container, false);
        binding.btnGotoOngoing.setOnClickListener(v -> selectMenu("VIEW_ONGOING"));
        binding.btnGotoComplete.setOnClickListener(v -> selectMenu("VIEW_COMPLETE"));
        binding.btnGotoInquiry.setOnClickListener(v -> openInquiry());
        return binding.getRoot();
    }

    /** Selects the screen's history sub menu entry of that tab, as a tap on it does. */
    private void selectMenu(String tag) {
        View menu = requireActivity().getWindow().getDecorView().findViewWithTag(tag);
        if (menu != null) {
            menu.performClick();
        }
    }

    private void openInquiry() {
        AdvancedOfferwallActivity activity = (AdvancedOfferwallActivity) requireActivity();
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", TYPE_INQUIRY);
        intent.putExtra("BUNDLE_INQUIRY_ONGOING_LIST", new ArrayList<>(activity.getDoneItems()));
        intent.putExtra("BUNDLE_INQUIRY_COMPLETE_LIST", new ArrayList<>(activity.getDoneItemsList()));
        startActivity(intent);
    }

    @Override
    public void onOfferwallItemSelected(OfferwallItem item) {
    }
}
