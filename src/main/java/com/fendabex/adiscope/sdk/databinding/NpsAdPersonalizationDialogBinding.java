/*
 * Binds the nps_ad_personalization_dialog layout, whose LinearLayout root holds a Button and a
 * TextView that bind looks up. The inflate overloads create the view tree and route it through
 * bind. bind returns a binding only when both views exist and otherwise throws with the resource
 * name of the first one missing.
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

public final class NpsAdPersonalizationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView tvAdPersonalizationContent;

  private NpsAdPersonalizationDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnOk,
      @NonNull TextView tvAdPersonalizationContent) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvAdPersonalizationContent = tvAdPersonalizationContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsAdPersonalizationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsAdPersonalizationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the returned view is the LinearLayout root, which bind
    // and getRoot rely on.
    View root = inflater.inflate(R.layout.nps_ad_personalization_dialog, parent, false);
    if (attachToParent) {
      // Attaching requires a non-null parent; a null one throws NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsAdPersonalizationDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.btn_ok;
      // btn_ok is searched first, so if both it and the text view are missing, only btn_ok appears
      // in the message.
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_ad_personalization_content;
      TextView tvAdPersonalizationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvAdPersonalizationContent == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups pass.
      return new NpsAdPersonalizationDialogBinding((LinearLayout) rootView, btnOk,
          tvAdPersonalizationContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
