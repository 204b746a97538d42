package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.await;
import static standin.pp.PPStandIns.follow;
import static standin.pp.PPStandIns.post;
import static standin.pp.PPStandIns.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.brareno.PPActivity;
import com.brareno.PPSingleTaskActivity;
import com.brareno.PPTransActivity;
import com.brareno.R;
import com.brareno.base.exception.PPInitException;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PPStandIns.Proxy;
import standin.pp.PlayBilling;

/**
 * PP purchase as Unity calls it through PPFacade: the possible-check at the PP API stand-in, then the
 * configured store. Without a Play Store billing service Google Play Billing is unavailable; the
 * tests that need a paid purchase put one on the device (PlayBilling) and pay on its buy screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PPPurchaseTest {

    private static PPApiStandIn server;

    private NwActivity unity;
    private PPFacade facade;
    private String accessToken;
    private final Proxy answers = new Proxy();

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        server = PPStandIns.startSdk(unity); // a new device: each test its own member, so the server's records of one do not reach another
        facade = new PPFacade();
        facade.setProperties(config("\"android_target_market\":\"GOOGLEPLAY\""));
        accessToken = PPStandIns.logInGuest(unity);
    }

    @Test
    public void googleWithoutPlayBillingShowsTheErrorDialogThenAnswersUnity() throws Exception {
        facade.purchase("gem_100", answers);

        Dialog dialog = errorDialog();
        assertEquals("[LOCAL]" + unity.getString(R.string.pp_pay_error_google_billing_unavailable), message(dialog));
        assertEquals("N", lastRequest("/pay/possible").params.get("check_first_yn"));
        assertTrue(answers.isEmpty());
        dialog.findViewById(R.id.pp_btn_positive).performClick();
        await(() -> answers.size() == 1);
        assertEquals("20010", error(0).getString("result_code"));
        assertEquals("GOOGLEPLAY", error(0).getString("store"));
    }

    @Test
    public void aProductTheServerDoesNotSellIsRefusedAtThePossibleCheck() throws Exception {
        facade.purchase("gem_999", true, answers);

        errorDialog().findViewById(R.id.pp_btn_positive).performClick();
        await(() -> answers.size() == 1);
        assertEquals("2001", error(0).getString("result_code"));
        assertEquals("Y", lastRequest("/pay/possible").params.get("check_first_yn"));
    }

    @Test
    public void galaxyAndOneStoreStandInsAnswerUnpaid() throws Exception {
        facade.setProperties(config("\"android_target_market\":\"TSTORE21\""));
        try {
            facade.retryUnfinishedPurchase(answers);
            fail();
        } catch (PPInitException e) {
            assertTrue(e.getErrorMsg().contains("android_tstore_application_id"));
        }

        facade.setProperties(config("\"android_target_market\":\"GALAXY\""));
        facade.purchase("gem_100", answers);
        errorDialog().findViewById(R.id.pp_btn_positive).performClick();
        await(() -> answers.size() == 1);
        assertEquals(1, count("/pay/galaxy/sid/gem_100/payload"));
        assertEquals("GALAXY", error(0).getString("store"));
        assertTrue(error(0).getString("error_message").startsWith("IAP_ERROR_NOT_AVAILABLE_SHOP"));

        facade.setProperties(config("\"android_target_market\":\"TSTORE21\",\"android_tstore_application_id\":\"OA00712345\""));
        facade.purchase("gem_100", answers);
        errorDialog().findViewById(R.id.pp_btn_positive).performClick();
        await(() -> answers.size() == 2);
        assertEquals("20030", error(1).getString("result_code"));

    }

    @Test
    public void finishAndRetryWithNothingOwnedAnswerTheCallerOrTheRetryListener() throws Exception {
        facade.setProperties(config("\"android_target_market\":\"GALAXY\""));
        facade.finishPurchase("PAY0", answers);
        facade.retryUnfinishedPurchase(answers);
        await(() -> answers.size() == 2);
        assertEquals("20002", error(0).getString("result_code"));
        assertEquals("{\"response_code\":0, \"value\": []}", answers.get(1));

        Proxy listened = new Proxy();
        facade.setOnRetryPurchaseListener(listened);
        facade.retryUnfinishedPurchase(null);
        await(() -> listened.size() == 1);
        assertEquals("{\"response_code\":0, \"value\": []}", listened.get(0));
    }

    @Test
    public void oneStore16sFinishAnswersTheCaller() {
        facade.setProperties(config("\"android_target_market\":\"TSTORE16\""));
        facade.finishPurchase("PAY0", answers);

        await(() -> answers.size() == 1);
        assertEquals("{\"response_code\":0, \"value\": true}", answers.get(0));
    }

    @Test
    public void currencyNeedsAPlayBillingConnection() {
        facade.getCurrency("KR", answers);

        await(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).contains("Billing Client Connection Failed."));
    }

    @Test
    public void aPaidGooglePurchaseIsVerifiedAtTheServerAndAnsweredAsIAPResult() throws Exception {
        PlayBilling play = PlayBilling.install(unity.getApplication());

        JSONObject result = buy(play, "gem_100", "level-7");

        assertTrue(result.getBoolean("result"));
        assertEquals("gem_100", result.getString("product_id"));
        assertEquals("level-7", result.getString("user_payload"));
        PPApiStandIn.Request verify = lastRequest("/market/v3/verify");
        JSONObject order = new JSONObject(new JSONObject(verify.params.get("signedData")).getJSONArray("orders").getJSONObject(0).getString("signedData"));
        assertEquals(result.getString("pay_id"), order.getString("obfuscatedAccountId"));
        assertEquals(1, play.owned().size());
    }

    @Test
    public void finishPurchaseConsumesThePurchaseAndPostsFinish() throws Exception {
        PlayBilling play = PlayBilling.install(unity.getApplication());
        String payId = buy(play, "gem_100", null).getString("pay_id");

        facade.finishPurchase(payId, answers);

        await(() -> answers.size() == 2);
        assertEquals("{\"response_code\":0, \"value\": true}", answers.get(1));
        assertTrue(play.owned().isEmpty());
        assertEquals(payId, lastRequest("/market/v3/finish").params.get("pay_id"));
        // finished once: the pay id is no longer known
        facade.finishPurchase(payId, answers);
        await(() -> answers.size() == 3);
        assertEquals("20002", error(2).getString("result_code"));
    }

    @Test
    public void retryVerifiesWhatTheStoreStillOwnsAndAPurchaseOfItWaits() throws Exception {
        PlayBilling play = PlayBilling.install(unity.getApplication());
        String payId = buy(play, "gem_100", null).getString("pay_id");
        int verifies = count("/market/v3/verify");
        int alpay = count("/alpay/inventory");

        facade.retryUnfinishedPurchase(answers);

        await(() -> answers.size() == 2);
        JSONArray retried = new JSONObject(answers.get(1)).getJSONArray("value");
        assertEquals(1, retried.length());
        assertEquals(payId, retried.getJSONObject(0).getString("pay_id"));
        assertEquals(verifies + 1, count("/market/v3/verify"));
        assertEquals(alpay + 1, count("/alpay/inventory")); // then AlPay's, under the same store

        // the unconsumed purchase is found before a new payment starts
        facade.purchase("gem_100", answers);
        errorDialog().findViewById(R.id.pp_btn_positive).performClick();
        await(() -> answers.size() == 3);
        assertEquals("20018", error(2).getString("result_code"));
    }

    @Test
    public void googlesUserChoiceGoesToAlPaysPaymentPageAndIsVerifiedAndFinishedThere() throws Exception {
        PlayBilling play = PlayBilling.install(unity.getApplication());
        facade.purchase("gem_500", answers);
        IntentForResult payment = startedForResult(unity, PPTransActivity.class);
        ActivityController<PPTransActivity> trans = Robolectric.buildActivity(PPTransActivity.class, payment.intent).setup();
        ActivityController<ProxyBillingActivity> billing = Robolectric.buildActivity(ProxyBillingActivity.class, started(trans.get(), ProxyBillingActivity.class)).setup();
        ReflectionHelpers.callInstanceMethod(billing.get(), "onActivityResult", ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, play.userChoice()));

        // the payment method sheet, then AlPay's page for the picked gateway
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pp_alpay_next_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.pp_alpay_next_button).performClick();
        IntentForResult alpay = startedForResult(trans.get(), PPActivity.class);
        ActivityController<PPActivity> page = Robolectric.buildActivity(PPActivity.class, alpay.intent).setup();
        Object fragment = page.get().getSupportFragmentManager().getFragments().get(0);
        byte[] form = ReflectionHelpers.getField(fragment, "postData");
        server.paid("ALPAY", Uri.parse("?" + new String(form, StandardCharsets.UTF_8)).getQueryParameter("jwt")); // the user pays on AlPay's page
        String pay = post(ReflectionHelpers.getField(fragment, "address"), form); // the page's pay link
        String link = follow(pay); // its redirect, AlPay's closing link
        WebView web = ReflectionHelpers.getField(fragment, "webView");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link, "GET", true));
        await(() -> page.get().isFinishing());
        shadowOf(trans.get()).receiveResult(alpay.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        await(() -> trans.get().isFinishing());
        shadowOf(unity).receiveResult(payment.intent, shadowOf(trans.get()).getResultCode(), shadowOf(trans.get()).getResultIntent());

        await(() -> answers.size() == 1);
        JSONObject result = new JSONObject(answers.get(0)).getJSONObject("value");
        assertTrue(result.getBoolean("result"));
        assertEquals(link.substring(link.indexOf('=') + 1), lastRequest("/alpay/verify").params.get("alpay_purchase_token"));
        assertTrue(play.owned().isEmpty());
        facade.finishPurchase(result.getString("pay_id"), answers);
        await(() -> answers.size() == 2);
        assertEquals("{\"response_code\":0, \"value\": true}", answers.get(1));
        assertEquals(result.getString("pay_id"), lastRequest("/alpay/finish").params.get("pay_id"));
    }

    @Test
    public void thePersonCertCaseOpensTheCertPageAndChecksAgain() throws Exception {
        facade.purchase("gem_5000", answers);

        IntentForResult cert = startedForResult(unity, PPSingleTaskActivity.class);
        ActivityController<PPSingleTaskActivity> page = Robolectric.buildActivity(PPSingleTaskActivity.class, cert.intent).setup();
        // the user follows the server's cert page's confirm link, which redirects to its result link
        Object fragment = page.get().getSupportFragmentManager().getFragments().get(0);
        String link = follow(post(ReflectionHelpers.getField(fragment, "address"), ReflectionHelpers.getField(fragment, "postData")));
        WebView web = ReflectionHelpers.getField(fragment, "webView");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link, "GET", true));
        await(() -> page.get().isFinishing());
        shadowOf(unity).receiveResult(cert.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());

        // checked again, now allowed: the purchase goes on to the store (Google, unavailable)
        errorDialog().findViewById(R.id.pp_btn_positive).performClick();
        await(() -> answers.size() == 1);
        assertEquals(2, count("/pay/possible"));
        assertEquals("20010", error(0).getString("result_code"));
    }

    /**
     * Buys a product through Google Play Billing, paid on the Play Store's buy screen, playing
     * Android's part: the payment screen the SDK starts for a result, the billing library's proxy
     * screen and the buy screen's result. Returns the IAPResult Unity gets; extra is the game's payload.
     */
    private JSONObject buy(PlayBilling play, String product, String extra) throws Exception {
        int before = answers.size();
        facade.purchase(product, extra, answers);
        IntentForResult payment = startedForResult(unity, PPTransActivity.class);
        ActivityController<PPTransActivity> trans = Robolectric.buildActivity(PPTransActivity.class, payment.intent).setup();
        ActivityController<ProxyBillingActivity> proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started(trans.get(), ProxyBillingActivity.class)).setup();
        ReflectionHelpers.callInstanceMethod(proxy.get(), "onActivityResult", ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, play.paid()));
        await(() -> trans.get().isFinishing());
        shadowOf(unity).receiveResult(payment.intent, shadowOf(trans.get()).getResultCode(), shadowOf(trans.get()).getResultIntent());
        await(() -> answers.size() == before + 1);
        return new JSONObject(answers.get(before)).getJSONObject("value");
    }

    /** The activity of that class the activity started for a result, once it has. */
    private static IntentForResult startedForResult(Activity activity, Class<? extends Activity> type) {
        IntentForResult[] started = new IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(type.getName()));
        return started[0];
    }

    /** The intent of the activity of that class the activity started, once it has. */
    private static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return started[0];
    }

    private static Dialog errorDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pp_btn_positive) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pp_tv_message)).getText().toString();
    }

    private JSONObject error(int index) throws Exception {
        return new JSONObject(answers.get(index).substring("error ".length())).getJSONObject("value");
    }

    private PPApiStandIn.Request lastRequest(String path) {
        return server.received().stream().filter(r -> r.path.equals(path) && accessToken.equals(r.headers.get("access_token")))
                .reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }

    private int count(String path) {
        return (int) server.received().stream().filter(r -> r.path.equals(path) && accessToken.equals(r.headers.get("access_token"))).count();
    }

    private static String config(String store) {
        String config = PPStandIns.config(server);
        return config.substring(0, config.length() - 1) + "," + store + "}";
    }
}
