/*
 * Binds the nps_top_carousel_indicator layout: a ConstraintLayout root with five ImageView
 * indicators numbered 1 to 5. inflate creates the tree and passes its root to bind, which finds
 * each indicator by id in ascending order. The binding is built only when all five exist, and a
 * gap throws an exception naming the first missing id. Callers reach the indicators as separate
 * fields, not as an array, so code iterating them has to list all five.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsTopCarouselIndicatorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Fields map one-to-one to ids indicator_1 through indicator_5; the count is fixed by this
     * class, so showing more than five requires a new field and lookup here.
     */
    @NonNull
    public final ImageView indicator1;

    @NonNull
    public final ImageView indicator2;

    @NonNull
    public final ImageView indicator3;

    @NonNull
    public final ImageView indicator4;

    @NonNull
    public final ImageView indicator5;

    private NpsTopCarouselIndicatorBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView indicator1, @NonNull ImageView indicator2,
            @NonNull ImageView indicator3, @NonNull ImageView indicator4,
            @NonNull ImageView indicator5) {
        this.rootView = rootView;
        this.indicator1 = indicator1;
        this.indicator2 = indicator2;
        this.indicator3 = indicator3;
        this.indicator4 = indicator4;
        this.indicator5 = indicator5;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsTopCarouselIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsTopCarouselIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params; the view is attached by the addView below, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.nps_top_carousel_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsTopCarouselIndicatorBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error message.
        int id;
        // Each indicator is looked up separately even though the ids are sequential; e.g. if
        // indicator_3 is absent, indicators 4 and 5 are never searched and indicator_3 is the id
        // named.
        missingId: {
            id = R.id.indicator_1;
            ImageView indicator1 = ViewBindings.findChildViewById(rootView, id);
            if (indicator1 == null) {
                break missingId;
            }

            id = R.id.indicator_2;
            ImageView indicator2 = ViewBindings.findChildViewById(rootView, id);
            if (indicator2 == null) {
                break missingId;
            }

            id = R.id.indicator_3;
            ImageView indicator3 = ViewBindings.findChildViewById(rootView, id);
            if (indicator3 == null) {
                break missingId;
            }

            id = R.id.indicator_4;
            ImageView indicator4 = ViewBindings.findChildViewById(rootView, id);
            if (indicator4 == null) {
                break missingId;
            }

            id = R.id.indicator_5;
            ImageView indicator5 = ViewBindings.findChildViewById(rootView, id);
            if (indicator5 == null) {
                break missingId;
            }

            // The ConstraintLayout cast happens only after all five lookups succeed.
            return new NpsTopCarouselIndicatorBinding((ConstraintLayout) rootView, indicator1,
                    indicator2, indicator3, indicator4, indicator5);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
