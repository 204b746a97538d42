/*
 * Opens the account withdrawal page in the shared web fragment and turns its callback URLs into a
 * result. onCreate builds the address from the withdraw path and query parameters: the secure
 * token from the arguments plus app, OS, locale, store and device details. onViewCreated attaches
 * a JavaScript interface to the web view. URL loads are watched for a close signal that either
 * finishes with RESULT_OK or reports a cancel failure.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brareno.app.PPApp;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.customercenter.internal.PPWebViewInterface;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.PPPurchaseConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/* 회원탈퇴 웹에서 성공 실패를 brareno:// URL을 통해 받아오는 fragment */
public class PPUnregisterConfirmFragment extends PPWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate after super, overwriting any address the base fragment may have set.
        address = PPUriUtil.makeWebUrl("/accounts/unregister/withdraw");

        Map<String, Object> params = new HashMap<>();
        params.put("secure_token", requireArguments().getString("secure_token"));
        params.put("app_id", PPApp.getAppId());
        params.put("app_ver", PPApp.getAppVersionName());
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("locale", Locale.getDefault());
        params.put("store_cd", PPPurchaseConfig.getStore().toParameterName());
        params.put("device_name", Build.MODEL);
        params.put("platform_cd", "ANDROID");
        // Joined with "?", so the path must carry no query of its own; since the params sit in a
        // HashMap, their order in the query string is not fixed.
        address = address + "?" + PPUriUtil.appendUrlParam(params);

        logger.d("UnregisterPmang : %s", address);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new WebView gets the JavaScript interface, also when it is restored from saved state.
        PPWebViewInterface ppwvi = new PPWebViewInterface(requireActivity(), webView);
        // Page scripts reach this object as window.PPAndroidInterface.
        webView.addJavascriptInterface(ppwvi, "PPAndroidInterface");
    }


    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Acts only when close is "true". Any other result value, or no close flag, leaves the
        // fragment open.
        if (url.startsWith("brareno://")) {
            Map<String, String> paramsMap = PPUriUtil.parseUrlParams(url);
            if ("true".equals(paramsMap.get("close"))) {
                String result = paramsMap.get("result");
                if ("OK".equals(result)) {
                    onSuccess();
                } else if ("CANCEL".equals(result)) {
                    onFail(new PPCancelException());
                }
            }
        }

        // The base decision on loading the URL still applies in every case, including after OK or
        // CANCEL has been handled.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void onSuccess() {
        logger.d("Unregister Withdraw Success");

        // Returns RESULT_OK with no data Intent.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
