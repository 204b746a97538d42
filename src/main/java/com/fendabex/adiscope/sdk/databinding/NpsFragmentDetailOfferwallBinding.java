/*
 * Gives typed access to the views inside R.layout.nps_fragment_detail_offerwall under a
 * LinearLayout root: a button, a sticker image, a reward-info layout with two image/text pairs, a
 * scroll view and a description text view. inflate builds the tree and passes its root to bind.
 * bind checks the children by id in a fixed order of nine steps and either builds a holder whose
 * final fields never change or throws a NullPointerException naming the first missing id. Most of
 * these ids are also used by the sponsorship detail binding, which lacks the sticker and splits
 * the description in two.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsFragmentDetailOfferwallBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOk;

  /**
   * Present only in this layout and not in the sponsorship one. A layout that lacks iv_sticker
   * makes bind fail here, even if every later view is present.
   */
  @NonNull
  public final ImageView ivSticker;

  /**
   * The reward-info group and the four views after it share ids with the sponsorship binding. Each
   * lookup searches only below this root, so the ids resolve to this layout's own views.
   */
  @NonNull
  public final LinearLayout layoutCpcaRewardInfo;

  @NonNull
  public final ImageView npsOfferwallCpcaActionRewardDoneImage;

  @NonNull
  public final TextView npsOfferwallCpcaActionRewardTv;

  @NonNull
  public final ImageView npsOfferwallCpcaClickRewardDoneImage;

  @NonNull
  public final TextView npsOfferwallCpcaClickRewardTv;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvDescription;

  /**
   * Private; bind is the only caller and passes views already checked for null.
   */
  private NpsFragmentDetailOfferwallBinding(@NonNull LinearLayout rootView, @NonNull Button btnOk,
      @NonNull ImageView ivSticker, @NonNull LinearLayout layoutCpcaRewardInfo,
      @NonNull ImageView npsOfferwallCpcaActionRewardDoneImage,
      @NonNull TextView npsOfferwallCpcaActionRewardTv,
      @NonNull ImageView npsOfferwallCpcaClickRewardDoneImage,
      @NonNull TextView npsOfferwallCpcaClickRewardTv, @NonNull ScrollView scrollView,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivSticker = ivSticker;
    this.layoutCpcaRewardInfo = layoutCpcaRewardInfo;
    this.npsOfferwallCpcaActionRewardDoneImage = npsOfferwallCpcaActionRewardDoneImage;
    this.npsOfferwallCpcaActionRewardTv = npsOfferwallCpcaActionRewardTv;
    this.npsOfferwallCpcaClickRewardDoneImage = npsOfferwallCpcaClickRewardDoneImage;
    this.npsOfferwallCpcaClickRewardTv = npsOfferwallCpcaClickRewardTv;
    this.scrollView = scrollView;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsFragmentDetailOfferwallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches the root later and layout parameters are
    // resolved at that time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentDetailOfferwallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the returned view is the layout's root rather than the parent.
    // The separate addView below then attaches it, and so needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.nps_fragment_detail_offerwall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentDetailOfferwallBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every step writes its id before looking it up, so a break leaves the failing id behind.
    // Example: if iv_sticker and tv_description are both absent, iv_sticker is checked second and
    // tv_description ninth, so the sticker's name goes into the message.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.iv_sticker;
      ImageView ivSticker = ViewBindings.findChildViewById(rootView, id);
      if (ivSticker == null) {
        break missingId;
      }

      id = R.id.layout_cpca_reward_info;
      LinearLayout layoutCpcaRewardInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCpcaRewardInfo == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_cpca_action_reward_done_image;
      ImageView npsOfferwallCpcaActionRewardDoneImage = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallCpcaActionRewardDoneImage == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_cpca_action_reward_tv;
      TextView npsOfferwallCpcaActionRewardTv = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallCpcaActionRewardTv == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_cpca_click_reward_done_image;
      ImageView npsOfferwallCpcaClickRewardDoneImage = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallCpcaClickRewardDoneImage == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_cpca_click_reward_tv;
      TextView npsOfferwallCpcaClickRewardTv = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallCpcaClickRewardTv == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root type throws
      // ClassCastException rather than the missing-view error.
      return new NpsFragmentDetailOfferwallBinding((LinearLayout) rootView, btnOk, ivSticker,
          layoutCpcaRewardInfo, npsOfferwallCpcaActionRewardDoneImage, npsOfferwallCpcaActionRewardTv,
          npsOfferwallCpcaClickRewardDoneImage, npsOfferwallCpcaClickRewardTv, scrollView,
          tvDescription);
    }
    // Reached only through a break; getResourceName renders the id as package:type/name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
