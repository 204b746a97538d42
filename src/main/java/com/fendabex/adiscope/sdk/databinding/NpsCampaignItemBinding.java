package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fendabex.adiscope.sdk.R;

/** Typed handles to the views of R.layout.nps_campaign_item (a V2 campaign row or curation card). */
public final class NpsCampaignItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView npsOfferwallV2IvCampaignImg;

  @NonNull
  public final TextView npsOfferwallV2TvCampaignTitle;

  @NonNull
  public final TextView npsOfferwallV2TvCampaignActionDesc;

  @NonNull
  public final TextView npsOfferwallV2TvCampaignReward;

  @NonNull
  public final ImageView npsOfferwallV2IvCampaignRewardIcon;

  @NonNull
  public final LinearLayout npsOfferwallV2LlTags;

  @NonNull
  public final ImageView npsOfferwallV2IvBadgeNew;

  @NonNull
  public final TextView npsOfferwallV2TvTagFirstCome;

  @NonNull
  public final TextView npsOfferwallV2TvTagImmediately;

  @NonNull
  public final TextView npsOfferwallV2TvTagBonus;

  @NonNull
  public final View npsOfferwallV2Divider;

  private NpsCampaignItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView npsOfferwallV2IvCampaignImg, @NonNull TextView npsOfferwallV2TvCampaignTitle, @NonNull TextView npsOfferwallV2TvCampaignActionDesc, @NonNull TextView npsOfferwallV2TvCampaignReward, @NonNull ImageView npsOfferwallV2IvCampaignRewardIcon, @NonNull LinearLayout npsOfferwallV2LlTags, @NonNull ImageView npsOfferwallV2IvBadgeNew, @NonNull TextView npsOfferwallV2TvTagFirstCome, @NonNull TextView npsOfferwallV2TvTagImmediately, @NonNull TextView npsOfferwallV2TvTagBonus, @NonNull View npsOfferwallV2Divider) {
    this.rootView = rootView;
    this.npsOfferwallV2IvCampaignImg = npsOfferwallV2IvCampaignImg;
    this.npsOfferwallV2TvCampaignTitle = npsOfferwallV2TvCampaignTitle;
    this.npsOfferwallV2TvCampaignActionDesc = npsOfferwallV2TvCampaignActionDesc;
    this.npsOfferwallV2TvCampaignReward = npsOfferwallV2TvCampaignReward;
    this.npsOfferwallV2IvCampaignRewardIcon = npsOfferwallV2IvCampaignRewardIcon;
    this.npsOfferwallV2LlTags = npsOfferwallV2LlTags;
    this.npsOfferwallV2IvBadgeNew = npsOfferwallV2IvBadgeNew;
    this.npsOfferwallV2TvTagFirstCome = npsOfferwallV2TvTagFirstCome;
    this.npsOfferwallV2TvTagImmediately = npsOfferwallV2TvTagImmediately;
    this.npsOfferwallV2TvTagBonus = npsOfferwallV2TvTagBonus;
    this.npsOfferwallV2Divider = npsOfferwallV2Divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsCampaignItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsCampaignItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_campaign_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsCampaignItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_offerwall_v2_iv_campaign_img;
      ImageView npsOfferwallV2IvCampaignImg = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2IvCampaignImg == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tv_campaign_title;
      TextView npsOfferwallV2TvCampaignTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TvCampaignTitle == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tv_campaign_action_desc;
      TextView npsOfferwallV2TvCampaignActionDesc = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TvCampaignActionDesc == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tv_campaign_reward;
      TextView npsOfferwallV2TvCampaignReward = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TvCampaignReward == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_iv_campaign_reward_icon;
      ImageView npsOfferwallV2IvCampaignRewardIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2IvCampaignRewardIcon == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_ll_tags;
      LinearLayout npsOfferwallV2LlTags = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2LlTags == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_iv_badge_new;
      ImageView npsOfferwallV2IvBadgeNew = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2IvBadgeNew == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tv_tag_first_come;
      TextView npsOfferwallV2TvTagFirstCome = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TvTagFirstCome == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tv_tag_immediately;
      TextView npsOfferwallV2TvTagImmediately = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TvTagImmediately == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tv_tag_bonus;
      TextView npsOfferwallV2TvTagBonus = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TvTagBonus == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_divider;
      View npsOfferwallV2Divider = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2Divider == null) {
        break missingId;
      }

      return new NpsCampaignItemBinding((ConstraintLayout) rootView, npsOfferwallV2IvCampaignImg, npsOfferwallV2TvCampaignTitle, npsOfferwallV2TvCampaignActionDesc, npsOfferwallV2TvCampaignReward, npsOfferwallV2IvCampaignRewardIcon, npsOfferwallV2LlTags, npsOfferwallV2IvBadgeNew, npsOfferwallV2TvTagFirstCome, npsOfferwallV2TvTagImmediately, npsOfferwallV2TvTagBonus, npsOfferwallV2Divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
