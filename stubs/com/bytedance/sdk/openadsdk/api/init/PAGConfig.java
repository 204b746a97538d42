/*
 * Stand-in for the Pangle SDK, which Maven Central does not serve: only what the ad SDK's Pangle
 * adapter calls. A load answers loaded, or not filled for a placement id starting with "nofill";
 * a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;

    private PAGConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
