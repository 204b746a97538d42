/*
 * Fetches a Firebase Cloud Messaging registration token and delivers it through a PPCallback.
 * getFcmToken runs guard checks in order: Play services through checkPlayServices, then the two
 * required string resources. It fails the callback with code -1 at the first check that does not
 * pass. Only after all of them pass does it initialize the default FirebaseApp when none exists
 * and request the token asynchronously, so the token arrives later on a task listener rather than
 * on this call.
 */
package com.brareno.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPFcmUtil {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPFcmUtil.class);

    private PPFcmUtil() {}

    public static void getFcmToken(final Context context, final PPCallback<String> callback) {
        try {
            if (!checkPlayServices(context)) {
                callback.onFail(new PPException(-1, "Firebase error, Google Play service is not available."));
                return;
            }
            if(TextUtils.isEmpty(PPAppUtil.getString(context, "google_app_id"))) {
                callback.onFail(new PPException(-1, "if you want use Firebase, set 'google_app_id' in the string.xml"));
                return;
            }

            if(TextUtils.isEmpty(PPAppUtil.getString(context, "gcm_defaultSenderId"))){
                callback.onFail(new PPException(-1, "if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml"));
                return;
            }

            // initializeApp runs only when no FirebaseApp exists yet, so repeated calls do not
            // initialize twice; FirebaseMessaging.getInstance() below needs a default app to be
            // present.
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
            }

            // The listener runs after getFcmToken has returned, so the surrounding catch does not
            // cover it. A failed task reports onFail with the task's exception as the cause.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // Task failed, report the error to the callback
                        if (!task.isSuccessful()) {
                            callback.onFail(new PPException(-1, "Fetching FCM registration token failed", task.getException()));
                            return;
                        }

                        String token = task.getResult();
                        callback.onSuccess(token);
                    });
        } catch (Exception e) {
            callback.onFail(new PPException(-1, "Failed to complete fcm token", e));
        }
    }

    /**
     * Returns true when Play services is available and also when the error code is
     * user-resolvable, logging that code as a warning. Only a result that is not resolvable
     * returns false, so getFcmToken can go on to request a token on a device that still has to
     * resolve its Play services state.
     */
    private static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                logger.w("checkPlayService, resultCode : %d", result);
                return true;
            }
            logger.e("checkPlayService, This device is not supported.");
            return false;
        }
        return true;
    }

}
