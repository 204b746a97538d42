/*
 * Wraps the nps_item_input_multi_line layout in a binding with an editable text field, two images
 * (an asterisk and a button image), a helper text view and a label text view, all below a
 * ConstraintLayout root. Creation always passes through bind: the inflate overloads produce the
 * tree first, and bind then finds each child by id, throwing instead of returning if any is
 * absent. The binding holds no other state.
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

public final class NpsItemInputMultiLineBinding implements ViewBinding {
  /**
   * Root handed back by getRoot; bind obtains it by casting its argument, which must therefore be
   * a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etInputText;

  @NonNull
  public final ImageView ivInputAsterisk;

  @NonNull
  public final ImageView ivInputBtn;

  @NonNull
  public final TextView tvHelperText;

  @NonNull
  public final TextView tvInputLabel;

  private NpsItemInputMultiLineBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etInputText, @NonNull ImageView ivInputAsterisk,
      @NonNull ImageView ivInputBtn, @NonNull TextView tvHelperText,
      @NonNull TextView tvInputLabel) {
    this.rootView = rootView;
    this.etInputText = etInputText;
    this.ivInputAsterisk = ivInputAsterisk;
    this.ivInputBtn = ivInputBtn;
    this.tvHelperText = tvHelperText;
    this.tvInputLabel = tvInputLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsItemInputMultiLineBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root gets no layout params from a
    // parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsItemInputMultiLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at this step; adding the view is left to the branch below
    // so that inflate returns the layout root.
    View root = inflater.inflate(R.layout.nps_item_input_multi_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsItemInputMultiLineBinding bind(@NonNull View rootView) {
    // On leaving the block early, id holds the first view id that was not found.
    int id;
    missingId: {
      id = R.id.et_input_text;
      AppCompatEditText etInputText = ViewBindings.findChildViewById(rootView, id);
      if (etInputText == null) {
        break missingId;
      }

      id = R.id.iv_input_asterisk;
      ImageView ivInputAsterisk = ViewBindings.findChildViewById(rootView, id);
      if (ivInputAsterisk == null) {
        break missingId;
      }

      // Example: if et_input_text and iv_input_asterisk resolve but this button image does not,
      // the break leaves id equal to R.id.iv_input_btn and the helper and label lookups are
      // skipped.
      id = R.id.iv_input_btn;
      ImageView ivInputBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivInputBtn == null) {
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

      return new NpsItemInputMultiLineBinding((ConstraintLayout) rootView, etInputText,
          ivInputAsterisk, ivInputBtn, tvHelperText, tvInputLabel);
    }
    // The id is turned into its resource name for the message; inflate callers get the same
    // exception, since they end in bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
