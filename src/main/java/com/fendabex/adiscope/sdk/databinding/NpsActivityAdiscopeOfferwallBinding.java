/*
 * Binds the nps_activity_adiscope_offerwall layout: a toolbar with its title, a RecyclerView and a
 * loading overlay inside a ConstraintLayout root. inflate creates the view tree and passes it to
 * bind. bind resolves the four views by id and either wraps them with the root or throws, naming
 * the first missing id. It shares ids such as nps_offerwall_v2_toolbar with the document layout
 * binding, but looks up a RecyclerView where that binding expects a tab header and a pager.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsActivityAdiscopeOfferwallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout npsOfferwallV2LoadingView;

  @NonNull
  public final RecyclerView npsOfferwallV2Rcv;

  @NonNull
  public final Toolbar npsOfferwallV2Toolbar;

  @NonNull
  public final TextView npsOfferwallV2ToolbarTitle;

  /**
   * Reached only from bind, after all four lookups succeed.
   */
  private NpsActivityAdiscopeOfferwallBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout npsOfferwallV2LoadingView, @NonNull RecyclerView npsOfferwallV2Rcv,
      @NonNull Toolbar npsOfferwallV2Toolbar, @NonNull TextView npsOfferwallV2ToolbarTitle) {
    this.rootView = rootView;
    this.npsOfferwallV2LoadingView = npsOfferwallV2LoadingView;
    this.npsOfferwallV2Rcv = npsOfferwallV2Rcv;
    this.npsOfferwallV2Toolbar = npsOfferwallV2Toolbar;
    this.npsOfferwallV2ToolbarTitle = npsOfferwallV2ToolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsActivityAdiscopeOfferwallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsActivityAdiscopeOfferwallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater and adds the root itself, so the returned binding's root is the
    // inflated view even when it is attached.
    View root = inflater.inflate(R.layout.nps_activity_adiscope_offerwall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsActivityAdiscopeOfferwallBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, in the order loading view, list, toolbar, title, so a
    // break leaves the id that must be reported.
    missingId: {
      id = R.id.nps_offerwall_v2_loading_view;
      RelativeLayout npsOfferwallV2LoadingView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2LoadingView == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_rcv;
      RecyclerView npsOfferwallV2Rcv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2Rcv == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_toolbar;
      Toolbar npsOfferwallV2Toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2Toolbar == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_toolbar_title;
      TextView npsOfferwallV2ToolbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2ToolbarTitle == null) {
        break missingId;
      }

      // Requires the root itself to be a ConstraintLayout; the children were checked but the root
      // type was not.
      return new NpsActivityAdiscopeOfferwallBinding((ConstraintLayout) rootView,
          npsOfferwallV2LoadingView, npsOfferwallV2Rcv, npsOfferwallV2Toolbar,
          npsOfferwallV2ToolbarTitle);
    }
    // For example, "com.fendabex.adiscope.sdk:id/nps_offerwall_v2_rcv".
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing view aborts binding with this exception instead of producing a partial object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
