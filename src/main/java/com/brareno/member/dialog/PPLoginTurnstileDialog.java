package com.brareno.member.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.member.api.PPLoginApi;
import com.brareno.network.util.PPUriUtil;

import java.util.Map;

public class PPLoginTurnstileDialog extends PPDialog {
    private final PPCallback<LoginResult> callback;
    private final String email;
    private final String password;
    private String turnstileToken;
    /**
     * Set only by the close button; read by the navigation hook and the login callbacks.
     */
    private boolean isCancel = false;


    public PPLoginTurnstileDialog(Context context, String email, String password, PPCallback<LoginResult> callback) {
        super(context);
        this.callback = callback;
        this.email = email;
        this.password = password;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_login_turnstile);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_login_turnstile;
    }

    @Override
    protected void onCreateView() {

        WebView webView = findViewById(R.id.pp_login_turnstile_dialog_web_view);
        webView.loadUrl(PPUriUtil.makeStaticUrl("/captcha/checkbox.html"));
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading anything once the user has
                // cancelled.
                if (isCancel) {
                    return true;
                }
                String url = request.getUrl().toString();
                // Ordinary pages are left for the WebView to load itself.
                if (!url.startsWith("brareno://")) {
                    return false;
                }
                Map<String, String> params = PPUriUtil.parseUrlParams(url);
                if ("true".equals(params.get("close")) && params.get("token") != null) {
                    turnstileToken = params.get("token");
                    PPLoginApi.requestLoginTurnstile(email, password, turnstileToken, new PPCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            // The caller already received a cancel exception from onClick, so a
                            // result that arrives later is ignored.
                            if (!isCancel) {
                                callback.onSuccess(result);
                                PPLoginTurnstileDialog.this.dismiss();
                            }
                        }

                        @Override
                        public void onFail(PPException e) {
                            if (!isCancel) {
                                callback.onFail(e);
                                PPLoginTurnstileDialog.this.dismiss();
                            }
                        }
                    });

                }

                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        // The checkbox page needs JavaScript to run its check.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon is handled; clicks on other views are not passed to the base dialog.
        if (id == R.id.pp_iv_close) {
            isCancel = true;
            callback.onFail(new PPCancelException());
            dismiss();
        }
    }
}
