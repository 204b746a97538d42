/*
 * Binds the nps_offerwall_toast_alert layout: inflate builds the tree, and bind collects the
 * thumbnail and campaign title views by id and wraps them with the LinearLayout root. The root
 * must be a LinearLayout, and a missing child id ends in an exception that names it.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsOfferwallToastAlertBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView npsOfferwallToastIvThumbnail;

    @NonNull
    public final TextView npsOfferwallToastTvCampaignTitle;

    /**
     * Not an id lookup; bind fills it with the root itself, so this field and getRoot return the
     * same view.
     */
    @NonNull
    public final LinearLayout npsToastLl;

    private NpsOfferwallToastAlertBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView npsOfferwallToastIvThumbnail,
            @NonNull TextView npsOfferwallToastTvCampaignTitle, @NonNull LinearLayout npsToastLl) {
        this.rootView = rootView;
        this.npsOfferwallToastIvThumbnail = npsOfferwallToastIvThumbnail;
        this.npsOfferwallToastTvCampaignTitle = npsOfferwallToastTvCampaignTitle;
        this.npsToastLl = npsToastLl;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsOfferwallToastAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsOfferwallToastAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the root can still take layout params from parent;
        // it is added by hand below, and only when attachToParent is true, which then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.nps_offerwall_toast_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsOfferwallToastAlertBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error message.
        int id;
        // The thumbnail is checked before the title, so when both are absent only the thumbnail id
        // appears in the message.
        missingId: {
            id = R.id.nps_offerwall_toast_iv_thumbnail;
            AppCompatImageView npsOfferwallToastIvThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallToastIvThumbnail == null) {
                break missingId;
            }

            id = R.id.nps_offerwall_toast_tv_campaign_title;
            TextView npsOfferwallToastTvCampaignTitle = ViewBindings.findChildViewById(rootView, id);
            if (npsOfferwallToastTvCampaignTitle == null) {
                break missingId;
            }

            // The root cast also serves as npsToastLl; if the root is not a LinearLayout this
            // throws ClassCastException.
            LinearLayout npsToastLl = (LinearLayout) rootView;

            return new NpsOfferwallToastAlertBinding((LinearLayout) rootView, npsOfferwallToastIvThumbnail,
                    npsOfferwallToastTvCampaignTitle, npsToastLl);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
