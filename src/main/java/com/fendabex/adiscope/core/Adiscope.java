package com.fendabex.adiscope.core;

import com.fendabex.adiscope.util.Utils;

/** The SDK's static face. */
public final class Adiscope {
    private Adiscope() {
    }

    public static String getSDKVersion() {
        return Utils.getSdkVersion();
    }
}
