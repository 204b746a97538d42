/*
 * Gson-mapped server response listing the personalised local push configs to schedule;
 * PPLocalPushHelper reads the list only after isLocalPushRegisterRequired confirms it is non-null
 * and non-empty.
 */
package com.brareno.push.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PPLocalPushPersonalInfo {

    @SerializedName("localPushPersonalV2RegisterConfigs")
    List<PPLocalPushPersonalRegisterConfig> localPushPersonalV2RegisterConfigs;

    public List<PPLocalPushPersonalRegisterConfig> getLocalPushPersonalV2RegisterConfigs() {
        return localPushPersonalV2RegisterConfigs;
    }

    public void setLocalPushPersonalV2RegisterConfigs(List<PPLocalPushPersonalRegisterConfig> localPushPersonalV2RegisterConfigs) {
        this.localPushPersonalV2RegisterConfigs = localPushPersonalV2RegisterConfigs;
    }

    /**
     * False for both a missing and an empty list, which the helper treats as nothing to register
     * and reports as success.
     */
    public boolean isLocalPushRegisterRequired() {
        return localPushPersonalV2RegisterConfigs != null && !localPushPersonalV2RegisterConfigs.isEmpty();
    }

    @Override
    public String toString() {
        return "PPLocalPushPersonalInfo{" +
                "localPushPersonalV2RegisterConfigs=" + localPushPersonalV2RegisterConfigs +
                '}';
    }
}
