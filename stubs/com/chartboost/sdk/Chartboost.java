/*
 * Stand-in for the Chartboost SDK, which Maven Central does not serve: only what the ad SDK's
 * Chartboost adapter calls. Caching a rewarded ad answers loaded, or no ad found for a location
 * starting with "nofill"; a show calls back shown, rewarded and dismissed.
 */
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;

public final class Chartboost {
    private static boolean started;

    private Chartboost() {
    }

    /** Starts when both the app id and signature are given; the callback gets null on success. */
    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId.isEmpty() || appSignature.isEmpty()) {
                callback.onStartCompleted(new StartError());
            } else {
                started = true;
                callback.onStartCompleted(null);
            }
        });
    }

    public static void setLoggingLevel(LoggingLevel level) {
    }

    public static String getSDKVersion() {
        return "9.11.0";
    }

    public static boolean isSdkStarted() {
        return started;
    }
}
