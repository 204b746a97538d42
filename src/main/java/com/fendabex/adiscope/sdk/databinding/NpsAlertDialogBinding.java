/*
 * Binds the nps_alert_dialog layout, a LinearLayout root with two Buttons, two LinearLayout
 * groups, three TextViews and two plain Views. Either inflate overload inflates the layout
 * unattached, optionally adds it to a parent and passes it to bind. bind looks up the nine views
 * in a fixed order and throws on the first absent id with its resource name. A binding therefore
 * always carries all nine views, held in final fields.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout layoutCancel;

  @NonNull
  public final LinearLayout layoutOption1;

  /**
   * This field is typed as a plain View, so the layout may give this id to a view of any class
   * without failing bind.
   */
  @NonNull
  public final View npsOfferwallDialogIvIcon;

  @NonNull
  public final TextView tvErrorCode;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewOption1;

  /**
   * The nine child views follow the root in lookup order. Several share a type, so argument order
   * alone keeps each field matched to its id.
   */
  private NpsAlertDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull LinearLayout layoutCancel, @NonNull LinearLayout layoutOption1,
      @NonNull View npsOfferwallDialogIvIcon, @NonNull TextView tvErrorCode,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTitle, @NonNull View viewOption1) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.layoutCancel = layoutCancel;
    this.layoutOption1 = layoutOption1;
    this.npsOfferwallDialogIvIcon = npsOfferwallDialogIvIcon;
    this.tvErrorCode = tvErrorCode;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.viewOption1 = viewOption1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_alert_dialog, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent. Adding the view after inflation keeps root as the
      // dialog's own LinearLayout rather than the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsAlertDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // Lookup order decides which id the exception reports. For example, if both tv_title and
      // view_option1 are absent, the block breaks at tv_title, the eighth check, and view_option1
      // is never searched.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.layout_cancel;
      LinearLayout layoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (layoutCancel == null) {
        break missingId;
      }

      id = R.id.layout_option1;
      LinearLayout layoutOption1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutOption1 == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_dialog_iv_icon;
      View npsOfferwallDialogIvIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallDialogIvIcon == null) {
        break missingId;
      }

      id = R.id.tv_error_code;
      TextView tvErrorCode = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorCode == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_option1;
      View viewOption1 = ViewBindings.findChildViewById(rootView, id);
      if (viewOption1 == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout comes last, so a wrong root class throws
      // ClassCastException only after all nine views were found.
      return new NpsAlertDialogBinding((LinearLayout) rootView, btnCancel, btnOk, layoutCancel,
          layoutOption1, npsOfferwallDialogIvIcon, tvErrorCode, tvSubTitle, tvTitle, viewOption1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
