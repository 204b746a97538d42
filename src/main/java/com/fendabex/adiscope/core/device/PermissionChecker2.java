package com.fendabex.adiscope.core.device;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether the app holds runtime permissions. */
public final class PermissionChecker2 {
    private PermissionChecker2() {
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        if (permissions == null) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
