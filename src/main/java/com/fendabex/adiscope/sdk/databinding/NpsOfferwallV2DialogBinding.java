/*
 * Gives typed access to the views of the nps_offerwall_v2_dialog layout: a LinearLayout root
 * holding an icon, a title, content text and two TextViews named as negative and positive buttons.
 * inflate creates the tree and delegates to bind, which resolves each id below the root in turn.
 * bind only constructs the binding when all five views are present; otherwise it throws an
 * exception naming the first absent one.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsOfferwallV2DialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView npsOfferwallDialogBtnNegative;

    @NonNull
    public final TextView npsOfferwallDialogBtnPositive;

    @NonNull
    public final ImageView npsOfferwallDialogIvIcon;

    @NonNull
    public final TextView npsOfferwallDialogTitle;

    @NonNull
    public final TextView npsOfferwallDialogTvContent;

    /**
     * Private; the only caller is bind, which passes views already checked non-null.
     */
    private NpsOfferwallV2DialogBinding(@NonNull LinearLayout rootView,
            @NonNull TextView npsOfferwallDialogBtnNegative,
            @NonNull TextView npsOfferwallDialogBtnPositive,
            @NonNull ImageView npsOfferwallDialogIvIcon,
            @NonNull TextView npsOfferwallDialogTitle,
            @NonNull TextView npsOfferwallDialogTvContent) {
        this.rootView = rootView;
        this.npsOfferwallDialogBtnNegative = npsOfferwallDialogBtnNegative;
        this.npsOfferwallDialogBtnPositive = npsOfferwallDialogBtnPositive;
        this.npsOfferwallDialogIvIcon = npsOfferwallDialogIvIcon;
        this.npsOfferwallDialogTitle = npsOfferwallDialogTitle;
        this.npsOfferwallDialogTvContent = npsOfferwallDialogTvContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsOfferwallV2DialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument form with no parent and attachToParent false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsOfferwallV2DialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false here so parent only supplies layout params; attaching is done
        // by the addView below, which requires parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.nps_offerwall_v2_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsOfferwallV2DialogBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error message.
        int id;
        // Checks run in the order negative button, positive button, icon, title, content, and the
        // first null stops the block, e.g. a layout lacking both title and content reports only
        // the title id.
        missingId: {
            id = R.id.nps_offerwall_dialog_btn_negative;
            TextView npsOfferwallDialogBtnNegative = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallDialogBtnNegative == null) {
                break missingId;
            }

            id = R.id.nps_offerwall_dialog_btn_positive;
            TextView npsOfferwallDialogBtnPositive = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallDialogBtnPositive == null) {
                break missingId;
            }

            id = R.id.nps_offerwall_dialog_iv_icon;
            ImageView npsOfferwallDialogIvIcon = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallDialogIvIcon == null) {
                break missingId;
            }

            id = R.id.nps_offerwall_dialog_title;
            TextView npsOfferwallDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallDialogTitle == null) {
                break missingId;
            }

            id = R.id.nps_offerwall_dialog_tv_content;
            TextView npsOfferwallDialogTvContent = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallDialogTvContent == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all lookups, so a root of another
            // type fails only once every child was found.
            return new NpsOfferwallV2DialogBinding((LinearLayout) rootView, npsOfferwallDialogBtnNegative,
                    npsOfferwallDialogBtnPositive, npsOfferwallDialogIvIcon, npsOfferwallDialogTitle,
                    npsOfferwallDialogTvContent);
        }
        // Builds the message from the id of the failed lookup, resolved to its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
