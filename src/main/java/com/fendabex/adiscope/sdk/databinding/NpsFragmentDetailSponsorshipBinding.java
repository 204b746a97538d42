/*
 * Gives typed access to the views inside R.layout.nps_fragment_detail_sponsorship under a
 * LinearLayout root: a button, a reward-info layout with two image/text pairs, a scroll view and
 * two description text views. inflate builds the tree and passes its root to bind. bind checks
 * each child by id in a fixed order and either returns a holder with final references or throws a
 * NullPointerException naming the first missing id. It shares most ids with the offer-wall detail
 * binding, but it has no sticker image and uses two description views where that binding has one.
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

public final class NpsFragmentDetailSponsorshipBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOk;

  /**
   * The ids from this layout down to the scroll view match those of the offer-wall detail binding.
   * They resolve separately because each lookup searches only below the root being bound.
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

  /**
   * The two description views have their own ids, tv_description1 and tv_description2. A layout
   * that has only the single tv_description used by the offer-wall detail binding fails to bind
   * here.
   */
  @NonNull
  public final TextView tvDescription1;

  @NonNull
  public final TextView tvDescription2;

  /**
   * Private; instances come only from bind once all nine views are found.
   */
  private NpsFragmentDetailSponsorshipBinding(@NonNull LinearLayout rootView, @NonNull Button btnOk,
      @NonNull LinearLayout layoutCpcaRewardInfo,
      @NonNull ImageView npsOfferwallCpcaActionRewardDoneImage,
      @NonNull TextView npsOfferwallCpcaActionRewardTv,
      @NonNull ImageView npsOfferwallCpcaClickRewardDoneImage,
      @NonNull TextView npsOfferwallCpcaClickRewardTv, @NonNull ScrollView scrollView,
      @NonNull TextView tvDescription1, @NonNull TextView tvDescription2) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.layoutCpcaRewardInfo = layoutCpcaRewardInfo;
    this.npsOfferwallCpcaActionRewardDoneImage = npsOfferwallCpcaActionRewardDoneImage;
    this.npsOfferwallCpcaActionRewardTv = npsOfferwallCpcaActionRewardTv;
    this.npsOfferwallCpcaClickRewardDoneImage = npsOfferwallCpcaClickRewardDoneImage;
    this.npsOfferwallCpcaClickRewardTv = npsOfferwallCpcaClickRewardTv;
    this.scrollView = scrollView;
    this.tvDescription1 = tvDescription1;
    this.tvDescription2 = tvDescription2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsFragmentDetailSponsorshipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches the root later and layout parameters are
    // resolved at that time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentDetailSponsorshipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but attach is false so that the root itself is
    // returned. The addView below performs the attach and needs a non-null parent whenever the
    // flag is true.
    View root = inflater.inflate(R.layout.nps_fragment_detail_sponsorship, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentDetailSponsorshipBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break exits with the failing id still in it. Example:
    // with scroll_view and tv_description2 both absent, scroll_view comes seventh and
    // tv_description2 ninth, so scroll_view is reported.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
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

      id = R.id.tv_description1;
      TextView tvDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription1 == null) {
        break missingId;
      }

      id = R.id.tv_description2;
      TextView tvDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription2 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new NpsFragmentDetailSponsorshipBinding((LinearLayout) rootView, btnOk,
          layoutCpcaRewardInfo, npsOfferwallCpcaActionRewardDoneImage, npsOfferwallCpcaActionRewardTv,
          npsOfferwallCpcaClickRewardDoneImage, npsOfferwallCpcaClickRewardTv, scrollView,
          tvDescription1, tvDescription2);
    }
    // Only a break gets here; the id is turned into its package:type/name form so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
