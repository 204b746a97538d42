/*
 * Gives typed access to the two children of R.layout.nps_fragment_history_completed, a linear
 * layout and a list, under a FrameLayout root. inflate builds the tree and passes its root to
 * bind. bind checks both ids in order and returns a holder with final references, or throws a
 * NullPointerException naming the first missing id.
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

public final class NpsFragmentHistoryCompletedBinding implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutNotExist;

  @NonNull
  public final ListView listContent;

  /**
   * Private; bind calls it only after both views have been found.
   */
  private NpsFragmentHistoryCompletedBinding(@NonNull FrameLayout rootView,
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
  public static NpsFragmentHistoryCompletedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentHistoryCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the layout's root, not the parent, is returned. When attachToParent
    // is true, the addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.nps_fragment_history_completed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentHistoryCompletedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The id is recorded before each lookup, so a break reports the first absent view. Example: if
    // both are missing, layout_not_exist is reported because it is checked first.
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

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new NpsFragmentHistoryCompletedBinding((FrameLayout) rootView, layoutNotExist,
          listContent);
    }
    // Reached only through a break; the resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
