package standin.pp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * For the start and the tests: the Play Store's billing service, which Robolectric has not, so that
 * Google Play Billing (the real library) connects. It sells what the PP API stand-in sells, each at
 * its price in won, owns what a test paid for until it is consumed, and its buy screen (another
 * app's) answers when the user leaves it ({@link #canceled()}), picks the app's own billing where
 * the app offers it ({@link #userChoice()}), or, in a test only, when the test pays ({@link #paid()}).
 * The library binds it as com.android.vending.billing.IInAppBillingService, an interface of the
 * library's own (its obfuscated name below).
 */
public final class PlayBilling {

    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BUY = "com.android.vending.billing.PURCHASE";
    private static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    private final Application app;
    /** What is owned: purchase token and the purchase's JSON, signature and product type. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private Bundle buying; // the last buy request: sku, type, accountId
    private int orders;

    private PlayBilling(Application app) {
        this.app = app;
    }

    /** Puts the billing service on the device's Play Store (PPStandIns.installPlayStore first). */
    public static PlayBilling install(Application app) throws ClassNotFoundException {
        PlayBilling store = new PlayBilling(app);
        Class<?> service = Class.forName("com.google.android.gms.internal.play_billing.zzan");
        Binder binder = new Binder();
        IInterface billing = (IInterface) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : store.answer(method.getName(), args));
        binder.attachInterface(billing, "com.android.vending.billing.IInAppBillingService");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(SERVICE);
        packageManager.addIntentFilterForService(SERVICE, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage(SERVICE.getPackageName()).setComponent(SERVICE), SERVICE, binder);
        return store;
    }

    /**
     * The buy screen's answer to the last buy request: paid. The purchase is owned from now on and
     * carries the request's account id (the app's obfuscated account id); the PP API stand-in is told
     * Google Play paid it.
     */
    public Intent paid() throws JSONException, IOException {
        orders++;
        String token = "play-token-" + orders;
        String json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", app.getPackageName())
                .put("productId", buying.getString("sku")).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("obfuscatedAccountId", buying.getString("accountId")).put("quantity", 1)
                .put("acknowledged", false).toString();
        owned.put(token, new String[] {json, "play-signature-" + orders, buying.getString("type")});
        PPStandIns.sharedServer().paid("GOOGLEPLAY", json, "play-signature-" + orders);
        ArrayList<String> data = new ArrayList<>();
        data.add(json);
        ArrayList<String> signatures = new ArrayList<>();
        signatures.add("play-signature-" + orders);
        return new Intent().putExtra("RESPONSE_CODE", 0).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data)
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures);
    }

    /**
     * The buy screen's answer to the last buy request where the app offers its own billing too (user
     * choice billing): the user picked the app's, which gets an external transaction token.
     */
    public Intent userChoice() throws JSONException {
        if (!buying.getBoolean("userChoice")) throw new IllegalStateException("the app offers no billing of its own for " + buying.getString("sku"));
        orders++;
        String choice = new JSONObject().put("externalTransactionToken", "external-" + orders)
                .put("products", new JSONArray().put(new JSONObject().put("productId", buying.getString("sku")).put("productType", buying.getString("type"))))
                .toString();
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("ALTERNATIVE_BILLING_USER_CHOICE_DATA", choice);
    }

    /** The buy screen's answer when the user leaves it (RESULT_CANCELED): Play's user cancel. */
    public static Intent canceled() {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    /** Whether the intent is for the buy screen. */
    public static boolean buyScreen(Intent intent) {
        return BUY.equals(intent.getAction()) && SERVICE.getPackageName().equals(intent.getPackage());
    }

    /** The purchase tokens owned now. */
    public Set<String> owned() {
        return owned.keySet();
    }

    private Object answer(String method, Object[] args) throws JSONException {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        switch (method) {
            case "zza": // isBillingSupported and its extra-params form: billing works
            case "zzy":
            case "zzc":
                return 0;
            case "zzl": // product details of ITEM_ID_LIST (type args[2]): those the PP API stand-in sells as that type
                ArrayList<String> details = new ArrayList<>();
                for (String sku : ((Bundle) args[3]).getStringArrayList("ITEM_ID_LIST")) {
                    Map.Entry<String, Integer> product = PPApiStandIn.product(sku);
                    if (product == null || !args[2].equals(product.getKey().equals("SUBSCRIPTION") ? "subs" : "inapp")) continue;
                    JSONObject price = new JSONObject().put("priceAmountMicros", product.getValue() * 1_000_000L)
                            .put("priceCurrencyCode", "KRW").put("formattedPrice", String.format(Locale.ROOT, "₩%,d", product.getValue()));
                    JSONObject detail = new JSONObject().put("productId", sku).put("type", args[2]).put("title", sku).put("name", sku)
                            .put("description", sku).put("skuDetailsToken", "details-" + sku);
                    if (args[2].equals("inapp")) detail.put("oneTimePurchaseOfferDetails", price);
                    else detail.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject().put("basePlanId", "monthly")
                            .put("offerIdToken", "offer-" + sku).put("pricingPhases", new JSONArray().put(price.put("billingPeriod", "P1M").put("recurrenceMode", 1)))));
                    details.add(detail.toString());
                }
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            case "zzg": // the buy intent for sku args[2] of type args[3]: the buy screen
                buying = new Bundle();
                buying.putString("sku", (String) args[2]);
                buying.putString("type", (String) args[3]);
                buying.putString("accountId", ((Bundle) args[5]).getString("accountId"));
                buying.putBoolean("userChoice", ((Bundle) args[5]).getBoolean("enableAlternativeBilling"));
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(BUY)
                        .setPackage(SERVICE.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            case "zzi": // the owned purchases of type args[2]
            case "zzj":
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String[] purchase : owned.values()) {
                    if (!purchase[2].equals(args[2])) continue;
                    skus.add(new JSONObject(purchase[0]).getString("productId"));
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            case "zze": // consume the purchase of token args[2]
                answer.putInt("RESPONSE_CODE", owned.remove((String) args[2]) == null ? 8 : 0);
                return answer;
            default: // acknowledge and the rest: done
                return answer;
        }
    }
}
