/*
 * Gives typed access to the views inside R.layout.nps_empty_campaign under a ConstraintLayout
 * root: three text views and one image. inflate builds the tree and hands its root to bind. bind
 * finds each child by id in a fixed order, then either returns a holder whose final fields never
 * change or throws a NullPointerException naming the first absent id.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsEmptyCampaignBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView, so the element with this id must be a TextView or a subclass of it.
   * findChildViewById's generic result is cast at the assignment in bind, so a mismatched type
   * fails there with ClassCastException.
   */
  @NonNull
  public final TextView npsOfferwallEmptyListBtn;

  @NonNull
  public final ImageView npsOfferwallEmptyListIv;

  @NonNull
  public final TextView npsOfferwallEmptyListSubTitle;

  @NonNull
  public final TextView npsOfferwallEmptyListTitle;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private NpsEmptyCampaignBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView npsOfferwallEmptyListBtn, @NonNull ImageView npsOfferwallEmptyListIv,
      @NonNull TextView npsOfferwallEmptyListSubTitle,
      @NonNull TextView npsOfferwallEmptyListTitle) {
    this.rootView = rootView;
    this.npsOfferwallEmptyListBtn = npsOfferwallEmptyListBtn;
    this.npsOfferwallEmptyListIv = npsOfferwallEmptyListIv;
    this.npsOfferwallEmptyListSubTitle = npsOfferwallEmptyListSubTitle;
    this.npsOfferwallEmptyListTitle = npsOfferwallEmptyListTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsEmptyCampaignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsEmptyCampaignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build fitting layout parameters. Attach is false so that the
    // inflated root is returned, not the parent; a true flag therefore needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.nps_empty_campaign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsEmptyCampaignBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is updated before every lookup, so on a break it names the view that was missing.
    // Example: with the image and title both absent, the image is checked second and the title
    // fourth, so the image is reported.
    missingId: {
      id = R.id.nps_offerwall_empty_list_btn;
      TextView npsOfferwallEmptyListBtn = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallEmptyListBtn == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_empty_list_iv;
      ImageView npsOfferwallEmptyListIv = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallEmptyListIv == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_empty_list_sub_title;
      TextView npsOfferwallEmptyListSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallEmptyListSubTitle == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_empty_list_title;
      TextView npsOfferwallEmptyListTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallEmptyListTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown instead of the missing-view error.
      return new NpsEmptyCampaignBinding((ConstraintLayout) rootView, npsOfferwallEmptyListBtn,
          npsOfferwallEmptyListIv, npsOfferwallEmptyListSubTitle, npsOfferwallEmptyListTitle);
    }
    // Only a break reaches this point; getResourceName gives the readable package:type/name form
    // of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
