/*
 * Shows an ad-event web page in a WebView and links it to the SDK's rewarded-video manager.
 * onCreate reads session ids and the landing URL from the launching intent, makes this activity
 * the manager's listener, then loads the page with those ids sent as extra HTTP headers. The page
 * calls the AdiscopeBridge object to close the screen or to ask for a rewarded video. The
 * manager's load, show, reward and close callbacks come back to this activity, which passes each
 * one to the page as a JavaScript function call. The requestInProgress flag, set by the bridge and
 * cleared by the callbacks, refuses a second video request until the first one resolves.
 */
package com.fendabex.adiscope.core.adevent.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.mediation.RewardedVideoManager;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives callbacks from the rewarded-video manager as both its ad listener and its event
 * listener, and turns them into calls on the page.
 */
public class AdEventActivity extends AppCompatActivity implements RewardedVideoAdListener, RewardedVideoManager.EventListener {

    private RewardedVideoManager rewardedVideoAd;
    private AdEventBridge jsBridge;
    private WebView webView;
    private View loadingView;

    private String sessionId = "";
    private String adEventId = "";
    private String rewardUnitId = "";
    private String userId = "";
    private String landingUrl = "";
    private String rewardTrackingId = "";

    private boolean requestInProgress = false;
    private boolean closing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout and the loading view are looked up by resource name at runtime, not through
        // generated R constants.
        setContentView(com.fendabex.adiscope.util.ResId.getLayoutId(getApplication(), "nps_activity_adevent"));

        loadingView = findViewById(com.fendabex.adiscope.util.ResId.getId(this, "layout_adevent_loading"));

        // Each back press is consumed and does nothing, so the page's adEventClose call is the
        // exit this code provides.
        registerBackHandler();

        // Order matters: the extras and the manager must be ready before initWebView, which builds
        // the bridge, the headers and the WebViewClient from them.
        readIntentExtras();

        initRewardedAd();

