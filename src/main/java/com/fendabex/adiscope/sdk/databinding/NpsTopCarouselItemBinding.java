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

/** Typed handles to the views of R.layout.nps_top_carousel_item (a page of the top carousel). */
public final class NpsTopCarouselItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView npsTopCarouselIvCampaignImg;

  @NonNull
  public final TextView npsTopCarouselTvCampaignTitle;

  @NonNull
  public final TextView npsTopCarouselTvCampaignActionDesc;

  @NonNull
  public final TextView npsTopCarouselTvCampaignReward;

  @NonNull
  public final ImageView npsTopCarouselIvCampaignRewardIcon;

  @NonNull
  public final LinearLayout npsTopCarouselLlTags;

  @NonNull
  public final ImageView npsTopCarouselIvBadgeNew;

  @NonNull
  public final TextView npsTopCarouselTvTagFirstCome;

  @NonNull
  public final TextView npsTopCarouselTvTagImmediately;

  @NonNull
  public final TextView npsTopCarouselTvTagBonus;

  private NpsTopCarouselItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView npsTopCarouselIvCampaignImg, @NonNull TextView npsTopCarouselTvCampaignTitle, @NonNull TextView npsTopCarouselTvCampaignActionDesc, @NonNull TextView npsTopCarouselTvCampaignReward, @NonNull ImageView npsTopCarouselIvCampaignRewardIcon, @NonNull LinearLayout npsTopCarouselLlTags, @NonNull ImageView npsTopCarouselIvBadgeNew, @NonNull TextView npsTopCarouselTvTagFirstCome, @NonNull TextView npsTopCarouselTvTagImmediately, @NonNull TextView npsTopCarouselTvTagBonus) {
    this.rootView = rootView;
    this.npsTopCarouselIvCampaignImg = npsTopCarouselIvCampaignImg;
    this.npsTopCarouselTvCampaignTitle = npsTopCarouselTvCampaignTitle;
    this.npsTopCarouselTvCampaignActionDesc = npsTopCarouselTvCampaignActionDesc;
    this.npsTopCarouselTvCampaignReward = npsTopCarouselTvCampaignReward;
    this.npsTopCarouselIvCampaignRewardIcon = npsTopCarouselIvCampaignRewardIcon;
    this.npsTopCarouselLlTags = npsTopCarouselLlTags;
    this.npsTopCarouselIvBadgeNew = npsTopCarouselIvBadgeNew;
    this.npsTopCarouselTvTagFirstCome = npsTopCarouselTvTagFirstCome;
    this.npsTopCarouselTvTagImmediately = npsTopCarouselTvTagImmediately;
    this.npsTopCarouselTvTagBonus = npsTopCarouselTvTagBonus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsTopCarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsTopCarouselItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_top_carousel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsTopCarouselItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_top_carousel_iv_campaign_img;
      ImageView npsTopCarouselIvCampaignImg = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselIvCampaignImg == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_tv_campaign_title;
      TextView npsTopCarouselTvCampaignTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTvCampaignTitle == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_tv_campaign_action_desc;
      TextView npsTopCarouselTvCampaignActionDesc = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTvCampaignActionDesc == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_tv_campaign_reward;
      TextView npsTopCarouselTvCampaignReward = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTvCampaignReward == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_iv_campaign_reward_icon;
      ImageView npsTopCarouselIvCampaignRewardIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselIvCampaignRewardIcon == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_ll_tags;
      LinearLayout npsTopCarouselLlTags = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselLlTags == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_iv_badge_new;
      ImageView npsTopCarouselIvBadgeNew = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselIvBadgeNew == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_tv_tag_first_come;
      TextView npsTopCarouselTvTagFirstCome = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTvTagFirstCome == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_tv_tag_immediately;
      TextView npsTopCarouselTvTagImmediately = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTvTagImmediately == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_tv_tag_bonus;
      TextView npsTopCarouselTvTagBonus = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTvTagBonus == null) {
        break missingId;
      }

      return new NpsTopCarouselItemBinding((ConstraintLayout) rootView, npsTopCarouselIvCampaignImg, npsTopCarouselTvCampaignTitle, npsTopCarouselTvCampaignActionDesc, npsTopCarouselTvCampaignReward, npsTopCarouselIvCampaignRewardIcon, npsTopCarouselLlTags, npsTopCarouselIvBadgeNew, npsTopCarouselTvTagFirstCome, npsTopCarouselTvTagImmediately, npsTopCarouselTvTagBonus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
