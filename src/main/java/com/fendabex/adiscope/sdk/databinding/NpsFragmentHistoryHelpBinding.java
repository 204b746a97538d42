/*
 * Inflates the nps_fragment_history_help layout, or wraps a copy that is already inflated, and
 * holds typed references to its three buttons and three images under a FrameLayout root. Both
 * inflate overloads end in bind, the only caller of the private constructor, so every instance has
 * all six fields filled; otherwise bind throws a NullPointerException naming the first absent id.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsFragmentHistoryHelpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnGotoComplete;

  @NonNull
  public final Button btnGotoInquiry;

  @NonNull
  public final Button btnGotoOngoing;

  @NonNull
  public final ImageView ivHelp1;

  @NonNull
  public final ImageView ivHelp2;

  @NonNull
  public final ImageView ivHelp3;

  /**
   * Called only from bind once every lookup has succeeded; the fields are final and never change
   * afterwards.
   */
  private NpsFragmentHistoryHelpBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnGotoComplete, @NonNull Button btnGotoInquiry,
      @NonNull Button btnGotoOngoing, @NonNull ImageView ivHelp1, @NonNull ImageView ivHelp2,
      @NonNull ImageView ivHelp3) {
    this.rootView = rootView;
    this.btnGotoComplete = btnGotoComplete;
    this.btnGotoInquiry = btnGotoInquiry;
    this.btnGotoOngoing = btnGotoOngoing;
    this.ivHelp1 = ivHelp1;
    this.ivHelp2 = ivHelp2;
    this.ivHelp3 = ivHelp3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the view tree is built without a parent and left
   * detached.
   */
  @NonNull
  public static NpsFragmentHistoryHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentHistoryHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout params, so whether the view is attached
    // depends on attachToParent alone.
    View root = inflater.inflate(R.layout.nps_fragment_history_help, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException after inflation has already run.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentHistoryHelpBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.btn_goto_complete;
      Button btnGotoComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoComplete == null) {
        break missingId;
      }

      id = R.id.btn_goto_inquiry;
      Button btnGotoInquiry = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoInquiry == null) {
        break missingId;
      }

      id = R.id.btn_goto_ongoing;
      Button btnGotoOngoing = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoOngoing == null) {
        break missingId;
      }

      id = R.id.iv_help1;
      ImageView ivHelp1 = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp1 == null) {
        break missingId;
      }

      id = R.id.iv_help2;
      ImageView ivHelp2 = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp2 == null) {
        break missingId;
      }

      id = R.id.iv_help3;
      ImageView ivHelp3 = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp3 == null) {
        break missingId;
      }

      // Reached only if all six lookups found a view; the cast throws ClassCastException if the
      // layout root is not a FrameLayout.
      return new NpsFragmentHistoryHelpBinding((FrameLayout) rootView, btnGotoComplete,
          btnGotoInquiry, btnGotoOngoing, ivHelp1, ivHelp2, ivHelp3);
    }
    // id still holds the lookup that failed: if iv_help1 and iv_help3 are both absent, the break
    // happens at R.id.iv_help1, so only iv_help1 is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
