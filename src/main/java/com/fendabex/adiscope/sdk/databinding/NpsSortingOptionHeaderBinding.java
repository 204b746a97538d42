/*
 * Binds the nps_sorting_option_header layout, whose ConstraintLayout root holds one TextView for
 * the sorting option. inflate produces the tree, and bind resolves the single id, throwing an
 * exception that names it when absent.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsSortingOptionHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView npsBtnSortingOption;

    private NpsSortingOptionHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView npsBtnSortingOption) {
        this.rootView = rootView;
        this.npsBtnSortingOption = npsBtnSortingOption;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsSortingOptionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsSortingOptionHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params during inflation; attaching happens below, which
        // needs parent non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.nps_sorting_option_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsSortingOptionHeaderBinding bind(@NonNull View rootView) {
        // With only one required view, a plain null check takes the place of the labelled block
        // used for multi-view layouts.
        int id = R.id.nps_btn_sorting_option;
        TextView npsBtnSortingOption = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (npsBtnSortingOption == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a ConstraintLayout, or this cast throws ClassCastException after the
        // lookup has already succeeded.
        return new NpsSortingOptionHeaderBinding((ConstraintLayout) rootView, npsBtnSortingOption);
    }
}
