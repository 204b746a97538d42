package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fendabex.adiscope.sdk.R;

/** Typed handles to the views of R.layout.nps_bottom_sheet_sorting_option (the sort sheet). */
public final class NpsBottomSheetSortingOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView npsBottomSheetTvRecommend;

  @NonNull
  public final TextView npsBottomSheetTvHighReward;

  @NonNull
  public final TextView npsBottomSheetTvLowReward;

  @NonNull
  public final TextView npsBottomSheetTvLatest;

  private NpsBottomSheetSortingOptionBinding(@NonNull LinearLayout rootView, @NonNull TextView npsBottomSheetTvRecommend, @NonNull TextView npsBottomSheetTvHighReward, @NonNull TextView npsBottomSheetTvLowReward, @NonNull TextView npsBottomSheetTvLatest) {
    this.rootView = rootView;
    this.npsBottomSheetTvRecommend = npsBottomSheetTvRecommend;
    this.npsBottomSheetTvHighReward = npsBottomSheetTvHighReward;
    this.npsBottomSheetTvLowReward = npsBottomSheetTvLowReward;
    this.npsBottomSheetTvLatest = npsBottomSheetTvLatest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsBottomSheetSortingOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsBottomSheetSortingOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_bottom_sheet_sorting_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsBottomSheetSortingOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_bottom_sheet_tv_recommend;
      TextView npsBottomSheetTvRecommend = ViewBindings.findChildViewById(rootView, id);
      if (npsBottomSheetTvRecommend == null) {
        break missingId;
      }

      id = R.id.nps_bottom_sheet_tv_high_reward;
      TextView npsBottomSheetTvHighReward = ViewBindings.findChildViewById(rootView, id);
      if (npsBottomSheetTvHighReward == null) {
        break missingId;
      }

      id = R.id.nps_bottom_sheet_tv_low_reward;
      TextView npsBottomSheetTvLowReward = ViewBindings.findChildViewById(rootView, id);
      if (npsBottomSheetTvLowReward == null) {
        break missingId;
      }

      id = R.id.nps_bottom_sheet_tv_latest;
      TextView npsBottomSheetTvLatest = ViewBindings.findChildViewById(rootView, id);
      if (npsBottomSheetTvLatest == null) {
        break missingId;
      }

      return new NpsBottomSheetSortingOptionBinding((LinearLayout) rootView, npsBottomSheetTvRecommend, npsBottomSheetTvHighReward, npsBottomSheetTvLowReward, npsBottomSheetTvLatest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
