package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fendabex.adiscope.sdk.R;

/** Typed handles to the views of R.layout.nps_activity_adiscope_offerwall_detail (the V2 campaign detail). */
public final class NpsActivityAdiscopeOfferwallDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar npsOfferwallV2Toolbar;

  @NonNull
  public final RelativeLayout npsOfferwallV2LoadingView;

  @NonNull
  public final ScrollView npsOfferwallDetailScroll;

  @NonNull
  public final LinearLayout npsOfferwallDetailBottomSheet;

  @NonNull
  public final TextView npsOfferwallDetailBtnJoin;

  @NonNull
  public final TextView npsOfferwallDetailTvTitle;

  @NonNull
  public final TextView npsOfferwallDetailTvReward;

  @NonNull
  public final TextView npsOfferwallDetailTvCpcaReward1;

  @NonNull
  public final TextView npsOfferwallDetailTvCpcaReward2;

  @NonNull
  public final TextView npsOfferwallDetailTvJoinContent;

  @NonNull
  public final TextView npsOfferwallDetailTvActionDesc;

  @NonNull
  public final TextView npsOfferwallDetailTvNoticeContent;

  @NonNull
  public final TextView npsOfferwallDetailTvCpcaTag1;

  @NonNull
  public final TextView npsOfferwallDetailTvCpcaTag2;

  @NonNull
  public final ImageView npsOfferwallDetailIvJoinIcon;

  @NonNull
  public final ImageView npsOfferwallDetailIvNoticeIcon;

  @NonNull
  public final FrameLayout npsOfferwallDetailIvThumbnail;

  @NonNull
  public final ImageView npsOfferwallDetailIvThumbnailImg;

  @NonNull
  public final ConstraintLayout npsOfferwallDetailClJoinWay;

  @NonNull
  public final ConstraintLayout npsOfferwallDetailClCpca;

  private NpsActivityAdiscopeOfferwallDetailBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar npsOfferwallV2Toolbar, @NonNull RelativeLayout npsOfferwallV2LoadingView, @NonNull ScrollView npsOfferwallDetailScroll, @NonNull LinearLayout npsOfferwallDetailBottomSheet, @NonNull TextView npsOfferwallDetailBtnJoin, @NonNull TextView npsOfferwallDetailTvTitle, @NonNull TextView npsOfferwallDetailTvReward, @NonNull TextView npsOfferwallDetailTvCpcaReward1, @NonNull TextView npsOfferwallDetailTvCpcaReward2, @NonNull TextView npsOfferwallDetailTvJoinContent, @NonNull TextView npsOfferwallDetailTvActionDesc, @NonNull TextView npsOfferwallDetailTvNoticeContent, @NonNull TextView npsOfferwallDetailTvCpcaTag1, @NonNull TextView npsOfferwallDetailTvCpcaTag2, @NonNull ImageView npsOfferwallDetailIvJoinIcon, @NonNull ImageView npsOfferwallDetailIvNoticeIcon, @NonNull FrameLayout npsOfferwallDetailIvThumbnail, @NonNull ImageView npsOfferwallDetailIvThumbnailImg, @NonNull ConstraintLayout npsOfferwallDetailClJoinWay, @NonNull ConstraintLayout npsOfferwallDetailClCpca) {
    this.rootView = rootView;
    this.npsOfferwallV2Toolbar = npsOfferwallV2Toolbar;
    this.npsOfferwallV2LoadingView = npsOfferwallV2LoadingView;
    this.npsOfferwallDetailScroll = npsOfferwallDetailScroll;
    this.npsOfferwallDetailBottomSheet = npsOfferwallDetailBottomSheet;
    this.npsOfferwallDetailBtnJoin = npsOfferwallDetailBtnJoin;
    this.npsOfferwallDetailTvTitle = npsOfferwallDetailTvTitle;
    this.npsOfferwallDetailTvReward = npsOfferwallDetailTvReward;
    this.npsOfferwallDetailTvCpcaReward1 = npsOfferwallDetailTvCpcaReward1;
    this.npsOfferwallDetailTvCpcaReward2 = npsOfferwallDetailTvCpcaReward2;
    this.npsOfferwallDetailTvJoinContent = npsOfferwallDetailTvJoinContent;
    this.npsOfferwallDetailTvActionDesc = npsOfferwallDetailTvActionDesc;
    this.npsOfferwallDetailTvNoticeContent = npsOfferwallDetailTvNoticeContent;
    this.npsOfferwallDetailTvCpcaTag1 = npsOfferwallDetailTvCpcaTag1;
    this.npsOfferwallDetailTvCpcaTag2 = npsOfferwallDetailTvCpcaTag2;
    this.npsOfferwallDetailIvJoinIcon = npsOfferwallDetailIvJoinIcon;
    this.npsOfferwallDetailIvNoticeIcon = npsOfferwallDetailIvNoticeIcon;
    this.npsOfferwallDetailIvThumbnail = npsOfferwallDetailIvThumbnail;
    this.npsOfferwallDetailIvThumbnailImg = npsOfferwallDetailIvThumbnailImg;
    this.npsOfferwallDetailClJoinWay = npsOfferwallDetailClJoinWay;
    this.npsOfferwallDetailClCpca = npsOfferwallDetailClCpca;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsActivityAdiscopeOfferwallDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsActivityAdiscopeOfferwallDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_activity_adiscope_offerwall_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsActivityAdiscopeOfferwallDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_offerwall_v2_toolbar;
      Toolbar npsOfferwallV2Toolbar = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2Toolbar == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_loading_view;
      RelativeLayout npsOfferwallV2LoadingView = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2LoadingView == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_scroll;
      ScrollView npsOfferwallDetailScroll = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailScroll == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_bottom_sheet;
      LinearLayout npsOfferwallDetailBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailBottomSheet == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_btn_join;
      TextView npsOfferwallDetailBtnJoin = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailBtnJoin == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_title;
      TextView npsOfferwallDetailTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvTitle == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_reward;
      TextView npsOfferwallDetailTvReward = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvReward == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_cpca_reward1;
      TextView npsOfferwallDetailTvCpcaReward1 = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvCpcaReward1 == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_cpca_reward2;
      TextView npsOfferwallDetailTvCpcaReward2 = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvCpcaReward2 == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_join_content;
      TextView npsOfferwallDetailTvJoinContent = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvJoinContent == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_action_desc;
      TextView npsOfferwallDetailTvActionDesc = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvActionDesc == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_notice_content;
      TextView npsOfferwallDetailTvNoticeContent = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvNoticeContent == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_cpca_tag1;
      TextView npsOfferwallDetailTvCpcaTag1 = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvCpcaTag1 == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_tv_cpca_tag2;
      TextView npsOfferwallDetailTvCpcaTag2 = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailTvCpcaTag2 == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_iv_join_icon;
      ImageView npsOfferwallDetailIvJoinIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailIvJoinIcon == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_iv_notice_icon;
      ImageView npsOfferwallDetailIvNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailIvNoticeIcon == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_iv_thumbnail;
      FrameLayout npsOfferwallDetailIvThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailIvThumbnail == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_iv_thumbnail_img;
      ImageView npsOfferwallDetailIvThumbnailImg = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailIvThumbnailImg == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_cl_join_way;
      ConstraintLayout npsOfferwallDetailClJoinWay = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailClJoinWay == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_detail_cl_cpca;
      ConstraintLayout npsOfferwallDetailClCpca = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDetailClCpca == null) {
        break missingId;
      }

      return new NpsActivityAdiscopeOfferwallDetailBinding((ConstraintLayout) rootView, npsOfferwallV2Toolbar, npsOfferwallV2LoadingView, npsOfferwallDetailScroll, npsOfferwallDetailBottomSheet, npsOfferwallDetailBtnJoin, npsOfferwallDetailTvTitle, npsOfferwallDetailTvReward, npsOfferwallDetailTvCpcaReward1, npsOfferwallDetailTvCpcaReward2, npsOfferwallDetailTvJoinContent, npsOfferwallDetailTvActionDesc, npsOfferwallDetailTvNoticeContent, npsOfferwallDetailTvCpcaTag1, npsOfferwallDetailTvCpcaTag2, npsOfferwallDetailIvJoinIcon, npsOfferwallDetailIvNoticeIcon, npsOfferwallDetailIvThumbnail, npsOfferwallDetailIvThumbnailImg, npsOfferwallDetailClJoinWay, npsOfferwallDetailClCpca);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
