// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
