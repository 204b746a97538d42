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
import androidx.viewpager2.widget.ViewPager2;
import com.fendabex.adiscope.sdk.R;

/** Typed handles to the views of R.layout.nps_top_carousel_pager (the top carousel). */
public final class NpsTopCarouselPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView npsTopCarouselTitle;

  @NonNull
  public final ViewPager2 npsTopCarouselVp;

  @NonNull
  public final NpsTopCarouselIndicatorBinding npsCustomIndicator;

  private NpsTopCarouselPagerBinding(@NonNull LinearLayout rootView, @NonNull TextView npsTopCarouselTitle, @NonNull ViewPager2 npsTopCarouselVp, @NonNull NpsTopCarouselIndicatorBinding npsCustomIndicator) {
    this.rootView = rootView;
    this.npsTopCarouselTitle = npsTopCarouselTitle;
    this.npsTopCarouselVp = npsTopCarouselVp;
    this.npsCustomIndicator = npsCustomIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsTopCarouselPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsTopCarouselPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_top_carousel_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsTopCarouselPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_top_carousel_title;
      TextView npsTopCarouselTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselTitle == null) {
        break missingId;
      }

      id = R.id.nps_top_carousel_vp;
      ViewPager2 npsTopCarouselVp = ViewBindings.findChildViewById(rootView, id);
      if (npsTopCarouselVp == null) {
        break missingId;
      }

      id = R.id.nps_custom_indicator;
      View npsCustomIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (npsCustomIndicatorView == null) {
        break missingId;
      }
      NpsTopCarouselIndicatorBinding npsCustomIndicator = NpsTopCarouselIndicatorBinding.bind(npsCustomIndicatorView);

      return new NpsTopCarouselPagerBinding((LinearLayout) rootView, npsTopCarouselTitle, npsTopCarouselVp, npsCustomIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
