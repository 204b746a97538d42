/*
 * Gives typed access to the views inside R.layout.nps_description_box, whose root is a
 * ConstraintLayout holding an icon, two bullet views, a title and two content text views. Callers
 * normally start at inflate, which builds the view tree and passes its root to bind. bind looks up
 * each child by id in a fixed order, then either builds a holder whose final fields keep pointing
 * at those same views or throws naming the first id it could not find. getRoot returns the top of
 * the tree so the caller can place it on screen.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsDescriptionBoxBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView npsDocumentInquiryIvNoticeIcon;

  @NonNull
  public final View npsDocumentInquiryNoticeBullet1;

  @NonNull
  public final TextView npsDocumentInquiryTvNoticeTitle;

  @NonNull
  public final View npsDocumentRewardHistoryNoticeBullet2;

  @NonNull
  public final TextView npsDocumentRewardHistoryTvNoticeContent1;

  @NonNull
  public final TextView npsDocumentRewardHistoryTvNoticeContent2;

  /**
   * Not a separate child: bind fills this with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout npsRewardHistoryClNotice;

  /**
   * Private, so instances come only from bind, which has already confirmed that every view passed
   * here was found.
   */
  private NpsDescriptionBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView npsDocumentInquiryIvNoticeIcon,
      @NonNull View npsDocumentInquiryNoticeBullet1,
      @NonNull TextView npsDocumentInquiryTvNoticeTitle,
      @NonNull View npsDocumentRewardHistoryNoticeBullet2,
      @NonNull TextView npsDocumentRewardHistoryTvNoticeContent1,
      @NonNull TextView npsDocumentRewardHistoryTvNoticeContent2,
      @NonNull ConstraintLayout npsRewardHistoryClNotice) {
    this.rootView = rootView;
    this.npsDocumentInquiryIvNoticeIcon = npsDocumentInquiryIvNoticeIcon;
    this.npsDocumentInquiryNoticeBullet1 = npsDocumentInquiryNoticeBullet1;
    this.npsDocumentInquiryTvNoticeTitle = npsDocumentInquiryTvNoticeTitle;
    this.npsDocumentRewardHistoryNoticeBullet2 = npsDocumentRewardHistoryNoticeBullet2;
    this.npsDocumentRewardHistoryTvNoticeContent1 = npsDocumentRewardHistoryTvNoticeContent1;
    this.npsDocumentRewardHistoryTvNoticeContent2 = npsDocumentRewardHistoryTvNoticeContent2;
    this.npsRewardHistoryClNotice = npsRewardHistoryClNotice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsDescriptionBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are not resolved against any
    // container until the caller attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsDescriptionBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root get layout parameters made for that container. Attach stays
    // false so that the returned view is the layout's own root rather than the parent; attaching
    // happens below instead.
    View root = inflater.inflate(R.layout.nps_description_box, parent, false);
    // A true flag with a null parent leaves nothing to add the root to, so callers that ask to
    // attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsDescriptionBoxBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so after a break the variable still holds the id
    // that failed. Example: if both the title and the second content view are absent, the title is
    // checked first and is the one reported.
    missingId: {
      id = R.id.nps_document_inquiry_iv_notice_icon;
      AppCompatImageView npsDocumentInquiryIvNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentInquiryIvNoticeIcon == null) {
        break missingId;
      }

      id = R.id.nps_document_inquiry_notice_bullet1;
      View npsDocumentInquiryNoticeBullet1 = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentInquiryNoticeBullet1 == null) {
        break missingId;
      }

      id = R.id.nps_document_inquiry_tv_notice_title;
      TextView npsDocumentInquiryTvNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentInquiryTvNoticeTitle == null) {
        break missingId;
      }

      id = R.id.nps_document_reward_history_notice_bullet2;
      View npsDocumentRewardHistoryNoticeBullet2 = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentRewardHistoryNoticeBullet2 == null) {
        break missingId;
      }

      id = R.id.nps_document_reward_history_tv_notice_content1;
      TextView npsDocumentRewardHistoryTvNoticeContent1 = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentRewardHistoryTvNoticeContent1 == null) {
        break missingId;
      }

      id = R.id.nps_document_reward_history_tv_notice_content2;
      TextView npsDocumentRewardHistoryTvNoticeContent2 = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentRewardHistoryTvNoticeContent2 == null) {
        break missingId;
      }

      // The cast here and in the constructor call assume the layout's root is a ConstraintLayout;
      // any other root type throws ClassCastException.
      ConstraintLayout npsRewardHistoryClNotice = (ConstraintLayout) rootView;

      return new NpsDescriptionBoxBinding((ConstraintLayout) rootView,
          npsDocumentInquiryIvNoticeIcon, npsDocumentInquiryNoticeBullet1,
          npsDocumentInquiryTvNoticeTitle, npsDocumentRewardHistoryNoticeBullet2,
          npsDocumentRewardHistoryTvNoticeContent1, npsDocumentRewardHistoryTvNoticeContent2,
          npsRewardHistoryClNotice);
    }
    // Reached only through a break. It turns the numeric id into its package:type/name form so the
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
