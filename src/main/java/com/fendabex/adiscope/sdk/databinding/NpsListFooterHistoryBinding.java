/*
 * Binds the nps_list_footer_history layout, which exposes no child views: the binding only wraps
 * its FrameLayout root, returned by getRoot. inflate builds the tree, optionally adds it to a
 * parent, and passes the root to bind.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendabex.adiscope.sdk.R;

public final class NpsListFooterHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private NpsListFooterHistoryBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsListFooterHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsListFooterHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so bind receives the root itself; the root must be a FrameLayout for the
    // cast in bind to succeed.
    View root = inflater.inflate(R.layout.nps_list_footer_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsListFooterHistoryBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only thing that rejects a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new NpsListFooterHistoryBinding((FrameLayout) rootView);
  }
}
