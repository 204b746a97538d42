package com.brareno.auth.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.PPPurchaseConfig;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 본인인증을 완료하기 위해서 호출한다
 * <p>
 * The person cert fragment
 */
public class PPPersonCertFragment extends PPWebFragment {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPersonCertFragment.class);
    /**
     * The shared PPAuth singleton is cast to PPAuthImpl for the getCertificationInfo and
     * setCertificationInfo calls, which PPAuth does not declare.
     */
    private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
    private final NeoEventLogger eventLogger = NeoEventLogger.Factory.getInstance();

    /**
     * The "state" argument falls back to "reg" when empty. The first argument is stored under
     * "action" and the second, usually the current address or page URL, under "step". Extra
     * parameters are merged last, so they can overwrite those keys.
     */
    private void logEvent(String step, String action, HashMap<String, Object> parameters) {
        String when = requireArguments().getString("state");
        if (TextUtils.isEmpty(when)) {
            when = "reg";
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("when", when);
        params.put("step", action);
        params.put("action", step);

        if (parameters != null) {
            params.putAll(parameters);
        }

        eventLogger.logEvent(getEventNameByWhen(when), params);
    }

    /**
     * The state is matched case-insensitively, so "PAY" gives PURCHASE. An empty or unknown state
     * gives LOGIN, but logEvent never passes an empty one because it defaults to "reg".
     */
    private EventName getEventNameByWhen(String when) {
        if (TextUtils.isEmpty(when)) {
            return EventName.LOGIN;
        }

        switch (when.toLowerCase(Locale.getDefault())) {
            case "pay":
                return EventName.PURCHASE;

            case "cert":
                return EventName.CERT;

            case "unregister":
                return EventName.UNREGISTER;

            case "reg":
                return EventName.REGISTER;

            case "custom":
                return EventName.CUSTOM;

            default:
                return EventName.LOGIN;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.pp_person_cert);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only resumes that carry a data URI are handled. The activity intent is then replaced
        // with an empty one so the same result is not processed again on the next resume.
        Intent intent = requireActivity().getIntent();
        if (intent.getData() == null) {
            return;
        }
        requireActivity().setIntent(new Intent());
        String result = intent.getData().getQueryParameter("result");
        // A failure is rewritten as a closeview URL with the same query, so handleBrareNoScheme
        // parses it. If the query has no "close" key, that call returns false and nothing else
        // happens here. When an err_msg is present, it is shown first and the close runs after
        // confirmation.
        if ("FAIL".equals(result) || "ERR".equals(result)) {
            String errorMessage = intent.getData().getQueryParameter("err_msg");
            if (!TextUtils.isEmpty(errorMessage)) {
                PPDialogUtil.makeConfirmDialog(context, errorMessage, (dialog, which) -> {
                    handleBrareNoScheme(
                            "brareno://closeview?" + intent.getData().getQuery()
                    );
                });
            } else {
                handleBrareNoScheme("brareno://closeview?" + intent.getData().getQuery());
            }
        } else if ("OK".equals(result)) {
            // An OK result with a non-empty param reloads the page as a POST to the verify
            // endpoint, carrying the token and that param. An OK result without a param does
            // nothing.
            String param = intent.getData().getQueryParameter("param");
            if (!TextUtils.isEmpty(param)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("access_token", auth.getAccessToken());
                params.put("param", param);
                postData = PPUriUtil.appendUrlParam(params).getBytes(StandardCharsets.UTF_8);
                address = PPUriUtil.makeApiUrl("/adult_auth/app/certification/verify");
                onLoad();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 설정, 인증페이지 컨트롤 인자
        String certUrl = requireArguments().getString("certUrl");
        // A non-empty certUrl argument replaces the default start path. Both are passed through
        // makeApiUrl.
        if (!TextUtils.isEmpty(certUrl)) {
            address = PPUriUtil.makeApiUrl(certUrl);
        } else {
            address = PPUriUtil.makeApiUrl("/auth/adult_auth_step0");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", auth.getAccessToken());
        String when = requireArguments().getString("state");
        params.put("when", TextUtils.isEmpty(when) ? "reg" : when);

        // These fixed versions tell the server which result scheme and screen flow to use.
        params.put("result_scheme_ver", 3);

        params.put("store_cd", PPPurchaseConfig.getStore().toParameterName().toUpperCase(Locale.getDefault()));
        // 인증 화면 버전
        params.put("step_ver", 2);

        // Cert info saved by an earlier successful close is sent back as crypt_cert. Only its
        // presence is logged.
        String certInfo = auth.getCertificationInfo();
        if (!TextUtils.isEmpty(certInfo)) {
            logger.d("MemberApproveCertInfo : present");
            params.put("crypt_cert", certInfo);
        }

        if (!TextUtils.isEmpty(requireArguments().getString("event_code"))) {
            String eventCode = requireArguments().getString("event_code");
            logger.d("event_code : %s", eventCode);
            params.put("event_code", eventCode);
        }

        // address and postData are the fields onLoad uses, as the verify branch in onResume shows
        // by setting both before calling onLoad.
        postData = PPUriUtil.appendUrlParam(params).getBytes(StandardCharsets.UTF_8);
        logger.d("url : %s", address);
        logEvent("cert_start", address, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For handle window.open
        webView.getSettings().setSupportMultipleWindows(true);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // brareno:// 약속된 url로 처리

        if (url.startsWith("brareno://") || url.startsWith("http")) {
            // URLs of 21 characters or fewer skip scheme parsing and go straight to the base
            // handling.
            if (url.length() > 21) {
                if (handleBrareNoScheme(url)) {
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // Any other scheme, such as intent:, is never loaded by the web view, because the
            // method returns true. A dialog is shown only when no app or store page could be
            // opened.
            if (!handleAppScheme(url)) {
                // Unable to handle
                PPDialogUtil.makeConfirmDialog(
                        context,
                        context.getString(R.string.pp_person_cert_app_not_installed),
                        (dialog, which) -> {
                        }
                );
            }
        }

        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The tapped link's URL is taken from the hit test result rather than from resultMsg, then
        // opened in an inner view with the person-cert orientation.
        PPWebUtil.openUrlInnerView(context, webView.getHitTestResult().getExtra(), PPScreenConfig.getPersonCertOrientation());
        return true;
    }

    /**
     * Only URLs with a "close" parameter are handled. Success needs close=true, result=OK and no
     * error key. result=ERR with error=dismiss redirects home. Every other closing URL fails with
     * its error text. Without "close" it returns false, so the page loads normally.
     */
    private boolean handleBrareNoScheme(String url) {
        Map<String, String> params = PPUriUtil.parseUrlParams(url);
        logger.d("closeview params : %s", params.keySet());

        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("cert_scheme", url);
        logEvent("process_scheme", address, eventParams);

        if (params.containsKey("close")) {
            if ("true".equals(params.get("close")) && "OK".equals(params.get("result")) && !params.containsKey("error")) {
                String certInfo = params.get("certinfo");

                if (!TextUtils.isEmpty(certInfo)) {
                    logger.d("certInfo : present");
                    // The saved cert info is what onCreate later sends as crypt_cert.
                    auth.setCertificationInfo(certInfo);
                }

                LoginResult loginResult = auth.getLoginResult();
                // The cached login result is updated in place so callers see the member as
                // adult-authenticated. It is skipped when nobody is logged in.
                if (loginResult != null) {
                    loginResult.getMember().setAdultAuthYn(YN.Y);
                    //CI 정보 없음 -> CI 암호화한 값 있음
                    loginResult.getPersonCert().setRegYn(YN.N);
                    loginResult.getPersonCert().setCiYn(YN.Y);
                }

                onSuccess();
                return true;
            }

            if ("ERR".equals(params.get("result")) && "dismiss".equals(params.get("error"))) {
                redirectHome = true;
                setGoBack();
                return true;
            }

            logger.d("Member Approve Fail");

            // Clearing appKill means a later back press on a cert page offers the delay dialog
            // instead of the exit dialog.
            if ("cert_limit".equals(params.get("error"))) {
                requireActivity().getIntent().putExtra("appKill", false);
            }

            onFail(new PPApiException(ErrorCode.API_ERR_UNKNOWN.code, params.get("error")));
            return true;
        }

        return false;
    }

    private boolean handleAppScheme(String url) {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("cert_scheme", url);
        logEvent("app_cert_start", address, eventParams);

        // 앱 실행은 url로 스키마에 따른 별도 실행, URI값 취급 가능하도록
        Intent intent = null;
        // A malformed URI leaves intent null and is reported as unhandled.
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ignored) {
        }
        if (intent == null) {
            logger.d("scheme not parsable: " + url);
            return false;
        }
        // The browsable category is added and the component and selector are cleared, so the
        // intent resolves through matching activities rather than a component named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent);
            return true;
        }
        // Not installed url
        String packageName = intent.getPackage();
        // One scheme has a fixed package for the store fallback when the URI names none.
        if (packageName == null && url.startsWith("naversearchapp://")) {
            packageName = "com.nhn.android.search";
        }
        if (packageName != null) {
            // When the target app is not installed, its store details page is opened instead.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            requireActivity().startActivity(marketIntent);
            return true;
        }
        logger.d("can't handle scheme: " + url);
        return false;
    }

    @Override
    protected void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);

        logEvent("page_loaded", url, null);

        // On the step-3 page, the page's setSmsAuto is called with N, and the device's phone
        // number, when available, is filled into the #phoneNo field.
        if (url.contains("adult_auth_step3")) {
            webView.loadUrl(String.format("javascript:setSmsAuto('%s')", YN.N));

            String phoneNumber = PPDeviceUtil.getMyNumber(context);
            if (!TextUtils.isEmpty(phoneNumber)) {
                webView.loadUrl("javascript:$('#phoneNo').val('" + phoneNumber + "')");
                logEvent("auto_input", url, null);
            }
        }
    }

    private void onSuccess() {
        logger.d("Member Approve Success");
        //인증이 성공되면 delay를 위해 앱죽이기정보를 clear
        requireActivity().getIntent().putExtra("appKill", false);
        logEvent("success", address, null);
        // RESULT_OK is set before finish() so the caller receives it.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * On a brareno.com page other than step 5 or the external auth page, the method returns true
     * right away when canGoBack() is true. States other than reg and cert also return true. For
     * reg and cert, a dialog offers either to quit the app (when appKill is set) or to approve
     * later, which is treated as success. On any other page, a cancel notice redirects home. Only
     * that last branch and the dialog cases reach return false.
     */
    @Override
    public boolean isBackPressed() {
        logEvent("back_press", address, null);

        // 인증 끝나지 않고 닫는 경우
        if (address.contains("brareno.com") && !address.contains("adult_auth_step5") && !address.contains("/extern_kcb_adult_auth")) {
            if (canGoBack()) {
                return true;
            }

            final String when = requireArguments().getString("state");
            if (!"reg".equalsIgnoreCase(when) && !"cert".equalsIgnoreCase(when)) {
                return true;
            }

            if (requireActivity().getIntent().getBooleanExtra("appKill", false)) {
                PPDialogUtil.makeConfirmWithCancelDialog(
                        context,
                        getString(R.string.pp_app_exit_message),
                        R.string.pp_btn_confirm,
                        (dialog, which) -> {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                logger.d("Quit application by 'appKill'");
                                logEvent("app_kill_by_cancel", address, null);
                                requireActivity().finish();
                            }

                            if (DialogInterface.BUTTON_NEGATIVE == which) {
                                logEvent("cancel_by_cancel", address, null);
                            }
                        }
                );
            } else {
                PPDialogUtil.makeConfirmWithCancelDialog(
                        context,
                        getString(R.string.pp_person_cert_delay_approve),
                        R.string.pp_btn_confirm,
                        (dialog, which) -> {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                logger.d("Member Approve Delay");
                                logEvent("approve_delay", address, null);
                                onSuccess();
                            }
                        }
                );
            }
        } else {
            PPDialogUtil.makeConfirmDialog(context,
                    "인증이 취소되었습니다.",
                    (dialog, which) -> {
                        logEvent("restart_by_back_press", address, null);

                        // 재시작 하도록 home redirection 시켜야함.
                        redirectHome = true;
                        setGoBack();
                    }
            );
        }

        return false;
    }
}
