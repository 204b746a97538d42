// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesResponseListener {
    void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases);
}
