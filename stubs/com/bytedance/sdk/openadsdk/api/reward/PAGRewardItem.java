/*
 * Stand-in for the Pangle SDK, which Maven Central does not serve: only what the ad SDK's Pangle
 * adapter calls. A load answers loaded, or not filled for a placement id starting with "nofill";
 * a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    private final long rewardAmount;
    private final String rewardName;

    PAGRewardItem(long rewardAmount, String rewardName) {
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
