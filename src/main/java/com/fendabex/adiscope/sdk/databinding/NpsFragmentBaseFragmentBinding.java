/*
 * Gives typed access to the views inside R.layout.nps_fragment_base_fragment, whose root is a
 * FrameLayout: an image, two linear layouts, a list and a text view. inflate builds the tree and
 * passes its root to bind. bind finds each child by id in a fixed order, then returns a holder
 * with final references or throws a NullPointerException naming the first id it could not find.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsFragmentBaseFragmentBinding implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivLightning;

  /**
   * Uses the same id, layout_not_exist, as the history-completed binding. Each binding searches
   * only beneath its own root, so the two never pick up each other's views.
   */
  @NonNull
  public final LinearLayout layoutNotExist;

  @NonNull
  public final LinearLayout layoutTotalReward;

  /**
   * Bound as a plain ListView; filling it with rows is left to whoever holds this binding.
   */
  @NonNull
  public final ListView listContent;

  @NonNull
  public final TextView tvTotalReward;

  /**
   * Private; only bind creates instances, after every lookup has succeeded.
   */
  private NpsFragmentBaseFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivLightning, @NonNull LinearLayout layoutNotExist,
      @NonNull LinearLayout layoutTotalReward, @NonNull ListView listContent,
      @NonNull TextView tvTotalReward) {
    this.rootView = rootView;
    this.ivLightning = ivLightning;
    this.layoutNotExist = layoutNotExist;
    this.layoutTotalReward = layoutTotalReward;
    this.listContent = listContent;
    this.tvTotalReward = tvTotalReward;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsFragmentBaseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentBaseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the inflated root is returned rather than the parent, while the
    // parent still supplies layout parameters. Attaching is done below, which requires a non-null
    // parent whenever the flag is true.
    View root = inflater.inflate(R.layout.nps_fragment_base_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentBaseFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The id variable always holds the lookup in progress, so a break leaves it on the view that
    // was missing. Example: if list_content and tv_total_reward are both absent, list_content is
    // reported because it is checked first.
    missingId: {
      id = R.id.iv_lightning;
      ImageView ivLightning = ViewBindings.findChildViewById(rootView, id);
      if (ivLightning == null) {
        break missingId;
      }

      id = R.id.layout_not_exist;
      LinearLayout layoutNotExist = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotExist == null) {
        break missingId;
      }

      id = R.id.layout_total_reward;
      LinearLayout layoutTotalReward = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotalReward == null) {
        break missingId;
      }

      id = R.id.list_content;
      ListView listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      id = R.id.tv_total_reward;
      TextView tvTotalReward = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalReward == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new NpsFragmentBaseFragmentBinding((FrameLayout) rootView, ivLightning,
          layoutNotExist, layoutTotalReward, listContent, tvTotalReward);
    }
    // Reached only after a break; converts the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
