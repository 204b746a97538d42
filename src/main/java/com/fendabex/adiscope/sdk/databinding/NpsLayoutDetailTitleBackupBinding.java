/*
 * Binds the nps_layout_detail_title_backup layout, whose RelativeLayout root holds a back-arrow
 * image and a title text. bind looks up the two children by id, and the layoutDetailTitle field is
 * the root itself rather than a looked-up child, so it and getRoot return the same object. inflate
 * builds the tree and passes its root to bind.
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

public final class NpsLayoutDetailTitleBackupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDetailBackArrow;

  /**
   * Same reference as rootView; it is taken by casting the root in bind, not found by id.
   */
  @NonNull
  public final RelativeLayout layoutDetailTitle;

  @NonNull
  public final TextView tvDetailTitle;

  private NpsLayoutDetailTitleBackupBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivDetailBackArrow, @NonNull RelativeLayout layoutDetailTitle,
      @NonNull TextView tvDetailTitle) {
    this.rootView = rootView;
    this.ivDetailBackArrow = ivDetailBackArrow;
    this.layoutDetailTitle = layoutDetailTitle;
    this.tvDetailTitle = tvDetailTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsLayoutDetailTitleBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsLayoutDetailTitleBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the root itself is returned for bind; parent, if any, gives it layout
    // params and is attached below when asked.
    View root = inflater.inflate(R.layout.nps_layout_detail_title_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsLayoutDetailTitleBackupBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the first view id that was not found.
    int id;
    missingId: {
      id = R.id.iv_detail_back_arrow;
      ImageView ivDetailBackArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailBackArrow == null) {
        break missingId;
      }

      // No lookup is done here, so this step cannot break out; id still holds
      // R.id.iv_detail_back_arrow until the next assignment.
      RelativeLayout layoutDetailTitle = (RelativeLayout) rootView;

      id = R.id.tv_detail_title;
      TextView tvDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTitle == null) {
        break missingId;
      }

      return new NpsLayoutDetailTitleBackupBinding((RelativeLayout) rootView, ivDetailBackArrow,
          layoutDetailTitle, tvDetailTitle);
    }
    // Only the arrow and title lookups can lead here; the message uses the resource name of
    // whichever failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
