/*
 * Wraps the inflated nps_activity_advanced_offerwall layout in one object that holds a typed
 * reference to each of its twenty-one id'd child views, plus the FrameLayout root. Callers reach
 * it through either inflate overload, which inflates the layout and passes the root to bind, or
 * they call bind directly on a view they already have. bind looks the views up one at a time and
 * stops at the first one missing, throwing with that view's resource name, so an instance exists
 * only when every lookup succeeded. The fields are final and set once by the private constructor,
 * so a binding never changes which views it points to.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

/**
 * The class is final and its only constructor is private, so every instance comes out of bind, and
 * every public field is already non-null when a caller sees it.
 */
public final class NpsActivityAdvancedOfferwallBinding implements ViewBinding {
  /**
   * This is the top-level view of the layout. It is kept private and exposed through getRoot, so
   * the ViewBinding contract returns it as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clRvFloatingSection;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLoadingClose;

  /**
   * This field is declared as a ProgressBar, so the view with this id in the layout must be a
   * ProgressBar or a subclass. bind assigns the lookup result to this type, and a view of another
   * class fails with ClassCastException rather than with the missing-view exception.
   */
  @NonNull
  public final ProgressBar ivOfferwallRvLoading;

  @NonNull
  public final ImageView ivShrunkRvFloatingBtn;

  @NonNull
  public final FrameLayout layoutContent;

  @NonNull
  public final LinearLayout layoutHistory;

  @NonNull
  public final LinearLayout layoutHistorySubMenu;

  @NonNull
  public final RelativeLayout layoutLoading;

  @NonNull
  public final RelativeLayout layoutMainMenu;

  @NonNull
  public final LinearLayout layoutOfferwall;

  @NonNull
  public final RelativeLayout layoutOfferwallRvLoading;

  @NonNull
  public final LinearLayout layoutOfferwallSubMenu;

  @NonNull
  public final ImageView npsFbCompletedAttention;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvExtendedRvFloatingBtn;

  @NonNull
  public final TextView tvHistoryMenu;

  @NonNull
  public final TextView tvLoadingOfferwallRv;

  @NonNull
  public final TextView tvOfferwallMenu;

  /**
   * This is a plain View, so a view of any class carrying this id satisfies bind.
   */
  @NonNull
  public final View viewHistory;

  @NonNull
  public final View viewOfferwall;

