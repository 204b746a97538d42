// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
package com.gaa.sdk.iap;

public class ConsumeParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseData(PurchaseData purchaseData) {
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams();
        }
    }
}
