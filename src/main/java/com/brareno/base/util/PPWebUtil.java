/*
 * Android helpers that open web content. They detect whether a WebView implementation can be
 * loaded, offer a store link when it cannot, launch an external viewer for a URI, and start
 * PPActivity with a web fragment class name and an argument bundle as intent extras. Each launcher
 * ignores a null or empty address, and logs rather than throws when no activity can handle the
 * intent.
 */
package com.brareno.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.model.PPArguBundle;

public class PPWebUtil {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPWebUtil.class);

    private PPWebUtil() {
    }

    public static boolean checkWebViewInstalled() {
        try {
            CookieManager.getInstance();
        } catch (Exception e) {
            // CookieManager fails when no WebView implementation is available
            return false;
        }
        return true;
    }

    public static void openWebViewInstallPopup(Context context, final Runnable runnable) {
        // Shows a confirm/cancel dialog. The runnable runs after either button; on the positive
        // button it runs after the store launch attempt, so callers continue whether or not the
        // store could be opened.
        PPDialogUtil.makeConfirmWithCancelDialog(context, context.getResources().getString(R.string.pp_webview_error), R.string.pp_btn_set_webview, R.string.pp_btn_close, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.webview")));
                } catch (ActivityNotFoundException e) {
                    logger.e("Intent.ActionView openWebViewInstallPopup can't open store ... %s", e.getMessage(), e);
                }
            }

            if (runnable != null) {
                runnable.run();
            }
        });
    }

    public static void openUrlView(Context context, String uriString) {
        if (!TextUtils.isEmpty(uriString)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets this start from a non-activity context such as the application
                // context, and EXCLUDE_FROM_RECENTS keeps the launched viewer out of the recent
                // tasks list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setData(Uri.parse(uriString));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                logger.e("Intent.ActionView openUrlView can't address ... %s", uriString, e);
            }
        }
    }

    public static void openUrlInnerView(Context context, String address) {
        // Falls back to the orientation from PPScreenConfig when the caller gives none.
        openUrlInnerView(context, address, PPScreenConfig.getOrientation());
    }

    public static void openUrlInnerView(Context context, String address, int orientation) {
        if (!TextUtils.isEmpty(address)) {
            try {
                Intent intent = new Intent(context, PPActivity.class);
                // PPActivity receives the fragment to host as a class name under "content" and its
                // arguments under "bundle". Here the fragment is PPWebCloseFragment and the only
                // argument is the address.
                intent.putExtra("content", PPWebCloseFragment.class.getName());
                intent.putExtra("bundle", new PPArguBundle().putString("address", address).getBundle());
                intent.putExtra("orientation", orientation);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                logger.e("Intent.ActionView openUrlInnerView can't address ... %s", address, e);
            }
        }
    }


    public static void openUrlInnerTitleView(Context context, String title, String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                Intent intent = new Intent(context, PPActivity.class);
                intent.putExtra("content", PPWebFragment.class.getName());
                // Unlike openUrlInnerView, this hosts PPWebFragment, adds a title and sets
                // isCloseButton to true, and sends no orientation extra.
                intent.putExtra("bundle", new PPArguBundle().putString("title", title).putString("address", address).putBoolean("isCloseButton", true).getBundle());
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                logger.e("Intent.ActionView openUrlInnerTitleView can't address ... %s", address, e);
            }
        }
    }

    public static Spanned fromHtml(String text) {
        // This flag-taking overload of Html.fromHtml exists only from API 24. Legacy mode keeps
        // the older spacing of block elements.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
