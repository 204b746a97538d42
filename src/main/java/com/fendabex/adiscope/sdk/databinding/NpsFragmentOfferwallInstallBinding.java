/*
 * Inflates the nps_fragment_offerwall_install layout, or binds a copy that is already inflated,
 * and exposes a LinearLayout layoutNotExist and a ListView listContent under a FrameLayout root.
 * The ids and lookup steps match NpsFragmentHistoryOngoingBinding; only the layout resource
 * differs. bind checks layout_not_exist and then list_content, and throws naming the first one
 * that is absent.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsFragmentOfferwallInstallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutNotExist;

  @NonNull
  public final ListView listContent;

  private NpsFragmentOfferwallInstallBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutNotExist, @NonNull ListView listContent) {
    this.rootView = rootView;
    this.layoutNotExist = layoutNotExist;
    this.listContent = listContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsFragmentOfferwallInstallBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the view with no parent, so nothing is attached and the root gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentOfferwallInstallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_fragment_offerwall_install, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentOfferwallInstallBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.layout_not_exist;
      LinearLayout layoutNotExist = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotExist == null) {
        break missingId;
      }

      id = R.id.list_content;
      ListView listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      // Reached only when both views were found; throws ClassCastException if the layout root is
      // not a FrameLayout.
      return new NpsFragmentOfferwallInstallBinding((FrameLayout) rootView, layoutNotExist,
          listContent);
    }
    // If layout_not_exist is missing, the block exits at once with id still R.id.layout_not_exist,
    // so list_content is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
