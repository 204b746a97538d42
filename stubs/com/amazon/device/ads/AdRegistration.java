/*
 * Stand-in for Amazon Publisher Services (APS), which Maven Central does not serve: only what the
 * ad SDK's MAX adapter calls. A bid request answers a bid for a slot unless its id starts with
 * "nofill", then a failure.
 */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static boolean initialized;

    private AdRegistration() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static AdRegistration getInstance(String appId, Context context) {
        initialized = appId != null && !appId.isEmpty();
        return new AdRegistration();
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }
}
