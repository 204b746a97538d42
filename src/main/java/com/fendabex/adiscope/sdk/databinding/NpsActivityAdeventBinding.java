/*
 * Binds the views of the nps_activity_adevent layout: a ProgressBar, a WebView and a
 * RelativeLayout under a ConstraintLayout root. Both inflate overloads end in bind, which looks up
 * each required view by id and either builds the binding or throws. A binding object therefore
 * always holds all three views.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

public final class NpsActivityAdeventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar adeventPbLoading;

  @NonNull
  public final WebView adeventWebView;

  @NonNull
  public final RelativeLayout layoutAdeventLoading;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private NpsActivityAdeventBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar adeventPbLoading, @NonNull WebView adeventWebView,
      @NonNull RelativeLayout layoutAdeventLoading) {
    this.rootView = rootView;
    this.adeventPbLoading = adeventPbLoading;
    this.adeventWebView = adeventWebView;
    this.layoutAdeventLoading = layoutAdeventLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsActivityAdeventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsActivityAdeventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that parent still supplies layout params, then adds
    // the view itself when asked.
    View root = inflater.inflate(R.layout.nps_activity_adevent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsActivityAdeventBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first id not found, in the
    // order progress bar, web view, loading layout.
    missingId: {
      id = R.id.adevent_pb_loading;
      ProgressBar adeventPbLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (adeventPbLoading == null) {
        break missingId;
      }

      id = R.id.adevent_webView;
      WebView adeventWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (adeventWebView == null) {
        break missingId;
      }

      id = R.id.layout_adevent_loading;
      RelativeLayout layoutAdeventLoading = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutAdeventLoading == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new NpsActivityAdeventBinding((ConstraintLayout) rootView, adeventPbLoading,
          adeventWebView, layoutAdeventLoading);
    }
    // getResourceName gives "package:id/name", for example
    // "com.fendabex.adiscope.sdk:id/adevent_webView".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than by returning a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
