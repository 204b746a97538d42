/*
 * Binds the nps_layout_submenu layout, a RelativeLayout root with a bottom-line view and a title
 * text. inflate creates the tree and bind looks up the two children by id, throwing if one is
 * missing.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsLayoutSubmenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so any view class under iv_bottom_line satisfies bind; only the id must
   * exist.
   */
  @NonNull
  public final View ivBottomLine;

  @NonNull
  public final TextView tvTitle;

  private NpsLayoutSubmenuBinding(@NonNull RelativeLayout rootView, @NonNull View ivBottomLine,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBottomLine = ivBottomLine;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsLayoutSubmenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsLayoutSubmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the layout root that bind casts; the parent, if
    // given, supplies its layout params.
    View root = inflater.inflate(R.layout.nps_layout_submenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsLayoutSubmenuBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the first view id that was not found.
    int id;
    missingId: {
      // The bottom line is searched first; if both children are absent, the message names
      // iv_bottom_line.
      id = R.id.iv_bottom_line;
      View ivBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (ivBottomLine == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new NpsLayoutSubmenuBinding((RelativeLayout) rootView, ivBottomLine, tvTitle);
    }
    // The id is rendered as its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
