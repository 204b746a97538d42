/*
 * Wraps the OneStore GAA SDK in callback-style helpers for purchasing, listing and consuming
 * in-app items. Every public operation first signs in on the main thread, then builds a
 * PurchaseClient with the stored public key and connects it, and only then runs its store call.
 * Once a client has been obtained, its connection is ended after the result is handed on. The
 * public key is static state read whenever a client is built, so setPublicKey must run before any
 * operation.
 */
package com.brareno.purchase.onestore21;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.auth.OnAuthListener;
import com.gaa.sdk.base.Logger;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PPOneStore {
    /**
     * Passed to setBase64PublicKey for every client that is built; it stays null until
     * setPublicKey is called.
     */
    private static String publicKey;

    public static void setPublicKey(String newPublicKey) {
        publicKey = newPublicKey;
    }

    public static void setLogLevel(int level) {
        Logger.setLogLevel(level);
    }

    /**
     * Reports the sign-in client on success, or a PPOneStoreException with the SDK message on
     * failure. The context must be an Activity, because it is cast for launchSignInFlow.
     */
    private static void login(Context context, Callback<GaaSignInClient> callback) {
        GaaSignInClient client = GaaSignInClient.getClient(context);
        OnAuthListener listener = signInResult -> {
            if (signInResult.isSuccessful()) {
                callback.onSuccess(client);
            } else {
                callback.onFail(new PPOneStoreException("Failed to Log on OneStore: " + signInResult.getMessage()));
            }
        };
        // Posted to the main looper so the sign-in UI starts on the main thread whichever thread
        // called in; the result therefore arrives asynchronously.
        new Handler(Looper.getMainLooper()).post(() -> client.launchSignInFlow((Activity) context, listener));
    }

    /**
     * Overload for operations that do not purchase: an empty listener ignores purchase updates.
     */
    private static void getPurchaseClient(Context context, Callback<PurchaseClient> callback) {
        getPurchaseClient(context, callback, (result, purchases) -> {
        });
    }

    private static void getPurchaseClient(Context context, Callback<PurchaseClient> callback, PurchasesUpdatedListener listener) {
        login(context, new Callback<GaaSignInClient>() {
            @Override
            public void onFail(Exception e) {
                callback.onFail(new PPOneStoreException("failed to log in to OneStore"));
            }

            @Override
            public void onSuccess(GaaSignInClient signInResult) {
                try {
                    // setPublicKey 로 저장한 값이 전달됨
                    PurchaseClient purchaseClient = PurchaseClient.newBuilder(context)
                            .setListener(listener)
                            .setBase64PublicKey(publicKey)
                            .build();

                    // 2: connected
                    if (purchaseClient.getConnectionState() != 2) {
                        // The connection is started only when the state is not 2. The caller gets
                        // the client from onSetupFinished when setup succeeds; otherwise it gets
                        // an exception built from the response code and message.
                        purchaseClient.startConnection(new PurchaseClientStateListener() {
                            public void onSetupFinished(IapResult iapResult) {
                                if (iapResult.isSuccess()) {
                                    callback.onSuccess(purchaseClient);
                                } else {
                                    callback.onFail(new PPOneStoreException("responseCode: " + iapResult.getResponseCode() + ", " + iapResult.getMessage()));
                                }
                            }

                            public void onServiceDisconnected() {
                                // do nothing
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception while building or connecting the client is reported with this
                    // fixed text, and the original cause is dropped.
                    callback.onFail(new PPOneStoreException("exception while getting purchase client"));
                }
            }
        });
    }

    public static void purchase(Activity activity, String inAppId, String productType, String payload, Callback<PurchaseData> callback) {
        // The purchase listener is created before the client exists, so the client is stored here
        // once it connects; this lets the listener end the connection later.
        AtomicReference<PurchaseClient> clientReference = new AtomicReference<>();

        getPurchaseClient(activity, new Callback<PurchaseClient>() {
            @Override
            public void onFail(Exception e) {
                callback.onFail(new PPOneStoreException(e.getMessage()));
            }

            @Override
            public void onSuccess(PurchaseClient purchaseClient) {
                clientReference.set(purchaseClient);

                // Requests one unit of the given product with the developer payload attached. The
                // outcome comes back through the purchase-updated listener below, not from
                // launchPurchaseFlow.
                PurchaseFlowParams flowParams = PurchaseFlowParams.newBuilder()
                        .setProductId(inAppId)
                        .setProductType(productType)
                        .setDeveloperPayload(payload)
                        .setQuantity(1)
                        .build();
                purchaseClient.launchPurchaseFlow(activity, flowParams);
            }
        }, (result, purchases) -> {

            // A failure result is reported with its response code and message, and the connection
            // is closed before returning.
            if (result.isFailure()) {
                callback.onFail(new PPOneStoreException("responseCode: " + result.getResponseCode() + ", " + result.getMessage()));

                PurchaseClient client = clientReference.get();
                if (client != null) client.endConnection();
                return;
            }

            PurchaseData purchase;
            try {
                // Picks the first returned purchase whose product id equals inAppId. For example,
                // records for products A and B with inAppId B yield the B record. If nothing
                // matches, orElseThrow raises, and the catch reports "purchase failed." and closes
                // the connection.
                purchase = purchases.stream()
                        .filter(p -> p.getProductId().equals(inAppId))
                        .findFirst()
                        .orElseThrow(() -> new PPOneStoreException("purchase failed."));

            } catch (Exception e) {
                callback.onFail(new PPOneStoreException(e.getMessage()));
                PurchaseClient client = clientReference.get();
                if (client != null) client.endConnection();
                return;
            }

            // The caller is notified before the connection ends, so the callback runs while the
            // client is still connected.
            callback.onSuccess(purchase);

            PurchaseClient client = clientReference.get();
            if (client != null) client.endConnection();
        });
    }

    private static void queryPurchase(PurchaseClient purchaseClient, Callback<List<PurchaseData>> callback) {
        // Queries with the type "all" and forwards the SDK's list unchanged, or on failure an
        // exception built from the response code. Ending the connection is left to the callers.
        purchaseClient.queryPurchasesAsync("all", (result, purchaseList) -> {
            if (result.isFailure()) {
                callback.onFail(new PPOneStoreException("responseCode: " + result.getResponseCode() + ", " + result.getMessage()));
                return;
            }

            callback.onSuccess(purchaseList);
        });
    }

    public static void queryPurchase(Context context, Callback<List<PurchaseData>> callback) {
        getPurchaseClient(context, new Callback<PurchaseClient>() {
            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(PurchaseClient purchaseClient) {
                queryPurchase(purchaseClient, new Callback<List<PurchaseData>>() {
                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(e);
                        purchaseClient.endConnection();
                    }

                    @Override
                    public void onSuccess(List<PurchaseData> purchaseList) {
                        callback.onSuccess(purchaseList);
                        purchaseClient.endConnection();
                    }
                });
            }
        });
    }

    public static void consumePurchase(Context context, String purchaseToken, Callback<Boolean> callback) {
        getPurchaseClient(context, new Callback<PurchaseClient>() {
            @Override
            public void onFail(Exception e) {
                callback.onFail(new PPOneStoreException(e.getMessage()));
            }

            @Override
            public void onSuccess(PurchaseClient client) {
                queryPurchase(client, new Callback<List<PurchaseData>>() {
                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(new PPOneStoreException(e.getMessage()));
                        client.endConnection();
                    }

                    @Override
                    public void onSuccess(List<PurchaseData> purchaseList) {
                        // Searches the owned purchases for an exact purchase-token match; only
                        // that record is consumed.
                        PurchaseData targetPurchase = purchaseList.stream()
                                .filter(purchase -> purchase.getPurchaseToken().equals(purchaseToken))
                                .findFirst()
                                .orElse(null);

                        // An unknown token is not treated as an error: the caller receives false,
                        // and the connection closes without calling consumeAsync.
                        if (targetPurchase == null) {
                            callback.onSuccess(false);
                            client.endConnection();
                            return;
                        }

                        ConsumeParams consumeParam = ConsumeParams.newBuilder()
                                .setPurchaseData(targetPurchase)
                                .build();

                        // The boolean passed on is the consume result's success flag; the consumed
                        // purchase argument is not used.
                        client.consumeAsync(consumeParam, (consumeResult, consumedPurchase) -> {
                            callback.onSuccess(consumeResult.isSuccess());
                            client.endConnection();
                        });
                    }
                });
            }
        });
    }

    /**
     * Concrete base class with empty handlers, so each caller overrides only the outcomes it
     * needs; an outcome that is not overridden is silently dropped.
     */
    public static class Callback<T> {
        public void onSuccess(T t) {
            // do nothing
        }

        public void onFail(Exception e) {
            // do nothing
        }
    }

    /**
     * Checked exception that carries only a message; code in this class builds new instances from
     * getMessage instead of chaining causes.
     */
    public static class PPOneStoreException extends Exception {
        public PPOneStoreException(String message) {
            super(message);
        }
    }
}
