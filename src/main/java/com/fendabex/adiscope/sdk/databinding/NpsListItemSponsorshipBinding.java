/*
 * Holds typed references to the views of the nps_list_item_sponsorship layout so callers avoid
 * repeated id lookups. Either inflate overload creates the view tree and hands its root to bind.
 * bind can also be called on a tree inflated elsewhere. It looks each required id up under the
 * root and passes the results to the private constructor. The root must be a FrameLayout, and any
 * absent id aborts with an exception naming it, so a returned binding always has every field set.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsListItemSponsorshipBinding implements ViewBinding {
    /**
     * Root of the layout, returned by getRoot; it is the same object stored in
     * layoutSponsorshipItemFrame.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imgAdditionalPopupOfferwall;

    @NonNull
    public final ImageView ivBackArrow;

    @NonNull
    public final ImageView ivMainImage;

    @NonNull
    public final ImageView ivSticker;

    @NonNull
    public final LinearLayout layoutBottom;

    @NonNull
    public final RelativeLayout layoutSponsorshipItem;

    /**
     * Not looked up by id: bind assigns the root itself here, so changing the root's type in the
     * layout means changing this field's type too.
     */
    @NonNull
    public final FrameLayout layoutSponsorshipItemFrame;

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvReward;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View viewCampaignType;

    /**
     * Private so that only bind, after every lookup has succeeded, can create an instance.
     */
    private NpsListItemSponsorshipBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView imgAdditionalPopupOfferwall, @NonNull ImageView ivBackArrow,
            @NonNull ImageView ivMainImage, @NonNull ImageView ivSticker,
            @NonNull LinearLayout layoutBottom, @NonNull RelativeLayout layoutSponsorshipItem,
            @NonNull FrameLayout layoutSponsorshipItemFrame, @NonNull TextView tvDescription,
            @NonNull TextView tvReward, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle,
            @NonNull View viewCampaignType) {
        this.rootView = rootView;
        this.imgAdditionalPopupOfferwall = imgAdditionalPopupOfferwall;
        this.ivBackArrow = ivBackArrow;
        this.ivMainImage = ivMainImage;
        this.ivSticker = ivSticker;
        this.layoutBottom = layoutBottom;
        this.layoutSponsorshipItem = layoutSponsorshipItem;
        this.layoutSponsorshipItemFrame = layoutSponsorshipItemFrame;
        this.tvDescription = tvDescription;
        this.tvReward = tvReward;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.viewCampaignType = viewCampaignType;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes have no container to resolve
     * against and the view is left unattached.
     */
    @NonNull
    public static NpsListItemSponsorshipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemSponsorshipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for parent
        // from the root's attributes without adding it; the addView below does the attaching, and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.nps_list_item_sponsorship, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemSponsorshipBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error message.
        int id;
        // Lookups run in a fixed order and stop at the first absent id, e.g. with iv_sticker
        // missing, ivSticker is the last id tried and it alone is named in the exception.
        missingId: {
            id = R.id.img_additional_popup_offerwall;
            ImageView imgAdditionalPopupOfferwall = ViewBindings.findChildViewById(rootView, id);
            if (imgAdditionalPopupOfferwall == null) {
                break missingId;
            }

            id = R.id.iv_back_arrow;
            ImageView ivBackArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivBackArrow == null) {
                break missingId;
            }

            id = R.id.iv_main_image;
            ImageView ivMainImage = ViewBindings.findChildViewById(rootView, id);
            if (ivMainImage == null) {
                break missingId;
            }

            id = R.id.iv_sticker;
            ImageView ivSticker = ViewBindings.findChildViewById(rootView, id);
            if (ivSticker == null) {
                break missingId;
            }

            id = R.id.layout_bottom;
            LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottom == null) {
                break missingId;
            }

            id = R.id.layout_sponsorship_item;
            RelativeLayout layoutSponsorshipItem = ViewBindings.findChildViewById(rootView, id);
            if (layoutSponsorshipItem == null) {
                break missingId;
            }

            // The frame field is the root, cast rather than found; a root of another type fails
            // here with ClassCastException before the lookups below run.
            FrameLayout layoutSponsorshipItemFrame = (FrameLayout) rootView;

            id = R.id.tv_description;
            TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tv_reward;
            TextView tvReward = ViewBindings.findChildViewById(rootView, id);
            if (tvReward == null) {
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

            // Reached only when every lookup above returned a view.
            return new NpsListItemSponsorshipBinding((FrameLayout) rootView, imgAdditionalPopupOfferwall,
                    ivBackArrow, ivMainImage, ivSticker, layoutBottom, layoutSponsorshipItem,
                    layoutSponsorshipItemFrame, tvDescription, tvReward, tvSubTitle, tvTitle,
                    viewCampaignType);
        }
        // id still holds the value set just before the failed lookup; getResourceName turns it
        // into the package:type/entry name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
