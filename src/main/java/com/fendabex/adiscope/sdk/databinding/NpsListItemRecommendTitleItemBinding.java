/*
 * Holds the root LinearLayout of nps_list_item_recommend_title_item, which binds no child views by
 * id, so the binding carries only the root through getRoot.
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
 * NpsListItemRecommendTitleItemBinding
 * nps_list_item_recommend_title_item.xml ViewBinding class
 *
 */
public final class NpsListItemRecommendTitleItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private NpsListItemRecommendTitleItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemRecommendTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemRecommendTitleItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand; attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.nps_list_item_recommend_title_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemRecommendTitleItemBinding bind(@NonNull View rootView) {
        // Casting null would succeed and yield a binding whose getRoot returns null, so the null
        // is rejected before the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }


        // Throws ClassCastException if the inflated root is not a LinearLayout.
        return new NpsListItemRecommendTitleItemBinding((LinearLayout) rootView);
    }
}
