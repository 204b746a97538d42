package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fendabex.adiscope.sdk.R;

/** Typed handles to the views of R.layout.nps_bottom_sheet_picker (the join mission picker). */
public final class NpsBottomSheetPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker npsBottomSheetNp;

  private NpsBottomSheetPickerBinding(@NonNull LinearLayout rootView, @NonNull NumberPicker npsBottomSheetNp) {
    this.rootView = rootView;
    this.npsBottomSheetNp = npsBottomSheetNp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsBottomSheetPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsBottomSheetPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_bottom_sheet_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsBottomSheetPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_bottom_sheet_np;
      NumberPicker npsBottomSheetNp = ViewBindings.findChildViewById(rootView, id);
      if (npsBottomSheetNp == null) {
        break missingId;
      }

      return new NpsBottomSheetPickerBinding((LinearLayout) rootView, npsBottomSheetNp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
