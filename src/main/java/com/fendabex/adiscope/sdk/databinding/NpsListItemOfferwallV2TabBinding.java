/*
 * Binds the offerwall tab header row: inflate builds nps_list_item_offerwall_v2_tab and bind wraps
 * its root ConstraintLayout together with the single TabLayout found by id. The tab container
 * field is the root itself, so only the header lookup can fail, and that failure throws an
 * exception naming its id.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.fendabex.adiscope.sdk.R;

/**
 * NpsListItemOfferwallV2TabBinding
 * nps_list_item_offerwall_v2_tab.xml ViewBinding class
 *
 */
public final class NpsListItemOfferwallV2TabBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, exposed as a public field where rootView is private.
     */
    @NonNull
    public final ConstraintLayout npsOfferwallV2ClTabContainer;

    @NonNull
    public final TabLayout npsOfferwallV2TabHeader;

    private NpsListItemOfferwallV2TabBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout npsOfferwallV2ClTabContainer,
            @NonNull TabLayout npsOfferwallV2TabHeader) {
        this.rootView = rootView;
        this.npsOfferwallV2ClTabContainer = npsOfferwallV2ClTabContainer;
        this.npsOfferwallV2TabHeader = npsOfferwallV2TabHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemOfferwallV2TabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemOfferwallV2TabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies only layout params here; attaching happens below and needs parent
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.nps_list_item_offerwall_v2_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemOfferwallV2TabBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The container is the root, so it is cast rather than searched for; a root that is
            // not a ConstraintLayout throws ClassCastException here.
            ConstraintLayout npsOfferwallV2ClTabContainer = (ConstraintLayout) rootView;

            id = R.id.nps_offerwall_v2_tab_header;
            TabLayout npsOfferwallV2TabHeader = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallV2TabHeader == null) {
                break missingId;
            }

            return new NpsListItemOfferwallV2TabBinding((ConstraintLayout) rootView,
                    npsOfferwallV2ClTabContainer, npsOfferwallV2TabHeader);
        }
        // Only the header lookup can break out of the block, so id here is always
        // nps_offerwall_v2_tab_header.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
