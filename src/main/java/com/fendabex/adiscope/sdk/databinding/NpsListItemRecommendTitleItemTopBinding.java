/*
 * Wraps the root LinearLayout of nps_list_item_recommend_title_item_top; no child views are looked
 * up, so bind only checks and casts the root, and getRoot is the binding's one accessor.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendabex.adiscope.sdk.R;

/**
 * NpsListItemRecommendTitleItemTopBinding
 * nps_list_item_recommend_title_item_top.xml ViewBinding class
 *
 */
public final class NpsListItemRecommendTitleItemTopBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private NpsListItemRecommendTitleItemTopBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemRecommendTitleItemTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemRecommendTitleItemTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lends layout params only; adding to it happens next, and a null parent with
        // attachToParent true fails there.
        View root = inflater.inflate(R.layout.nps_list_item_recommend_title_item_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemRecommendTitleItemTopBinding bind(@NonNull View rootView) {
        // The cast below would let null through as a null root, breaking the non-null promise of
        // getRoot, hence this explicit check.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }


        // A root of any type other than LinearLayout throws ClassCastException.
        return new NpsListItemRecommendTitleItemTopBinding((LinearLayout) rootView);
    }
}
