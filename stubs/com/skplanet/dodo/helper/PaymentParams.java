// Stand-in for the ONE store IAP SDK v16 (com.skplanet.dodo), which Maven Central does not serve.
package com.skplanet.dodo.helper;

public class PaymentParams {

    public static class Builder {
        public Builder(String appId, String productId) {
        }

        public Builder addTid(String tid) {
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams();
        }
    }
}
