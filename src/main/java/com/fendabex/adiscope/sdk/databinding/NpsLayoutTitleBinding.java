/*
 * Holds typed references into the nps_layout_title layout: a RelativeLayout root with a back-arrow
 * image and a title text inside. bind finds the image and the text by id, while
 * layoutActivityTitle is the root itself cast to RelativeLayout; the inflate overloads build the
 * tree and then call bind.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsLayoutTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivActivityBackArrow;

  /**
   * Refers to the same object as rootView and getRoot(), not to a separate child.
   */
  @NonNull
  public final RelativeLayout layoutActivityTitle;

  @NonNull
  public final TextView tvActivityTitle;

  private NpsLayoutTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivActivityBackArrow, @NonNull RelativeLayout layoutActivityTitle,
      @NonNull TextView tvActivityTitle) {
    this.rootView = rootView;
    this.ivActivityBackArrow = ivActivityBackArrow;
    this.layoutActivityTitle = layoutActivityTitle;
    this.tvActivityTitle = tvActivityTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsLayoutTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsLayoutTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than parent, which bind requires; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.nps_layout_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsLayoutTitleBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the first view id that was not found.
    int id;
    missingId: {
      id = R.id.iv_activity_back_arrow;
      ImageView ivActivityBackArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivActivityBackArrow == null) {
        break missingId;
      }

      // The root is used as the title container directly, so no id lookup or null check is needed
      // at this step.
      RelativeLayout layoutActivityTitle = (RelativeLayout) rootView;

      id = R.id.tv_activity_title;
      TextView tvActivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActivityTitle == null) {
        break missingId;
      }

      return new NpsLayoutTitleBinding((RelativeLayout) rootView, ivActivityBackArrow,
          layoutActivityTitle, tvActivityTitle);
    }
    // Example: when iv_activity_back_arrow is absent, the block breaks at once, tv_activity_title
    // is never searched, and the message names the arrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
