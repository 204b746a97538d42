/*
 * Keeps typed references to the views of the nps_item_btn_single_line layout: one asterisk image
 * and four text views under a ConstraintLayout root. Both inflate overloads end in bind, which
 * looks up each child by id and creates the binding only when all five are found, so every field
 * is non-null and fixed for the binding's life.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsItemBtnSingleLineBinding implements ViewBinding {
  /**
   * bind casts the view it receives to this type, so the layout root must be a ConstraintLayout or
   * binding fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivInputAsterisk;

  @NonNull
  public final TextView tvBtnText;

  @NonNull
  public final TextView tvHelperText;

  @NonNull
  public final TextView tvInputLabel;

  @NonNull
  public final TextView tvInputText;

  private NpsItemBtnSingleLineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivInputAsterisk, @NonNull TextView tvBtnText,
      @NonNull TextView tvHelperText, @NonNull TextView tvInputLabel,
      @NonNull TextView tvInputText) {
    this.rootView = rootView;
    this.ivInputAsterisk = ivInputAsterisk;
    this.tvBtnText = tvBtnText;
    this.tvHelperText = tvHelperText;
    this.tvInputLabel = tvInputLabel;
    this.tvInputText = tvInputText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsItemBtnSingleLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsItemBtnSingleLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gives the root layout params from parent while
    // returning the root itself, which is what bind needs; attaching is then done by hand.
    View root = inflater.inflate(R.layout.nps_item_btn_single_line, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsItemBtnSingleLineBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the first view id that was not found.
    int id;
    missingId: {
      id = R.id.iv_input_asterisk;
      ImageView ivInputAsterisk = ViewBindings.findChildViewById(rootView, id);
      if (ivInputAsterisk == null) {
        break missingId;
      }

      id = R.id.tv_btn_text;
      TextView tvBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnText == null) {
        break missingId;
      }

      id = R.id.tv_helper_text;
      // Example: when iv_input_asterisk and tv_btn_text are found but this lookup fails, id still
      // holds R.id.tv_helper_text, so the message names that entry.
      TextView tvHelperText = ViewBindings.findChildViewById(rootView, id);
      if (tvHelperText == null) {
        break missingId;
      }

      id = R.id.tv_input_label;
      TextView tvInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInputLabel == null) {
        break missingId;
      }

      id = R.id.tv_input_text;
      TextView tvInputText = ViewBindings.findChildViewById(rootView, id);
      if (tvInputText == null) {
        break missingId;
      }

      return new NpsItemBtnSingleLineBinding((ConstraintLayout) rootView, ivInputAsterisk,
          tvBtnText, tvHelperText, tvInputLabel, tvInputText);
    }
    // The integer id becomes its package:type/entry name for the message; throwing here means no
    // binding with a missing view is ever built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
