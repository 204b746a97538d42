/*
 * Shows a queue of banners one at a time inside a web-close screen, then finishes with RESULT_OK
 * once none remain. The list arrives as JSON under the "banners" argument and is parsed in
 * onCreate. On save it is written back to the arguments so a recreated fragment rebuilds it.
 * showBanner always displays the head of the list, and isBackPressed records an optional hide
 * period, removes the head and calls showBanner again, so each back press moves to the next
 * banner.
 */
package com.brareno.banner.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.banner.PPBanner;
import com.brareno.banner.api.model.Banner;
import com.brareno.banner.internal.PPBannerImpl;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.network.api.model.YN;

import java.util.ArrayList;

/**
 * banner fragment
 */
public class PPBannerFragment extends PPWebCloseFragment {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPBannerFragment.class);

    private ImageView imageView;
    private CheckBox cbTodayHide;
    /**
     * Banners still to show, in order; element 0 is on screen and is removed when the user backs
     * out of it.
     */
    private ArrayList<Banner> bannerList;
    /**
     * Head of bannerList currently displayed, or null once the list is exhausted; the back and URL
     * handling both read it.
     */
    private Banner banner;

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_banner;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the remaining list, not the original one, so banners already dismissed are not
        // shown again after recreation.
        requireArguments().putString("banners", PPGsonManager.getInstance().toJson(bannerList));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (requireArguments().containsKey("banners")) {
            logger.d("banners : %s", requireArguments().getString("banners"));

            bannerList = PPGsonManager.getInstance().fromJson(requireArguments().getString("banners"), new TypeToken<ArrayList<Banner>>() {
            }.getType());

        } else {
            // Without banners there is nothing to display, so the screen closes at once and
            // reports success.
            onSuccess();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.pp_image);
        cbTodayHide = view.findViewById(R.id.pp_cb_today_hide);

        imageView.setOnClickListener(this);

        // A recreated fragment shows the head of the rebuilt bannerList again.
        showBanner();
    }

    private void showBanner() {
        banner = getBanner();

        // An empty or missing list ends the screen here, which is how the last back press closes
        // it.
        if (banner == null) {
            onSuccess();
            return;
        }

        // Clears what the previous banner left in both views before showing the next one; clearing
        // address turns off the same-page check in shouldOverrideUrlLoading.
        webView.setVisibility(View.GONE);
        webView.clearHistory();
        address = null;
        webView.loadUrl("");

        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);

        // hideDays sets up the checkbox: 0 hides it but keeps its layout space, 1 uses the "today"
        // text, and any other value is formatted into the n-day text, e.g. 3 gives that string
        // with 3.
        if (banner.getHideDays() == 0) {
            cbTodayHide.setVisibility(View.INVISIBLE);
        } else {
            cbTodayHide.setVisibility(View.VISIBLE);
            cbTodayHide.setChecked(false);

            long hideDays = banner.getHideDays();
            if (hideDays == 1) {
                cbTodayHide.setText(getString(R.string.pp_banner_hide_today));
            } else {
                cbTodayHide.setText(getString(R.string.pp_banner_hide_n_day, hideDays));
            }
        }

        // Any code other than "IMG" is treated as HTML and loaded into the web view.
        if (!banner.getAppBannerCd().equals("IMG")) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(banner.getHtmlUrl());

        } else {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

            PPImageUtil.displayImageBanner(banner.getImgUrl(), imageView, new PPImageUtil.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, Exception e) {
                    // A failed image gets a confirm dialog whose button acts like back, skipping
                    // to the next banner.
                    PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_banner_error_image), (dialog, which) -> isBackPressed());
                }
            });

            imageView.setOnClickListener(v -> {
                String linkUrl = banner.getLinkUrl();

                if (!TextUtils.isEmpty(linkUrl)) {
                    // Sends the link through the same override logic as web navigation, so the
                    // banner's flag picks the inner or external viewer.
                    shouldOverrideUrlLoading(webView, linkUrl);
                }
            });
        }
    }

    @Override
    public boolean isBackPressed() {
        if (banner != null) {
            // The hide choice is saved only when the banner allows hiding and the box is ticked;
            // the stored value is the day from which PPBannerImpl.canPopupBanner lets it show
            // again.
            if (banner.getHideDays() != 0 && cbTodayHide.isChecked()) {
                long nextNDay = PPDateUtil.getNextNDay(banner.getHideDays());

                ((PPBannerImpl) PPBanner.Factory.getInstance()).addBannerTodayHide(banner.getAppBannerId(), nextNDay);
            }

            // Removing the head makes showBanner pick the next banner, or finish when none remain.
            bannerList.remove(banner);
        }

        showBanner();

        return false;
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        if (address != null) {
            if (url.equals(address.replaceFirst("http://", "https://"))) {
                return false;
            }
        }

        // Every other URL is handed off and consumed, opening in an in-app view when
        // innerWebViewYn is Y and in the external view otherwise.
        if (banner.getInnerWebViewYn() == YN.Y) {
            PPWebUtil.openUrlInnerView(context, url);
        } else {
            PPWebUtil.openUrlView(context, url);
        }

        return true;
    }

    private void onSuccess() {
        // Reports RESULT_OK to the activity that started this screen, then closes it.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private Banner getBanner() {
        if (bannerList == null || bannerList.isEmpty()) {
            return null;
        }

        return bannerList.get(0);
    }
}
