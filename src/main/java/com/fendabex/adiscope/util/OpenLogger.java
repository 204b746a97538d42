package com.fendabex.adiscope.util;

import android.util.Log;

/** The SDK's public log lines (always written, tag "Adiscope"). */
public final class OpenLogger {
    private static final String TAG = "Adiscope";

    private OpenLogger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logw(String message) {
        Log.w(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }
}
