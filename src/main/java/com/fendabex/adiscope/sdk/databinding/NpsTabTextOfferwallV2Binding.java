/*
 * Wraps the nps_tab_text_offerwall_v2 layout, whose root is itself a TextView, so there is no
 * child lookup and bind only casts the given view.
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

public final class NpsTabTextOfferwallV2Binding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Same object as the root; both getRoot and this field return the inflated TextView.
     */
    @NonNull
    public final TextView tabText;

    private NpsTabTextOfferwallV2Binding(@NonNull TextView rootView, @NonNull TextView tabText) {
        this.rootView = rootView;
        this.tabText = tabText;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsTabTextOfferwallV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsTabTextOfferwallV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nps_tab_text_offerwall_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsTabTextOfferwallV2Binding bind(@NonNull View rootView) {
        // Explicit null check, since no lookup would otherwise reject a null view before the
        // casts; the message is the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A view of any other type fails this cast with ClassCastException.
        TextView tabText = (TextView) rootView;

        return new NpsTabTextOfferwallV2Binding((TextView) rootView, tabText);
    }
}
