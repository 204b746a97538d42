/*
 * Reads the Google advertising id through reflection, so the Play services ads library is needed
 * only at runtime. fetchAdId does the blocking lookup; requestAdIdAsync runs it on a new thread
 * and posts the result, as the obj of a Message, to the caller's Handler. isValidAdId checks the
 * shape of an id, and the last methods are aliases for these.
 */
package com.fendabex.adiscope.core.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public abstract class AuthChecker {

    public static String getAdId(final Context context) {
        return fetchAdId(context);
    }

    public static String fetchAdId(Context context) {
        String adId = "";
        try {
            // If the library is absent, Class.forName throws; the catch below handles this.
            Class<?> aClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method method = aClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, hence the null receiver. The call blocks, and Play
            // services rejects it on the main thread, which also ends in the catch.
            Object adInfoObject = method.invoke(null, context);

            method = adInfoObject.getClass().getDeclaredMethod("getId");
            adId = (String) method.invoke(adInfoObject);
        } catch (Throwable e) {
            Logger2.logError("Exception occurred while getting ADID(Google Advertising Id) in adiscope core module. You should add Google Play Service Ads to get Google ADID. exception : " + e);
            adId = "00000000-0000-0000-0000-000000000000";
        }

        return adId == null ? "" : adId;
    }

    public static void requestAdIdAsync(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = fetchAdId(context);
                // The id travels in obj with what left at 0; the handler's thread decides where
                // the result is handled.
                Message message = Message.obtain();
                message.obj = adId;
                handler.sendMessage(message);
            }
        }).start();
    }

    public static boolean isValidAdId(String adId) {
        // A valid id is non-null, 36 characters long like a hyphenated UUID, and does not start
        // with eight zeros, which rejects fetchAdId's fallback.
        if (adId == null || adId.startsWith("00000000") || adId.length() != 36) {
            return false;
        }
        return true;
    }

    // The names the SDK's files call, each on one of the methods above.
    public static String getAdid(Context context) {
        return getAdId(context);
    }

    public static void requestAdId(Context context, Handler handler) {
        requestAdIdAsync(context, handler);
    }

    public static void requestId(Context context, Handler handler) {
        requestAdIdAsync(context, handler);
    }

    public static boolean isValidId(String adId) {
        return isValidAdId(adId);
    }

    public static boolean isAuthorized(String adId) {
        return isValidAdId(adId);
    }
}
