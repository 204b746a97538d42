/*
 * Binds the nps_item_input_dropdown layout: an editable text field, a dropdown image, an asterisk
 * image and two text views placed under a ConstraintLayout root. inflate builds the view tree and
 * hands its root to bind, which resolves the five children in a fixed order and stops at the first
 * one that is absent; bind can also be called alone on a root inflated elsewhere.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsItemInputDropdownBinding implements ViewBinding {
  /**
   * Exposed through getRoot; it is the same object that was passed to bind, cast to
   * ConstraintLayout, so a root of another class fails at that cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etDropdownText;

  @NonNull
  public final ImageView ivDropdownBtn;

  @NonNull
  public final ImageView ivInputAsterisk;

  @NonNull
  public final TextView tvHelperText;

  @NonNull
  public final TextView tvInputLabel;

  private NpsItemInputDropdownBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etDropdownText, @NonNull ImageView ivDropdownBtn,
      @NonNull ImageView ivInputAsterisk, @NonNull TextView tvHelperText,
      @NonNull TextView tvInputLabel) {
    this.rootView = rootView;
    this.etDropdownText = etDropdownText;
    this.ivDropdownBtn = ivDropdownBtn;
    this.ivInputAsterisk = ivInputAsterisk;
    this.tvHelperText = tvHelperText;
    this.tvInputLabel = tvInputLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsItemInputDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsItemInputDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false even when attachToParent is true, so inflate returns the layout's
    // own root and not parent; parent is still used to create its layout params.
    View root = inflater.inflate(R.layout.nps_item_input_dropdown, parent, false);
    // Calling with attachToParent true and a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsItemInputDropdownBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the first view id that was not found.
    int id;
    // The lookups run in field order, et_dropdown_text first and tv_input_label last; a layout
    // missing both the dropdown image and the label reports iv_dropdown_btn, the earlier one.
    missingId: {
      id = R.id.et_dropdown_text;
      AppCompatEditText etDropdownText = ViewBindings.findChildViewById(rootView, id);
      if (etDropdownText == null) {
        break missingId;
      }

      id = R.id.iv_dropdown_btn;
      ImageView ivDropdownBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivDropdownBtn == null) {
        break missingId;
      }

      id = R.id.iv_input_asterisk;
      ImageView ivInputAsterisk = ViewBindings.findChildViewById(rootView, id);
      if (ivInputAsterisk == null) {
        break missingId;
      }

      id = R.id.tv_helper_text;
      TextView tvHelperText = ViewBindings.findChildViewById(rootView, id);
      if (tvHelperText == null) {
        break missingId;
      }

      id = R.id.tv_input_label;
      TextView tvInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInputLabel == null) {
        break missingId;
      }

      return new NpsItemInputDropdownBinding((ConstraintLayout) rootView, etDropdownText,
          ivDropdownBtn, ivInputAsterisk, tvHelperText, tvInputLabel);
    }
    // Reached only through a break, with id set to the failed lookup; the resource name makes the
    // message readable instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
