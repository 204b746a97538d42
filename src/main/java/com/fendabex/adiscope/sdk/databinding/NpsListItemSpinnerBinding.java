/*
 * Binds nps_list_item_spinner, whose root is itself a TextView, so the binding holds that one view
 * and exposes it only through getRoot.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendabex.adiscope.sdk.R;

/**
 * NpsListItemSpinnerBinding
 * nps_list_item_spinner.xml ViewBinding class
 *
 */
public final class NpsListItemSpinnerBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private NpsListItemSpinnerBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemSpinnerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; with attachToParent true the root is added by hand, so parent must
        // then be non-null.
        View root = inflater.inflate(R.layout.nps_list_item_spinner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemSpinnerBinding bind(@NonNull View rootView) {
        // Casting null would not fail, so without this check the binding could hold a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }


        // Throws ClassCastException unless the root view is a TextView.
        return new NpsListItemSpinnerBinding((TextView) rootView);
    }
}
