/*
 * Binds the nps_activity_adiscope_document layout, whose ConstraintLayout root holds a toolbar
 * with a title, a tab header, a ViewPager2 and a loading overlay. Callers either inflate a new
 * hierarchy or bind an existing one. Both routes end in bind, which checks all five views and
 * throws on the first one that is absent, so every public field is non-null once a binding exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.fendabex.adiscope.sdk.R;

public final class NpsActivityAdiscopeDocumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout npsOfferwallV2LoadingView;

  @NonNull
  public final TabLayout npsOfferwallV2TabHeader;

  @NonNull
  public final Toolbar npsOfferwallV2Toolbar;

  @NonNull
  public final TextView npsOfferwallV2ToolbarTitle;

  @NonNull
  public final ViewPager2 npsOfferwallV2Vp;

  /**
   * Only bind calls this, passing views it has already checked for null.
   */
  private NpsActivityAdiscopeDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout npsOfferwallV2LoadingView,
      @NonNull TabLayout npsOfferwallV2TabHeader, @NonNull Toolbar npsOfferwallV2Toolbar,
      @NonNull TextView npsOfferwallV2ToolbarTitle, @NonNull ViewPager2 npsOfferwallV2Vp) {
    this.rootView = rootView;
    this.npsOfferwallV2LoadingView = npsOfferwallV2LoadingView;
    this.npsOfferwallV2TabHeader = npsOfferwallV2TabHeader;
    this.npsOfferwallV2Toolbar = npsOfferwallV2Toolbar;
    this.npsOfferwallV2ToolbarTitle = npsOfferwallV2ToolbarTitle;
    this.npsOfferwallV2Vp = npsOfferwallV2Vp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater builds no parent-derived layout params and the root stays
   * detached.
   */
  @NonNull
  public static NpsActivityAdiscopeDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsActivityAdiscopeDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by hand below rather than by the inflater, which still uses parent
    // to build layout params. Returning bind(root) keeps the binding rooted at the inflated view,
    // not at parent.
    View root = inflater.inflate(R.layout.nps_activity_adiscope_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsActivityAdiscopeDocumentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so breaking out of the block leaves id naming the missing
    // view. Lookups run loading view, tab header, toolbar, toolbar title, pager, and only the
    // first missing one is reported.
    missingId: {
      id = R.id.nps_offerwall_v2_loading_view;
      RelativeLayout npsOfferwallV2LoadingView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2LoadingView == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_v2_tab_header;
      TabLayout npsOfferwallV2TabHeader = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2TabHeader == null) {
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

      id = R.id.nps_offerwall_v2_vp;
      ViewPager2 npsOfferwallV2Vp = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallV2Vp == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout, so binding a view of another type throws
      // ClassCastException even when all the children are found.
      return new NpsActivityAdiscopeDocumentBinding((ConstraintLayout) rootView,
          npsOfferwallV2LoadingView, npsOfferwallV2TabHeader, npsOfferwallV2Toolbar,
          npsOfferwallV2ToolbarTitle, npsOfferwallV2Vp);
    }
    // The error names the resource, for example "com.fendabex.adiscope.sdk:id/nps_offerwall_v2_vp",
    // instead of a bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with null fields, so bind never hands back partial
    // results.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
