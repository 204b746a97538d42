// Stand-in for Samsung In-App Purchase (Galaxy Store IAP SDK), which Maven Central does not serve.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private String paymentId;
    private String purchaseId;
    private String itemId;
    private String type;

    public String getPaymentId() {
        return paymentId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }
}
