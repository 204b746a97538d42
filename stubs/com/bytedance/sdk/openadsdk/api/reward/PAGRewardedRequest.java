/*
 * Stand-in for the Pangle SDK, which Maven Central does not serve: only what the ad SDK's Pangle
 * adapter calls. A load answers loaded, or not filled for a placement id starting with "nofill";
 * a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.bytedance.sdk.openadsdk.api.reward;

import java.util.Map;

public class PAGRewardedRequest {
    public void setExtraInfo(Map<String, Object> extraInfo) {
    }
}
