/*
 * Binds the nps_activity_common layout. inflate builds the view tree and hands its root to bind,
 * which finds the layoutContent FrameLayout and the layoutLoading RelativeLayout under a
 * FrameLayout root. If either is absent, bind throws with the resource name of the first id not
 * found.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsActivityCommonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutContent;

  @NonNull
  public final RelativeLayout layoutLoading;

  private NpsActivityCommonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutContent, @NonNull RelativeLayout layoutLoading) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
    this.layoutLoading = layoutLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsActivityCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsActivityCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_activity_common, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsActivityCommonBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    // There are only two lookups: if layout_content is missing, layout_loading is never searched
    // and the message names layout_content.
    missingId: {
      id = R.id.layout_content;
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      RelativeLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after both lookups
      // have passed.
      return new NpsActivityCommonBinding((FrameLayout) rootView, layoutContent, layoutLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
