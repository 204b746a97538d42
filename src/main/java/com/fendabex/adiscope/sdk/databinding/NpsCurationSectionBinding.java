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

/** Typed handles to the views of R.layout.nps_curation_section (a curation: its title, then its cards). */
public final class NpsCurationSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView npsCurationTvTitle;

  private NpsCurationSectionBinding(@NonNull LinearLayout rootView, @NonNull TextView npsCurationTvTitle) {
    this.rootView = rootView;
    this.npsCurationTvTitle = npsCurationTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsCurationSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsCurationSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_curation_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsCurationSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_curation_tv_title;
      TextView npsCurationTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (npsCurationTvTitle == null) {
        break missingId;
      }

      return new NpsCurationSectionBinding((LinearLayout) rootView, npsCurationTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
