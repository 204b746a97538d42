/*
 * Startup checks called from PPSdk.initialize. Three methods ask PackageManager for the component
 * info of PPActivity, PPProvider and PPReceiver to confirm that each is declared in the manifest,
 * and one confirms that the app id, key and secret are set. Each failure throws PPInitException
 * with a message that says what to add. A lookup exception is printed and then turned into that
 * same exception.
 */
package com.brareno;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.brareno.app.PPApp;
import com.brareno.base.exception.PPInitException;

public class PPValidate {
    private static final String PP_ACTIVITY_NOT_FOUND_REASON = "PPActivity is not declared in the AndroidManifest.xml, please add com.brareno.PPActivity to your AndroidManifest.xml file.";
    private static final String PP_PROVIDER_NOT_FOUND_REASON = "PPProvider is not declared in the AndroidManifest.xml, please add com.brareno.PPProvider to your AndroidManifest.xml file.";
    private static final String PP_RECEIVER_NOT_FOUND_REASON = "PPReceiver is not declared in the AndroidManifest.xml, please add com.brareno.PPReceiver to your AndroidManifest.xml file.";
    private static final String PP_APP_ID_NOT_FOUND_REASON = "PPAppId is not declared in the String.xml, please add pp_app_id to your string.xml file or App().setAppId to PPConfig";
    private static final String PP_APP_KEY_NOT_FOUND_REASON = "PPAppKey is not declared in the String.xml, please add pp_app_id to your string.xml file or App().setAppKey to PPConfig";
    private static final String PP_APP_SECRET_NOT_FOUND_REASON = "PPAppSecret is not declared in the String.xml, please add pp_app_id to your string.xml file or App().setAppSecret to PPConfig";

    private PPValidate() {
    }

    static void hasPPActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ActivityInfo activityInfo = null;
        // A null package manager leaves activityInfo null, so the method falls through to the
        // exception below.
        if (packageManager != null) {
            ComponentName cn = new ComponentName(context, PPActivity.class);
            try {
                // An undeclared component raises NameNotFoundException, which is printed here;
                // activityInfo stays null, and the throw below reports it.
                activityInfo = packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (activityInfo == null) {
            throw new PPInitException(PP_ACTIVITY_NOT_FOUND_REASON);
        }
    }

    static void hasPPProvider(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo providerInfo = null;

        // Same pattern as hasPPActivity: a null manager or a failed lookup both end in
        // PPInitException.
        if (packageManager != null) {
            ComponentName cn = new ComponentName(context, PPProvider.class);
            try {
                providerInfo = packageManager.getProviderInfo(cn, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (providerInfo == null) {
            throw new PPInitException(PP_PROVIDER_NOT_FOUND_REASON);
        }
    }

    static void hasPPReceiver(Context context) {
        ActivityInfo receiverInfo = null;
        ComponentName cn = new ComponentName(context, PPReceiver.class);
        try {
            // Receivers are looked up with getReceiverInfo, which returns ActivityInfo, so
            // receiverInfo has that type.
            receiverInfo = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (receiverInfo == null) {
            throw new PPInitException(PP_RECEIVER_NOT_FOUND_REASON);
        }
    }

    static void checkApplicationInfo() {

        // An id of 0 counts as unset, while the key and secret fail on null or empty strings. The
        // order is id, key, secret, so only the first missing value is reported.
        if (PPApp.getAppId() == 0) {
            throw new PPInitException(PP_APP_ID_NOT_FOUND_REASON);
        }

        if (TextUtils.isEmpty(PPApp.getAppKey())) {
            throw new PPInitException(PP_APP_KEY_NOT_FOUND_REASON);
        }

        if (TextUtils.isEmpty(PPApp.getAppSecret())) {
            throw new PPInitException(PP_APP_SECRET_NOT_FOUND_REASON);
        }
    }

}
