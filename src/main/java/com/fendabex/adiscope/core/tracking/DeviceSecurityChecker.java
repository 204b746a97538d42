package com.fendabex.adiscope.core.tracking;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is one the offerwall serves no campaigns on: rooted, an emulator, or
 * with a hooking framework loaded.
 */
public class DeviceSecurityChecker {
    private static final DeviceSecurityChecker instance = new DeviceSecurityChecker();
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su"
    };
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS$2"
    };

    public static DeviceSecurityChecker getInstance() {
        return instance;
    }

    /** Rooted: a test-keys build or an su binary. */
    public boolean checkRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** An emulator, by its build facts. */
    public boolean checkEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /** A hooking framework's classes can be loaded. */
    public boolean checkHooked() {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public boolean isSystemRestricted() {
        return checkRooted();
    }

    public boolean isAppRestricted(Context context) {
        return checkEmulator(context);
    }

    public boolean isEnvironmentRestricted() {
        return checkHooked();
    }
}
