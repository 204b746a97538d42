/*
 * Builds the customer-center web address and exposes native helpers to the page it shows. onCreate
 * takes the url argument, or a default help path, adds an optional category segment and a query
 * string describing the user, app, device, store and login state, and stores the result in the
 * inherited address field. onViewCreated attaches the JavaScript bridge. When the payment inquiry
 * page finishes loading, the market user name field is filled from the device phone number on T
 * store builds, or else from a Google account the user picks. The account picker launcher must
 * exist before that, so it is registered in onCreate.
 */
package com.brareno.customercenter.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.common.AccountPicker;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.util.PPWebUtil;
import com.brareno.customercenter.internal.PPWebViewInterface;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.external.PPExternalConfig;
import com.brareno.external.model.Platform;
import com.brareno.member.api.model.Member;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.model.PPStore;

import org.json.JSONObject;

import java.util.HashMap;

public class PPCustomerCenterFragment extends PPWebFragment {
    public static final String BUNDLE_KEY_URL = "url";

    private final PPAuth auth = PPAuth.Factory.getInstance();
    private ActivityResultLauncher<Intent> accountPickerLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the "url" argument. A null or empty value falls back to the default help page
        // path.
        address = requireArguments().getString(BUNDLE_KEY_URL);

        if (TextUtils.isEmpty(address)) {
            address = PPUriUtil.makeWebUrl("/mobile/help/nps");
        }

        // CSBOARD 요청시 사용되는 파라미터값
        HashMap<String, Object> params = new HashMap<>();

        // A non-empty category becomes an extra path segment, e.g. category "pay" on the default
        // address gives ".../mobile/help/nps/pay". NO_WRAP keeps the Base64 user name on one line,
        // so no newline reaches the query string. An empty user name encodes to an empty string.
        String category = requireArguments().getString("category", null);
        if (!TextUtils.isEmpty(category)) {
            address += "/" + category;
            // 카테고리가 있으면 user_name은 Base64로 인코딩해서 보낸다
            params.put("user_name", Base64.encodeToString(getUserName().getBytes(), Base64.NO_WRAP));
        } else {
            params.put("user_name", getUserName());
        }
        params.put("app_id", PPApp.getAppId());
        params.put("app_ver", PPApp.getAppVersionName());
        params.put("os_ver", Build.VERSION.RELEASE);
        // The store code comes from the same PPStore that getMarketId checks later.
        params.put("store_cd", PPPurchaseConfig.getStore().toParameterName());
        params.put("user_type", getUserType());
        params.put("jailbreak_yn", PPDeviceUtil.isRootedDevice() ? "Y" : "N");
        params.put("device_name", Build.MODEL);
        params.put("platform_cd", "ANDROID");

        if (auth.isLogin()) {
            params.put("login_yn", "Y");
            // member_id is always present in the query: the numeric id when logged in, an empty
            // string otherwise.
            params.put("member_id", String.valueOf(auth.getLoginMember().getMemberId()));
        } else {
            params.put("login_yn", "N");
            params.put("member_id", "");
        }

        // The query string built from params is appended after any category segment, so the
        // category is part of the path, not the query.
        address += "?" + PPUriUtil.appendUrlParam(params);
        logger.d("customerCenter : %s", address);

        // Registered here rather than on demand because AndroidX requires registration before the
        // fragment is created. Only an OK result with data and a non-empty account name writes to
        // the page. JSONObject.quote turns the email into an escaped JavaScript string literal,
        // and each % becomes %25 so the javascript: URL keeps a literal percent sign.
        accountPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                String accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (!TextUtils.isEmpty(accountEmail)) {
                    webView.loadUrl("javascript:$('#market_user_name').val(" + JSONObject.quote(accountEmail).replace("%", "%25") + ")");
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bridge writes its alerts and file packets back into this same webView. Page scripts
        // reach it under the name PPAndroidInterface.
        PPWebViewInterface ppwvi = new PPWebViewInterface(requireActivity(), webView);
        // uploadButtonDisableForCustomCenter
        // true : upload button is disabled
        //        if selecting file is proceed, the upload button will be disabled
        // false : upload button is enable
        //        if selecting is done
        //        default value is false
        webView.addJavascriptInterface(ppwvi, "PPAndroidInterface");

    }

    /**
     * Matching is by substring, so any URL containing one of these paths, with any suffix or
     * query, is routed to a separate screen.
     */
    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 약관 및 정책 페이지는 별도 화면으로 연다.
        if (url.contains("/mobile/policies/tosINT")
                || url.contains("/mobile/policies/privacyINT")
                || url.contains("/mobile/policies/tos")
                || url.contains("/mobile/policies/privacy")
                || url.contains("/mobile/policies/operation")) {

            PPWebUtil.openUrlView(context, url);
            // Returning true stops this web view from loading the policy page itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
    
    @Override
    protected void onPageFinished(WebView view, String url) {
        // Runs on every finished load of a URL containing this path, so reloading the page fills
        // the field again or opens the picker again. An empty market id, which is the case on
        // every store other than the two T store values, leads to the account picker.
        if (url.contains("/help/nps/inquiry/pay")) {
            String marketId = getMarketId();
            if (!TextUtils.isEmpty(marketId)) {
                webView.loadUrl("javascript:$('#market_user_name').val(" + JSONObject.quote(marketId).replace("%", "%25") + ")");
            } else {
                Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
                        .setTitleOverrideText(context.getString(R.string.pp_select_email)).build());
                accountPickerLauncher.launch(intent);
            }
        }
    }

    /**
     * Precedence: external session platform, then Kakao registration, then "BRARENO".
     */
    private String getUserType() {
        if (!TextUtils.isEmpty(PPExternalConfig.getSessionId())) {
            return PPExternalConfig.getPlatform().code;
        }
        if (auth.isLogin()) {
            // The comparison ignores case, so a registration path of "Kakao" or "KAKAO" also maps
            // to the Kakao platform code.
            if ("kakao".equalsIgnoreCase(auth.getLoginMember().getRegPath())) {
                return Platform.KAKAO.code;
            }
        }
        
        return "BRARENO";
    }

    /**
     * Precedence is external session id, then the member's email, then the member id with "_" and
     * the registration path when that path is non-empty. For example, member 123 with no email and
     * path "kakao" gives "123_kakao". A logged-out user without a session gets "".
     */
    private String getUserName() {
        String sessionId = PPExternalConfig.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            return sessionId;
        }
        
        if (auth.isLogin()) {
            Member loginMember = auth.getLoginMember();
            if (!TextUtils.isEmpty(loginMember.getEmail())) {
                return loginMember.getEmail();
            } else {
                String memberId = Long.toString(loginMember.getMemberId());
                if (!TextUtils.isEmpty(loginMember.getRegPath())) {
                    memberId += "_" + loginMember.getRegPath();
                }
                return memberId;
            }
        }

        return "";
    }

    /**
     * Returns the device phone number only for the TSTORE21 and TSTORE16 stores, and only when it
     * is non-empty. Every other case returns "", which onPageFinished treats as a cue to show the
     * account picker.
     */
    private String getMarketId() {
        PPStore store = PPPurchaseConfig.getStore();
        if (PPStore.TSTORE21 == store || PPStore.TSTORE16 == store) {
            String telephone = PPDeviceUtil.getMyNumber(context);
            if (!TextUtils.isEmpty(telephone)) {
                return telephone;
            }
        }

        return "";
    }
}
