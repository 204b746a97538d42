/*
 * Stand-in for the Vungle (Liftoff) 7 SDK, which Maven Central does not serve: only what the ad
 * SDK's Vungle adapter calls. A load answers loaded, or no fill (AD_NO_FILL) for a placement id
 * starting with "nofill"; a play calls back start, impression, rewarded (rewarded ads) and end.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    private static boolean initialized;

    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onError(new VungleError(6, "app id is missing"));
            } else {
                initialized = true;
                listener.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getSdkVersion() {
        return "7.6.3";
    }
}
