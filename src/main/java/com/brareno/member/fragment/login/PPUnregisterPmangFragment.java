package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.PPLogoutCallback;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.customercenter.internal.PPWebViewInterface;
import com.brareno.member.helper.PPLoginHelper;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.PPPurchaseConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PPUnregisterPmangFragment extends PPWebFragment {
    /**
     * Read on every makeParamMap call, so each built URL carries the access token current at that
     * moment.
     */
    private final PPAuth auth = PPAuth.Factory.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the exact, case-sensitive publisher "GMS" selects the domestic page; every other
        // value gets the global one. A null member or publisher throws here.
        if (PPAuth.Factory.getInstance().getLoginMember().getPublisher().equals("GMS")) {
            address = PPUriUtil.makeWebUrl("/accounts/unregister/request");
        } else {
            address = PPUriUtil.makeWebUrl("/accounts/unregister/request_global");
        }

        // indexOf below always finds the '?' added here, so substring cannot fail.
        address += "?" + PPUriUtil.appendUrlParam(makeParamMap());
        // Log without the query, which carries the access token
        logger.d("UnregisterPmang : %s", address.substring(0, address.indexOf('?')));
    }

    private HashMap<String, Object> makeParamMap() {
        // A fresh map per call keeps the secure_token and provider added by the success flows out
        // of later URLs.
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("access_token", auth.getAccessToken());
        paramMap.put("app_id", PPApp.getAppId());
        paramMap.put("app_ver", PPApp.getAppVersionName());
        paramMap.put("os_ver", Build.VERSION.RELEASE);
        paramMap.put("store_cd", PPPurchaseConfig.getStore().toParameterName());
        paramMap.put("device_name", Build.MODEL);
        paramMap.put("platform_cd", "ANDROID");
        paramMap.put("method", "IDENTITY");

        return paramMap;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new WebView gets the JavaScript interface, also when it is restored from saved state.
        PPWebViewInterface webViewInterface = new PPWebViewInterface(requireActivity(), webView);
        webView.addJavascriptInterface(webViewInterface, "PPAndroidInterface");
    }

    @Override
    protected void onReceivedError(WebView view,
                    int errorCode, String description, String failingUrl) {

        // Custom URL schemes are handled in shouldOverrideUrlLoading
        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME && description != null
                && description.contains("UNKNOWN_URL_SCHEME")) {
            return;
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Ordinary web links keep the base navigation behaviour.
        if (!url.startsWith("brareno://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        Map<String, String> params = PPUriUtil.parseUrlParams(url);
        String result = params.get("result");
        if (result == null) {
            // Returning false lets the WebView try to load the custom URL. That load can surface
            // as the unsupported-scheme error filtered above.
            return false;
        }

        // An unrecognised result still reaches the return true below, so the URL is swallowed with
        // no action.
        switch (result.toLowerCase(Locale.getDefault())) {
            case "cancel":
                onUnregisterFail();
                break;
            case "finish":
                onUnregisterSuccess();
                break;
            case "personcert":
                openUnregisterPersonCert(params.get("secure_token"), params.get("provider"));
                break;
            case "confirm":
                openUnregisterConfirm(params.get("secure_token"));
                break;
        }

        return true;
    }

    private void openUnregisterConfirm(String secureToken) {
        final HashMap<String, Object> paramMap = makeParamMap();
        paramMap.put("secure_token", secureToken);
        // Reassigning address before onLoad makes the next load use the global success page, with
        // the secure token added to the usual parameters.
        address = PPUriUtil.makeWebUrl("/accounts/unregister/request/success_global?" +
                PPUriUtil.appendUrlParam(paramMap));
        onLoad();
    }

    private void openUnregisterPersonCert(
            final String secureToken, final String provider) {
        // The cast needs the factory instance to be a PPAuthImpl, otherwise a ClassCastException
        // is thrown.
        PPAuthImpl ppAuth = (PPAuthImpl) PPAuth.Factory.getInstance();
        ppAuth.openPersonCert(requireActivity(), "unregister", null, null, false,
                new PPCallback<Void>() {

            @Override
            public void onSuccess(Void result) {
                final HashMap<String, Object> paramMap = makeParamMap();
                paramMap.put("secure_token", secureToken);
                paramMap.put("provider", provider);
                // After verification, the domestic success page gets both the token and the
                // provider taken from the page's callback URL.
                address = PPUriUtil.makeWebUrl("/accounts/unregister/request/success?" +
                        PPUriUtil.appendUrlParam(paramMap));
                onLoad();
            }

            @Override
            public void onFail(PPException exception) {
                // A failed verification is reported the same way as a user cancel.
                onUnregisterFail();
            }
        });
    }

    private void onUnregisterSuccess() {
        logger.d("Unregister Pmang Success");
        // Runs the logout callback's success handling directly, clears the device-used flag, and
        // then returns true to the caller as RESULT_OK.
        PPLogoutCallback pplogoutCallback = new PPLogoutCallback(requireActivity(), null);
        pplogoutCallback.onSuccess(true);
        PPLoginHelper.setDeviceUsed(false);
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", true));
        finish();
    }

    private void onUnregisterFail() {
        // Cancel and failed verification both end here, so the caller receives the same
        // PPCancelException for either.
        onFail(new PPCancelException());
    }
}
