// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
package com.gaa.sdk.iap;

public class PurchaseData {
    private String orderId;
    private String productId;
    private long purchaseTime;
    private String purchaseId;
    private String purchaseToken;
    private String developerPayload;
    private int quantity;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getQuantity() {
        return quantity;
    }
}