  /**
   * The constructor receives the views in the same order bind finds them. Several arguments share
   * a type, such as the ImageViews, so swapping two of them would still compile while pointing the
   * fields at the wrong views.
   */
  private NpsActivityAdvancedOfferwallBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clRvFloatingSection, @NonNull ImageView ivClose,
      @NonNull ImageView ivLoadingClose, @NonNull ProgressBar ivOfferwallRvLoading,
      @NonNull ImageView ivShrunkRvFloatingBtn, @NonNull FrameLayout layoutContent,
      @NonNull LinearLayout layoutHistory, @NonNull LinearLayout layoutHistorySubMenu,
      @NonNull RelativeLayout layoutLoading, @NonNull RelativeLayout layoutMainMenu,
      @NonNull LinearLayout layoutOfferwall, @NonNull RelativeLayout layoutOfferwallRvLoading,
      @NonNull LinearLayout layoutOfferwallSubMenu, @NonNull ImageView npsFbCompletedAttention,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvExtendedRvFloatingBtn,
      @NonNull TextView tvHistoryMenu, @NonNull TextView tvLoadingOfferwallRv,
      @NonNull TextView tvOfferwallMenu, @NonNull View viewHistory, @NonNull View viewOfferwall) {
    this.rootView = rootView;
    this.clRvFloatingSection = clRvFloatingSection;
    this.ivClose = ivClose;
    this.ivLoadingClose = ivLoadingClose;
    this.ivOfferwallRvLoading = ivOfferwallRvLoading;
    this.ivShrunkRvFloatingBtn = ivShrunkRvFloatingBtn;
    this.layoutContent = layoutContent;
    this.layoutHistory = layoutHistory;
    this.layoutHistorySubMenu = layoutHistorySubMenu;
    this.layoutLoading = layoutLoading;
    this.layoutMainMenu = layoutMainMenu;
    this.layoutOfferwall = layoutOfferwall;
    this.layoutOfferwallRvLoading = layoutOfferwallRvLoading;
    this.layoutOfferwallSubMenu = layoutOfferwallSubMenu;
    this.npsFbCompletedAttention = npsFbCompletedAttention;
    this.pbLoading = pbLoading;
    this.tvExtendedRvFloatingBtn = tvExtendedRvFloatingBtn;
    this.tvHistoryMenu = tvHistoryMenu;
    this.tvLoadingOfferwallRv = tvLoadingOfferwallRv;
    this.tvOfferwallMenu = tvOfferwallMenu;
    this.viewHistory = viewHistory;
    this.viewOfferwall = viewOfferwall;
  }

  /**
   * Returns the same FrameLayout that was passed to bind, narrowed from ViewBinding's View return
   * type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout params from a container; the
   * caller places the view itself, for example through setContentView.
   */
  @NonNull
  public static NpsActivityAdvancedOfferwallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, the parent must be non-null because parent.addView is called on
   * it; a null parent in that case throws NullPointerException.
   */
  @NonNull
  public static NpsActivityAdvancedOfferwallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from it, while false stops
    // the inflater from attaching. The call therefore returns the layout root itself rather than
    // the parent.
    View root = inflater.inflate(R.layout.nps_activity_advanced_offerwall, parent, false);
    // Attaching here rather than through the inflater keeps root pointing at the layout's own top
    // view, which bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout, such as one inflated elsewhere. The lookups
   * search only rootView's descendants, not rootView itself.
   */
  @NonNull
  public static NpsActivityAdvancedOfferwallBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    // The last statement in this labeled block returns, so control can reach the code after the
    // block only through a break.
    missingId: {
      // Each step sets id before its lookup, so on a break id names the view that failed. For
      // example, if cl_rv_floating_section is found but iv_close is not, id holds R.id.iv_close
      // and the message ends with that id's resource name.
      id = R.id.cl_rv_floating_section;
      ConstraintLayout clRvFloatingSection = ViewBindings.findChildViewById(rootView, id);
      if (clRvFloatingSection == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_loading_close;
      ImageView ivLoadingClose = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadingClose == null) {
        break missingId;
      }

      id = R.id.iv_offerwall_rv_loading;
      ProgressBar ivOfferwallRvLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivOfferwallRvLoading == null) {
        break missingId;
      }

      id = R.id.iv_shrunk_rv_floating_btn;
      ImageView ivShrunkRvFloatingBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivShrunkRvFloatingBtn == null) {
        break missingId;
      }

      id = R.id.layout_content;
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_history;
      LinearLayout layoutHistory = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistory == null) {
        break missingId;
      }

      id = R.id.layout_history_sub_menu;
      LinearLayout layoutHistorySubMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistorySubMenu == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      RelativeLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_main_menu;
      RelativeLayout layoutMainMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainMenu == null) {
        break missingId;
      }

      id = R.id.layout_offerwall;
      LinearLayout layoutOfferwall = ViewBindings.findChildViewById(rootView, id);
      if (layoutOfferwall == null) {
        break missingId;
      }

      id = R.id.layout_offerwall_rv_loading;
      RelativeLayout layoutOfferwallRvLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutOfferwallRvLoading == null) {
        break missingId;
      }

      id = R.id.layout_offerwall_sub_menu;
      LinearLayout layoutOfferwallSubMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutOfferwallSubMenu == null) {
        break missingId;
      }

      id = R.id.nps_fb_completed_attention;
      ImageView npsFbCompletedAttention = ViewBindings.findChildViewById(rootView, id);
      if (npsFbCompletedAttention == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_extended_rv_floating_btn;
      TextView tvExtendedRvFloatingBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvExtendedRvFloatingBtn == null) {
        break missingId;
      }

      id = R.id.tv_history_menu;
      TextView tvHistoryMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryMenu == null) {
        break missingId;
      }

      id = R.id.tv_loading_offerwall_rv;
      TextView tvLoadingOfferwallRv = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingOfferwallRv == null) {
        break missingId;
      }

      id = R.id.tv_offerwall_menu;
      TextView tvOfferwallMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferwallMenu == null) {
        break missingId;
      }

      id = R.id.view_history;
      View viewHistory = ViewBindings.findChildViewById(rootView, id);
      if (viewHistory == null) {
        break missingId;
      }

      id = R.id.view_offerwall;
      View viewOfferwall = ViewBindings.findChildViewById(rootView, id);
      if (viewOfferwall == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout; any other root class throws
      // ClassCastException here, even after all the lookups succeeded.
      return new NpsActivityAdvancedOfferwallBinding((FrameLayout) rootView, clRvFloatingSection,
          ivClose, ivLoadingClose, ivOfferwallRvLoading, ivShrunkRvFloatingBtn, layoutContent,
          layoutHistory, layoutHistorySubMenu, layoutLoading, layoutMainMenu, layoutOfferwall,
          layoutOfferwallRvLoading, layoutOfferwallSubMenu, npsFbCompletedAttention, pbLoading,
          tvExtendedRvFloatingBtn, tvHistoryMenu, tvLoadingOfferwallRv, tvOfferwallMenu,
          viewHistory, viewOfferwall);
    }
    // getResourceName returns the full package:type/entry form, so the message names both the id
    // and its package. An id unknown to these resources makes this call throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Because this is thrown as a NullPointerException, a catch for that type also catches a
    // missing view in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
