/*
 * Hosts a WebView that loads an address from the fragment arguments, as a POST when postData is
 * set and otherwise as a GET with extra headers, and passes page events on to overridable hooks.
 * The client shows a progress bar while loading and a retry panel on main-frame errors, using the
 * WebView tag as a per-load error flag that onReceivedError sets and that onPageStarted and
 * shouldOverrideUrlLoading reset. URLs with intent:, market:, sms:, mailto: or run: schemes are
 * handed to other activities or apps, and query parameters can close the screen or open a popup.
 * SSL errors are queued so one dialog answers every pending handler, and the answer is remembered
 * for that host. Window flags are saved in onCreate and restored in onDetach, and the WebView is
 * destroyed in onDestroyView.
 */
package com.brareno.base.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.util.PPUriUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPWebFragment extends PPFragment {
    protected static final PPLogger logger = PPLoggerFactory.getLogger(PPWebFragment.class);

    protected WebView webView;
    /**
     * Current page URL: read from the arguments in onCreate, updated on each history change, and
     * written back to the arguments on save.
     */
    protected String address;
    /**
     * When non-null, onLoad sends this as a POST body instead of doing a GET with headers.
     */
    protected byte[] postData = null;
    /**
     * When true, setGoBack walks back through the whole history instead of a single step.
     */
    protected boolean redirectHome;
    protected ProgressBar progressBar;
    private View llFail;
    /**
     * These three fields hold the last SSL decision; only one host is remembered, so an error on a
     * different host asks again.
     */
    private boolean sslErrorHandled = false;
    private String sslErrorHost;
    private boolean useHttp = false;
    /**
     * Window flags captured before onCreate changes them, restored in onDetach.
     */
    private int savedFlags;
    /**
     * Handlers waiting on the open SSL dialog; a non-empty list means a dialog is already showing.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<>();

    @Override
    protected int getMainLayout() {
        return R.layout.pp_fragment_noscroll;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_web;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the address in the arguments rather than outState, so onCreate picks up the last
        // visited page when the fragment is re-created.
        requireArguments().putString("address", address);
        if (webView != null) {
            // Saves back/forward history; onViewCreated then restores it instead of calling
            // onLoad.
            webView.saveState(outState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requireArguments().containsKey("address")) {
            address = requireArguments().getString("address");
            logger.d("address : %s", address);
        }
        // Taken before any flag is cleared, so onDetach can put the original window state back.
        savedFlags = requireActivity().getWindow().getAttributes().flags;
        final Window window = requireActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Below API 30 the legacy system-UI listener keeps the fullscreen flag in step with the
        // system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                logger.d("SystemUiVisibility changed: %d", visibility);
                // SYSTEM_UI_FLAG_VISIBLE is zero, so any hidden-bar bit turns fullscreen back on.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.pp_webView);
        // A layout without the WebView skips all setup and onLoad; the other methods check webView
        // for null.
        if (webView == null) {
            return;
        }
        llFail = view.findViewById(R.id.pp_ll_fail);
        progressBar = (ProgressBar) view.findViewById(R.id.pp_progress);
        view.findViewById(R.id.pp_btn_retry).setOnClickListener(v -> {
            llFail.setVisibility(View.GONE);
            webView.reload();
        });
        setWebView(webView);
        setupKeyboardHandling(view);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // JavaScript alerts become a confirm dialog: the button confirms the result and a
                // cancel of the dialog cancels it, and returning true tells the WebView the app
                // handled the alert.
                PPDialogUtil.makeConfirmDialog(context, message, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }).setOnCancelListener(dialog -> result.cancel());
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // window.close() from the page finishes this screen.
                finish();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return PPWebFragment.this.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resets the error flag for the new load; onReceivedError sets it to true.
                view.setTag(false);
                super.onPageStarted(view, url, favicon);
                logger.d("onPageStarted : %s", url);
                llFail.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (context instanceof PPActivity) {
                    ((PPActivity) context).onBackStackChanged();
                }
                PPWebFragment.this.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.setTag(false);
                logger.d("shouldOverrideUrlLoading : %s", request.getUrl().toString());
                return PPWebFragment.this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A true tag means an error was reported during this load, so the fail panel stays
                // visible; the tag is null before the first load.
                if (view.getTag() == null || !(Boolean) view.getTag()) {
                    llFail.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                if (context instanceof PPActivity) {
                    ((PPActivity) context).onBackStackChanged();
                }
                PPWebFragment.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the fail panel, so a failing image or script
                // leaves the page as it is.
                if (request.isForMainFrame()) {
                    PPWebFragment.this.onReceivedError(view, error.getErrorCode(),
                            error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                logger.w("onReceivedSslError : %s", error.toString());
                final String host = Uri.parse(error.getUrl()).getHost();
                // A host that already got an answer is handled the same way again without a
                // dialog.
                if (sslErrorHandled && TextUtils.equals(host, sslErrorHost)) {
                    if (useHttp) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                } else {
                    // The first handler opens the dialog and later ones only queue; for example,
                    // three failing requests before the user answers get one dialog, and a
                    // positive answer proceeds all three.
                    if (sslErrorHandlerList.isEmpty()) {
                        sslErrorHandlerList.add(handler);
                        clearWebView(view);
                        showSSLErrorPopup(error, (dialog, which) -> {
                            // Only the positive button proceeds; any other button cancels every
                            // queued handler.
                            useHttp = (which == DialogInterface.BUTTON_POSITIVE);
                            sslErrorHost = host;
                            sslErrorHandled = true;
                            for (SslErrorHandler h : sslErrorHandlerList) {
                                if (useHttp) {
                                    h.proceed();
                                } else {
                                    h.cancel();
                                }
                            }
                            // Emptying the list lets the next error on another host open a new
                            // dialog.
                            sslErrorHandlerList.clear();
                        });
                    } else {
                        sslErrorHandlerList.add(handler);
                    }
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String address, boolean isReload) {
                super.doUpdateVisitedHistory(view, address, isReload);
                logger.d("doUpdateVisitedHistory url: %s, isReload: %b", address, isReload);
                // Keeps the address in step with navigation, so saved state and onLoad use the
                // current page.
                PPWebFragment.this.address = address;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission is always sent again without asking the user.
                resend.sendToTarget();
            }
        });

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            onLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listener installed in onCreate for the same API levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requireActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        // With savedFlags as both value and mask, the bits that were set before onCreate are set
        // again; bits outside that set are left as they are.
        requireActivity().getWindow().setFlags(savedFlags, savedFlags);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Nulled after destroy so the null checks in the lifecycle methods and canGoBack skip
            // it.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    public void onLoad() {
        // With no address nothing is loaded and the WebView stays blank.
        if (address != null) {
            if (postData != null) {
                // The POST path sends none of the headers from makeHeaders.
                webView.postUrl(address, postData);
            } else {
                Map<String, String> headers = makeHeaders();
                webView.loadUrl(address, headers);
            }
        }
    }

    /**
     * Tries browser_fallback_url in this WebView first, then the store page for the intent's
     * package, and returns false when neither exists or parsing gave no intent.
     */
    private boolean intentURIFallback(WebView view, Intent intent) {
        if (intent == null) {
            return false;
        }
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        if (fallbackUrl != null) {
            view.loadUrl(fallbackUrl);
            return true;
        }

        String pkg = intent.getPackage();
        if (pkg != null) {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(marketIntent);
            return true;
        }
        return false;
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Lowercasing makes the scheme checks case-insensitive; the run: check below uses the
        // original url, so it matches only lowercase.
        String lowUrl = url.toLowerCase(Locale.getDefault());

        if (lowUrl.startsWith("intent:")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing component and selector makes the intent resolve
                // only through normal matching, not to a component named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | URISyntaxException ignored) {
                // When the fallback also fails, control falls through to the remaining checks
                // instead of returning.
                if (intentURIFallback(view, intent)) {
                    return true;
                }
            }
        }
        if (lowUrl.startsWith("market:")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        if (lowUrl.startsWith("sms:")) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        }

        if (lowUrl.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        }

        // Parsed once and shared by the run:, close and popup checks.
        Map<String, String> params = PPUriUtil.parseUrlParams(url);

        if (url.startsWith("run:")) {
            int q = url.indexOf("?");
            // skips the "run://" prefix
            String name = url.substring(6, q == -1 ? url.length() : q);
            PPAppUtil.runOtherApp(context, name, params);
            return true;
        }

        // close=true in any case finishes the screen instead of loading the URL.
        if ("true".equalsIgnoreCase(params.get("close"))) {
            finish();
            return true;
        }

        // popup=y opens the URL through PPWebUtil rather than in this WebView.
        if ("y".equalsIgnoreCase(params.get("popup"))) {
            PPWebUtil.openUrlView(context, url);
            return true;
        }

        // Returning false lets the WebView load the URL itself, without the headers from
        // makeHeaders.
        return false;
    }

    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The true tag keeps onPageFinished from hiding the fail panel shown here.
        view.setTag(true);
        logger.w("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl);
        llFail.setVisibility(View.VISIBLE);
    }

    /**
     * Hook for subclasses, called after the base start handling; empty by default.
     */
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Hook for subclasses, called after the progress bar is hidden; empty by default.
     */
    protected void onPageFinished(WebView view, String url) {
    }

    private void setWebView(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // deprecated in API level 26
            settings.setSaveFormData(false);
        }
        settings.setSupportZoom(false);
        settings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE fetches every resource from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Remote debugging of web contents is turned on only when debug-level logging is enabled.
        if (PPLoggerImpl.isLoggableLevel(Log.DEBUG)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Used only for the initial GET in onLoad; Date carries GMT time and Device-Date the device's
     * local time.
     */
    private Map<String, String> makeHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        headers.put("Accept-Charset", "utf-8");
        headers.put("Accept-Encoding", "gzip");
        headers.put("Accept-Language", PPDeviceUtil.getAcceptLanguage());
        headers.put("Date", PPDateUtil.generateRfc7231GmtDate());
        headers.put("Device-Date", PPDateUtil.generateRfc7231Date());
        headers.put("locale", PPDeviceUtil.getAppLocale().toString());
        return headers;
    }

    /**
     * Wipes cache, history, stored SSL choices and form data before the SSL dialog is shown.
     */
    private void clearWebView(WebView webView) {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.clearDisappearingChildren();
        webView.clearFocus();
        webView.clearFormData();
        webView.clearMatches();
    }

    private void showSSLErrorPopup(SslError sslError, DialogInterface.OnClickListener listener) {
        String description = getString(R.string.pp_ssl_error_default_message);
        // The primary error picks the message, unmatched codes keep the default, and the continue
        // prompt is always appended.
        int sslErrorCode = sslError.getPrimaryError();
        if (sslErrorCode == SslError.SSL_NOTYETVALID) {
            description = getString(R.string.pp_ssl_error_not_yet_valid_message);
        } else if (sslErrorCode == SslError.SSL_EXPIRED) {
            description = getString(R.string.pp_ssl_error_expired_message);
        } else if (sslErrorCode == SslError.SSL_IDMISMATCH) {
            description = getString(R.string.pp_ssl_error_id_miss_match_message);
        } else if (sslErrorCode == SslError.SSL_UNTRUSTED) {
            description = getString(R.string.pp_ssl_error_untrusted_message);
        } else if (sslErrorCode == SslError.SSL_DATE_INVALID) {
            description = getString(R.string.pp_ssl_error_not_date_message);
        } else if (sslErrorCode == SslError.SSL_INVALID) {
            description = getString(R.string.pp_ssl_error_default_message);
        }
        description += getString(R.string.pp_ssl_error_continue_message);
        // The same listener gets both buttons; the caller tells them apart by the which argument.
        PPDialogUtil.makeConfirmWithCancelDialog(context, R.string.pp_ssl_error_title, description, R.string.pp_btn_continue, listener);
    }

    public boolean canGoBack() {
        // False once the view is destroyed or when there is no history.
        return webView != null && webView.canGoBack();
    }

    public void setGoBack() {
        if (canGoBack()) {
            if (redirectHome) {
                // Calls goBack as long as canGoBack reports true, aiming at the first page of the
                // history.
                while (webView.canGoBack()) {
                    webView.goBack();
                }
            } else {
                webView.goBack();
            }
        }
    }

    /**
     * Sets up keyboard handling on Android 15 and newer.
     */
    private void setupKeyboardHandling(View view) {
        // Below API 35 nothing is installed, so the WebView margin is never adjusted for the
        // keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setupAndroid15KeyboardHandling(view);
        }
    }

    /**
     * Android 15+ edge-to-edge mode keyboard handling.
     * Sets up proper inset handling for WebView.
     */
    private void setupAndroid15KeyboardHandling(View view) {
        // Disable automatic system window handling for WebView
        webView.setFitsSystemWindows(false);

        // Set up window inset listener
        view.setOnApplyWindowInsetsListener(this::handleWindowInsets);
    }

    /**
     * Process window insets to handle IME (keyboard) visibility.
     */
    private WindowInsets handleWindowInsets(View v, WindowInsets insets) {
        // The IME bottom inset is zero when the keyboard is hidden, which resets the margin.
        int keyboardHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
        adjustWebViewMargin(keyboardHeight);
        // Returns the insets unconsumed so other handling still receives them.
        return insets;
    }

    /**
     * Adjust WebView bottom margin based on keyboard height.
     */
    private void adjustWebViewMargin(int keyboardHeight) {
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

        // Layout params without margins are left unchanged, so the keyboard can then cover the
        // page.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.bottomMargin = keyboardHeight;
            webView.setLayoutParams(marginParams);
        }
    }

    /**
     * Returning false refuses new windows; subclasses override this to support them.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

}