        initWebView();
    }

    private void registerBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 뒤로가기 차단
            }
        };
        // The callback is created enabled and is tied to this activity's lifecycle, so it is
        // removed automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Detaching both listeners stops later manager callbacks from reaching this destroyed
        // activity and its WebView.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.replaceRewardedVideoAdListener(null);
            rewardedVideoAd.setEventListener(null);
        }
    }


    class AdEventBridge {

        private final RewardedVideoManager rewardedAd;

        String unitId = "";
        String trackingId = "";
        private String userKey;

        /**
         * The cast means anything other than a RewardedVideoManager fails here with
         * ClassCastException; the manager is configured as soon as the bridge is built.
         */
        public AdEventBridge(RewardedVideoAd rewardedVideoAd, String unitId, String userKey) {
            rewardedAd = (RewardedVideoManager) rewardedVideoAd;
            this.unitId = unitId;
            this.userKey = userKey;
            setupAd();
        }

        private void setupAd() {

            // When the core is not initialized, an error dialog is shown, but the manager is still
            // configured below.
            if (!CoreController.getInstance().isInitialized()) {
                DialogFactory.showErrorDialog(AdEventActivity.this, false);
            }

            // The manager receives the ad event id through setRewardId and the reward unit id
            // through setPrimaryUnitId.
            rewardedAd.setRewardId(unitId);
            rewardedAd.setPrimaryUnitId(userKey);
        }


        /**
         * The closing flag turns a repeated close into a logged duplicate instead of a second
         * finish call.
         */
        @JavascriptInterface
        public void adEventClose() {
            Logger2.logDebug("Android.adEventClose");

            if (closing) {
                notifyDuplicateRequest();
                return;
            }
            closing = true;
            finish();
            closing = false;
        }

        /**
         * Runs on the WebView's JavaScript bridge thread, so view work is posted with
         * runOnUiThread. The unitId parameter hides the field of the same name. requestInProgress
         * stays set until a load, open or failure callback clears it, and calls made meanwhile are
         * only reported as duplicates.
         */
        @JavascriptInterface
        public void rvLoadAndShow(String unitId, String rvti) {
            Logger2.logDebug("Android.rvLoadAndShow => unitId: " + unitId + ", rvti : " + rvti);

            if (requestInProgress) {
                notifyDuplicateRequest();
                return;
            }
            requestInProgress = true;
            // The tracking id goes to the manager before load or show starts. Notifications to the
            // page use rewardTrackingId, which changes only through onTransactionIdChanged.
            setTrackingId(rvti);

            runOnUiThread(() -> {
                loadingView.setVisibility(View.VISIBLE);

                // An ad that is already loaded is shown at once; otherwise load is called and
                // onRewardedVideoAdLoaded shows it when it arrives.
                if (rewardedAd.isLoaded(unitId)) {
                    Logger2.logDebug("isLoaded true => RV show " + unitId);
                    rewardedAd.show();
                } else {
                    Logger2.logDebug("isLoaded false => RV load " + unitId);
                    rewardedAd.load(unitId);
                }
            });
        }

        private void setTrackingId(String trackingId) {
            this.trackingId = trackingId;
            rewardedAd.setRewardTransactionId(trackingId);
        }

        /**
         * Sends the adEventNonFail event using the bridge's unitId field (the ad event id), not
         * the argument of rvLoadAndShow.
         */
        private void notifyDuplicateRequest() {
            Bundle bundle = new Bundle();
            bundle.putString("unitId", unitId);
            bundle.putString("desc", "Request are Duplicated");
            bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
            ReportLogQueue.getInstance().logEvent("adEventNonFail", bundle);
        }
    }


    ///////
    ///// Util Methods
    ///////

    private void readIntentExtras() {

        // A missing extra comes back as null and replaces the empty-string default; with no
        // intent, the defaults stay.
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getStringExtra("sid");
            adEventId = intent.getStringExtra("aei");
            rewardUnitId = intent.getStringExtra("rui");
            landingUrl = intent.getStringExtra("landingUrl");
        }
    }

    /**
     * Builds the extra HTTP headers that loadUrl sends with the landing page. As a side effect,
     * the check parameter is stored in userId.
     */
    private Map buildLoadParams() {

        Map map = new HashMap();
        map.put("sid", sessionId);
        map.put("aei", adEventId);
        map.put("rui", rewardUnitId);
        userId = CoreController.getInstance().getRewardedCheckParam();
        map.put("cd", userId);
        return map;
    }


    /**
     * Replacing the manager's listener sends its rewarded-video callbacks to this activity until
     * onDestroy clears it.
     */
    private void initRewardedAd() {

        this.rewardedVideoAd = (RewardedVideoManager) CoreController.getInstance().getRewardedVideoAd(this);
        this.rewardedVideoAd.replaceRewardedVideoAdListener(this);
        this.rewardedVideoAd.setEventListener(this);
    }


    private void initWebView() {

        // The WebView id comes from the SDK's generated R class, unlike the layout above.
        this.webView = findViewById(com.fendabex.adiscope.sdk.R.id.adevent_webView);

        // Enable Chrome DevTools while the SDK's debug log is on
        if (Logger2.isLoggingEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // JavaScript must be on for the bridge and the evaluateJavascript calls; LOAD_NO_CACHE
        // makes every open fetch the page again.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.jsBridge = new AdEventBridge(this.rewardedVideoAd, adEventId, rewardUnitId);

        // The interface is added before loadUrl, so the first page load already sees
        // AdiscopeBridge.
        this.webView.addJavascriptInterface(this.jsBridge, "AdiscopeBridge");
        this.webView.setWebViewClient(new AdEventWebViewClient(this, adEventId));
        // Cookies, including third-party cookies for this WebView, are accepted; onPageFinished
        // flushes them to storage.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);

        this.webView.loadUrl(landingUrl, buildLoadParams());

        // loadUrl returns before the page loads, so the loading view is hidden as soon as the
        // request starts, not when the page is done.
        loadingView.setVisibility(View.INVISIBLE);
    }


    /**
     * Reports page views and load errors to ReportLogQueue and shows an error dialog on the given
     * activity when the first main-frame load fails.
     */
    public static class AdEventWebViewClient extends WebViewClient {

        private String unitId;
        private boolean initialLoad = true; // true until the first page has finished loading
        private final Activity activity;

        public AdEventWebViewClient(Activity act, String unitId) {

            this.activity = act;
            this.unitId = unitId;
        }

        private void sendFailEvent(String errorOrHttpDesc){

            Bundle bundle = new Bundle();
            bundle.putString("unitId", unitId);
            bundle.putString("desc", errorOrHttpDesc);
            bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
            ReportLogQueue.getInstance().logEvent("adEventFail", bundle);
        }

        private void sendViewEvent(){

            Bundle bundle = new Bundle();
            bundle.putString("unitId", unitId);
            bundle.putString("userId", CoreController.getInstance().getFullUserIdTag());
            ReportLogQueue.getInstance().logEvent("adEventView", bundle);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // flush writes the cookies from this page to persistent storage.
            CookieManager.getInstance().flush();

            // After the first finished page, later errors are only logged, with no dialog. Every
            // finished page, later navigations included, logs an adEventView.
            initialLoad = false;
            sendViewEvent();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // The dialog argument is true only for a host-lookup error whose description is
            // exactly the disconnected-internet text. Subresource errors, and errors after the
            // first page, log only their description.
            if(initialLoad && request.isForMainFrame()){
                DialogFactory.showErrorDialog(activity,
                        error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP
                            && error.getDescription().equals("net::ERR_INTERNET_DISCONNECTED")
                );

                sendFailEvent("Failed to load url");
                return;
            }

            sendFailEvent(String.valueOf(error.getDescription()));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Same split as onReceivedError, with the dialog argument always false. For example, a
            // 404 on the first main-frame load logs "Failed to load url (404)".
            if(initialLoad && request.isForMainFrame()) {

                DialogFactory.showErrorDialog(activity, false);
                sendFailEvent(String.format(Locale.getDefault(),"Failed to load url (%d)", errorResponse.getStatusCode()));
                return;
            }

            sendFailEvent(String.format(Locale.getDefault(),"onReceivedHttpError (%d)", errorResponse.getStatusCode()));
        }

    }

    /**
     * Each notify method formats a javascript: call and runs it in the page. Locale.US keeps %d as
     * ASCII digits, so error code 3 becomes rvLoadFail('event','tx',3,'desc').
     */
    private void notifyRewardLoadFailed(AdiscopeError error) {

        Logger2.logDebug("send rvLoadFail(" + adEventId + "," + rewardTrackingId + "," + error.getCode() + "," + error.getDescription() + ")");
        this.webView.evaluateJavascript(
                String.format(Locale.US,
                        "javascript:rvLoadFail('%s','%s',%d,'%s')",
                        adEventId,
                        rewardTrackingId,
                        error.getCode(),
                        error.getDescription()
                ), null);
    }

    private void notifyRewardShowFailed(AdiscopeError error) {

        Logger2.logDebug("send rvShowFail(" + adEventId + "," + rewardTrackingId + "," + error.getCode() + "," + error.getDescription() + ")");
        this.webView.evaluateJavascript(
                String.format(Locale.US,
                        "javascript:rvShowFail('%s','%s',%d,'%s')",
                        adEventId,
                        rewardTrackingId,
                        error.getCode(),
                        error.getDescription()
                ), null);
    }

    private void notifyRewarded(long amount, String type) {

        Logger2.logDebug("send rvRewarded(" + adEventId + "," + rewardTrackingId + "," + amount + "," + type + ")");
        this.webView.evaluateJavascript(
                String.format(Locale.US,
                        "javascript:rvRewarded('%s','%s',%d,'%s')",
                        adEventId,
                        rewardTrackingId,
                        amount,
                        type
                ), null);
    }

    /**
     * The first argument is the rewardedId from the manager's event, not adEventId, and there is
     * no tracking id.
     */
    private void notifyRewardAfterApiCall(String rewardedId, int resultCode, int rewarded, String rewardItem) {

        Logger2.logDebug("send rvRewardedAfterApiCall(" + rewardedId + "," + resultCode + "," + rewarded + "," + rewardItem + ")");
        this.webView.evaluateJavascript(
                String.format(Locale.US,
                        "javascript:rvRewardedAfterApiCall('%s',%d,%d,'%s')",
                        rewardedId,
                        resultCode,
                        rewarded,
                        rewardItem
                ), null);
    }


    private void notifyRewardClosed() {

        Logger2.logDebug("send rvClosed(" + adEventId + "," + rewardTrackingId + ")");
        this.webView.evaluateJavascript(
                String.format(Locale.getDefault(),
                        "javascript:rvClosed('%s','%s')",
                        adEventId,
                        rewardTrackingId
                ), null);
    }


    /**
     * Completes the load path of rvLoadAndShow: the flag is cleared and the loaded video is shown
     * right away.
     */
    @Override
    public void onRewardedVideoAdLoaded(String appId) {

        requestInProgress = false;
        loadingView.setVisibility(View.INVISIBLE);

        rewardedVideoAd.show();
    }

    /**
     * Opening the video ends the request, so the page can ask for another one afterwards.
     */
    @Override
    public void onRewardedVideoAdOpened(String appId) {

        requestInProgress = false;
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(String appId, AdiscopeError error) {

        requestInProgress = false;
        loadingView.setVisibility(View.INVISIBLE);

        notifyRewardLoadFailed(error);
    }

    @Override
    public void onRewardedVideoAdFailedToShow(String appId, AdiscopeError error) {

        requestInProgress = false;
        loadingView.setVisibility(View.INVISIBLE);

        notifyRewardShowFailed(error);
    }

    /**
     * rvClosed gets the ad event id and the current tracking id; the request flag is not touched
     * here.
     */
    @Override
    public void onRewardedVideoAdClosed(String appId) {

        notifyRewardClosed();
    }

    @Override
    public void onRewarded(String rewardedId, RewardItem rewardItem) {

        notifyRewarded(rewardItem.getAmount(), rewardItem.getType());
    }


    @Override
    public void onRewardResult(String rewardedId, int resultCode, int rewarded, String rewardItem) {

        notifyRewardAfterApiCall(rewardedId, resultCode, rewarded, rewardItem);
    }


    /**
     * This is the tracking id used by every later rvLoadFail, rvShowFail, rvRewarded and rvClosed
     * call.
     */
    @Override
    public void onTransactionIdChanged(String transactionId) {

        rewardTrackingId = transactionId;
    }


}
