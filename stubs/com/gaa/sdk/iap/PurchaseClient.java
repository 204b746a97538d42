// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
// Unpaid: the billing service is not available, nothing is owned, nothing can be consumed.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class PurchaseClient {

    private final PurchasesUpdatedListener listener;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return 0;
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        stateListener.onSetupFinished(new IapResult(IapResult.RESULT_SERVICE_UNAVAILABLE, "ONE store is not available"));
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        listener.onPurchasesUpdated(new IapResult(IapResult.RESULT_SERVICE_UNAVAILABLE, "ONE store is not available"), null);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        responseListener.onPurchasesResponse(new IapResult(IapResult.RESULT_OK, ""), new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        consumeListener.onConsumeResponse(new IapResult(IapResult.RESULT_SERVICE_UNAVAILABLE, "ONE store is not available"), null);
    }

    public void endConnection() {
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBase64PublicKey(String publicKey) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }
}
