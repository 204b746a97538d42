/*
 * Inflates the nps_fragment_history_ongoing layout, or binds a copy that is already inflated, and
 * exposes its LinearLayout layoutNotExist and ListView listContent under a FrameLayout root. Both
 * inflate overloads lead into bind, which checks the two ids in order and either builds the
 * binding or throws, naming the first id it could not find.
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

public final class NpsFragmentHistoryOngoingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutNotExist;

  @NonNull
  public final ListView listContent;

  private NpsFragmentHistoryOngoingBinding(@NonNull FrameLayout rootView,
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
  public static NpsFragmentHistoryOngoingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentHistoryOngoingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching depends only on attachToParent; when attachToParent
    // is true, parent must not be null.
    View root = inflater.inflate(R.layout.nps_fragment_history_ongoing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentHistoryOngoingBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.layout_not_exist;
      // The lookup is scoped to rootView, so the same id name used in another layout does not
      // interfere as long as each binding gets its own root.
      LinearLayout layoutNotExist = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotExist == null) {
        break missingId;
      }

      id = R.id.list_content;
      ListView listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      return new NpsFragmentHistoryOngoingBinding((FrameLayout) rootView, layoutNotExist,
          listContent);
    }
    // For example, a layout without list_content passes the first check and breaks with id set to
    // R.id.list_content, so the message names list_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
