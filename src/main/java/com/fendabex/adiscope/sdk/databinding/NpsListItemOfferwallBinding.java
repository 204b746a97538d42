/*
 * Binds one offerwall list row: inflate builds nps_list_item_offerwall and bind collects its
 * images, icon, texts and campaign-type view into a holder whose fields callers fill in. Nine
 * views are looked up by id in a fixed order, and a null from any of them aborts bind with an
 * exception naming that id. The frame container is not looked up but taken to be the root itself,
 * so getRoot and layoutOfferwallItemFrame return the same FrameLayout.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.core.offerwall.adv.widget.RoundedImageView;
import com.fendabex.adiscope.sdk.R;

/**
 * NpsListItemOfferwallBinding
 * nps_list_item_offerwall.xml ViewBinding class
 *
 */
public final class NpsListItemOfferwallBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imgAdditionalPopupOfferwall;

    @NonNull
    public final ImageView imgNew;

    /**
     * Custom rounded image widget; the assignment in bind casts to this type, so the view under
     * iv_icon must be a RoundedImageView or bind throws ClassCastException.
     */
    @NonNull
    public final RoundedImageView ivIcon;

    @NonNull
    public final LinearLayout layoutOfferwallItem;

    @NonNull
    public final FrameLayout layoutOfferwallItemFrame;

    @NonNull
    public final TextView tvReward;

    @NonNull
    public final TextView tvRewardDetail;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Typed only as View, so any widget class under view_campaign_type satisfies bind.
     */
    @NonNull
    public final View viewCampaignType;

    private NpsListItemOfferwallBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView imgAdditionalPopupOfferwall, @NonNull ImageView imgNew,
            @NonNull RoundedImageView ivIcon, @NonNull LinearLayout layoutOfferwallItem,
            @NonNull FrameLayout layoutOfferwallItemFrame, @NonNull TextView tvReward,
            @NonNull TextView tvRewardDetail, @NonNull TextView tvSubTitle,
            @NonNull TextView tvTitle, @NonNull View viewCampaignType) {
        this.rootView = rootView;
        this.imgAdditionalPopupOfferwall = imgAdditionalPopupOfferwall;
        this.imgNew = imgNew;
        this.ivIcon = ivIcon;
        this.layoutOfferwallItem = layoutOfferwallItem;
        this.layoutOfferwallItemFrame = layoutOfferwallItemFrame;
        this.tvReward = tvReward;
        this.tvRewardDetail = tvRewardDetail;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.viewCampaignType = viewCampaignType;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemOfferwallBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root receives no layout params from a container and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemOfferwallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies only layout params; attachment happens below and needs parent non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.nps_list_item_offerwall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemOfferwallBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it names the first missing view.
        int id;
        missingId: {
            id = R.id.img_additional_popup_offerwall;
            ImageView imgAdditionalPopupOfferwall = ViewBindings.findChildViewById(rootView, id);
            if (imgAdditionalPopupOfferwall == null) {
                break missingId;
            }

            id = R.id.img_new;
            ImageView imgNew = ViewBindings.findChildViewById(rootView, id);
            if (imgNew == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            RoundedImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.layout_offerwall_item;
            LinearLayout layoutOfferwallItem = ViewBindings.findChildViewById(rootView, id);
            if (layoutOfferwallItem == null) {
                break missingId;
            }

            // The frame is the root view itself, so it needs neither lookup nor null check; the
            // cast throws ClassCastException if the root is not a FrameLayout.
            FrameLayout layoutOfferwallItemFrame = (FrameLayout) rootView;

            id = R.id.tv_reward;
            TextView tvReward = ViewBindings.findChildViewById(rootView, id);
            if (tvReward == null) {
                break missingId;
            }

            id = R.id.tv_reward_detail;
            TextView tvRewardDetail = ViewBindings.findChildViewById(rootView, id);
            if (tvRewardDetail == null) {
                break missingId;
            }

            id = R.id.tv_sub_title;
            TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTitle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_campaign_type;
            View viewCampaignType = ViewBindings.findChildViewById(rootView, id);
            if (viewCampaignType == null) {
                break missingId;
            }

            // Reached only after all nine lookups succeed; the root is passed twice, once as
            // rootView and once as layoutOfferwallItemFrame.
            return new NpsListItemOfferwallBinding((FrameLayout) rootView,
                    imgAdditionalPopupOfferwall, imgNew, ivIcon, layoutOfferwallItem,
                    layoutOfferwallItemFrame, tvReward, tvRewardDetail, tvSubTitle, tvTitle,
                    viewCampaignType);
        }
        // Reached only through a break, with id holding the first missing view's id, which is
        // turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
