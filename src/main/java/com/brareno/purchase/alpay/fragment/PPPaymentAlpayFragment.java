package com.brareno.purchase.alpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brareno.base.fragment.PPWebFragment;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * pp web fragment.
 * <p>
 */

public class PPPaymentAlpayFragment extends PPWebFragment {
    /**
     * Key for the access token, which onCreate posts to the page under the name jwt.
     */
    public static final String BUNDLE_ACCESS_TOKEN = "accessToken";

    /**
     * Read only when the page reports a failure, to fill the PPPurchaseException; the product type
     * string must be the exact name of a PPProductType constant, or valueOf throws.
     */
    public static final String BUNDLE_IN_APP_ID = "inAppId";
    public static final String BUNDLE_PRODUCT_TYPE = "productType";
    /**
     * Selects the window mode in onCreate and is also posted to the page.
     */
    public static final String BUNDLE_PG_CD_CODE = "pgCdCode";
    public static final String BUNDLE_EXTERNAL_TRANSACTION_TOKEN = "externalTransactionToken";
    /**
     * Key for the URL stored in address and logged at the end of onCreate.
     */
    public static final String BUNDLE_PAYMENT_URL = "paymentUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pgCdCode = requireArguments().getString(BUNDLE_PG_CD_CODE);
        // Each listed code clears the full-screen flags, and the last three also switch the
        // keyboard to resize mode so the page shrinks instead of being covered. Any other or
        // missing code keeps the window immersive with the navigation bar hidden.
        if (TextUtils.equals(pgCdCode, "naverPay")) {
            clearFullScreenFlags();
        }else if (TextUtils.equals(pgCdCode, "hectofinancial")
                || TextUtils.equals(pgCdCode, "tosspay")
                || TextUtils.equals(pgCdCode, "tossquick")) {
            clearFullScreenFlags();
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        address = requireArguments().getString(BUNDLE_PAYMENT_URL);
        String token = requireArguments().getString(BUNDLE_ACCESS_TOKEN);

        String externalTransactionToken = requireArguments().getString(BUNDLE_EXTERNAL_TRANSACTION_TOKEN);

        final Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("jwt", token);

        dataMap.put("pgCdCode", pgCdCode);
        dataMap.put("externalTransactionToken", externalTransactionToken);

        String param = PPUriUtil.appendUrlParam(dataMap);

        // The body is encoded as UTF-8 bytes so non-ASCII values survive.
        postData = param.getBytes(StandardCharsets.UTF_8);

        logger.d("url : %s", address);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        if (url.startsWith("alpay://payment")) {
            resultHandler(url.substring(15));
            return true;
        }
        // The intent URI is started only if some installed activity can handle it; on a parse
        // error or with no handler, control falls through to the default handling.
        if(url.startsWith("nidlogin://")) { // 네이버 로그인 앱이 있을때
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only an error with code -10 whose description mentions UNKNOWN_URL_SCHEME is swallowed,
        // so custom-scheme links the page cannot open do not reach the base error handling; every
        // other error, including one with a null description, goes to super.
        if (errorCode != -10 || description == null || !description.contains("UNKNOWN_URL_SCHEME")) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Paths other than /success and /fail are ignored. On success, -1 (the value of
     * Activity.RESULT_OK) is set with the result query parameter as the value extra.
     */
    protected void resultHandler(String path) {
        final Map<String, String> params = PPUriUtil.parseUrlParams(path);
        if (path.startsWith("/success")) {
            setResult(-1, new Intent().putExtra("value", params.get("result")));
            finish();
        } else if (path.startsWith("/fail")) {
            String code = params.get("code");
            // A cancel code closes the screen without raising a failure.
            if ("cancel".equals(code)) {
                finish();
                return;
            }
            String message = params.get("message");
            String typeValue = requireArguments().getString(PPPaymentAlpayFragment.BUNDLE_PRODUCT_TYPE);
            PPProductType type = PPProductType.valueOf(typeValue);
            String inAppId = requireArguments().getString(PPPaymentAlpayFragment.BUNDLE_IN_APP_ID);
            onFail(new PPPurchaseException(PPStore.ALPAY, code, type, inAppId, message));

        }
    }

    /**
     * Clears layout-no-limits and full-screen on the host activity window so the page lays out
     * inside the status and navigation bars.
     */
    private void clearFullScreenFlags() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
