package com.fendabex.adiscope.core.consent;

import android.content.Context;
import android.content.SharedPreferences;

import android.os.Bundle;

import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall's stored flags and usage records. Flag changes are collected between prepare() and
 * applyChanges(), which writes them at once; the offerwall screen's state, tab durations and first
 * steps are stored as they come.
 */
public final class OfferwallEvents {
    private static final String PREFERENCES = "adiscope_offerwall_events";
    private static final Map<String, Boolean> pending = new HashMap<>();

    private OfferwallEvents() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static boolean isSet(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    private static void set(String key, boolean value) {
        synchronized (pending) {
            pending.put(key, value);
        }
    }

    /** Starts a new set of changes. */
    public static void prepare() {
        synchronized (pending) {
            pending.clear();
        }
    }

    /** Writes the changes made since prepare(). */
    public static void applyChanges(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        synchronized (pending) {
            for (Map.Entry<String, Boolean> entry : pending.entrySet()) {
                editor.putBoolean(entry.getKey(), entry.getValue());
            }
            pending.clear();
        }
        editor.apply();
    }

    public static boolean isFirstFlagSet(Context context) {
        return isSet(context, "flag1");
    }

    public static void setFirstFlag(Context context, boolean value) {
        set("flag1", value);
    }

    public static boolean isSecondFlagSet(Context context) {
        return isSet(context, "flag2");
    }

    public static void setSecondFlag(Context context, boolean value) {
        set("flag2", value);
    }

    public static boolean isThirdFlagSet(Context context) {
        return isSet(context, "flag3");
    }

    public static void setThirdFlag(Context context, boolean value) {
        set("flag3", value);
    }

    public static boolean isFourthFlagSet(Context context) {
        return isSet(context, "flag4");
    }

    public static void setFourthFlag(Context context, boolean value) {
        set("flag4", value);
    }

    public static boolean isFifthFlagSet(Context context) {
        return isSet(context, "flag5");
    }

    public static void setFifthFlag(Context context, boolean value) {
        set("flag5", value);
    }

    public static boolean isSixthFlagSet(Context context) {
        return isSet(context, "flag6");
    }

    public static void setSixthFlag(Context context, boolean value) {
        set("flag6", value);
    }

    public static boolean isSeventhFlagSet(Context context) {
        return isSet(context, "flag7");
    }

    public static void setSeventhFlag(Context context, boolean value) {
        set("flag7", value);
    }

    public static boolean isEighthFlagSet(Context context) {
        return isSet(context, "flag8");
    }

    public static void setEighthFlag(Context context, boolean value) {
        set("flag8", value);
    }

    private static final String KEY_VISIBLE = "SHARED_OFFERWALL_VISIBLE";
    private static final String KEY_ACTIVE = "SHARED_OFFERWALL_ACTIVE";
    private static final String KEY_STEP = "SHARED_OFFERWALL_STEP_";

    public static void setOfferwallVisible(Context context, boolean visible) {
        preferences(context).edit().putBoolean(KEY_VISIBLE, visible).apply();
    }

    /** Forgets the last offerwall visit: its active state and its first steps. */
    public static void clearOfferwallState(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit().remove(KEY_ACTIVE);
        for (int step = 1; step <= 5; step++) {
            editor.remove(KEY_STEP + step);
        }
        editor.apply();
    }

    public static boolean isOfferwallActive(Context context) {
        return preferences(context).getBoolean(KEY_ACTIVE, false);
    }

    public static void setOfferwallActive(Context context, boolean active) {
        preferences(context).edit().putBoolean(KEY_ACTIVE, active).apply();
    }

    /** Stores a tab's click and scroll durations under their keys. */
    public static void saveDurations(Context context, String clickKey, long clickDuration, String scrollKey, long scrollDuration) {
        Utils.saveLong(context, clickKey, clickDuration);
        Utils.saveLong(context, scrollKey, scrollDuration);
    }

    public static long loadDuration(Context context, String key) {
        return Utils.loadLong(context, key);
    }

    /** Records which tab the user went to at the given step of the visit. */
    public static void logStep(Context context, int step, String tab) {
        preferences(context).edit().putString(KEY_STEP + step, tab).apply();
    }

    /** An event of the V2 offerwall, sent with the analytics reports. */
    public static void logEvent(Context context, String name) {
        ReportLogQueue.getInstance().logEvent(name, new Bundle());
    }

    /** An event for the app's own analytics; this app has none, so it goes to the SDK's log. */
    public static void logFirebaseEvent(Context context, String name) {
        Logger2.logInfo("event " + name);
    }

    /** Counts the user's swipes of the V2 offerwall's top carousel. */
    public static void onCarouselSwiped(Context context) {
        Utils.saveLong(context, "SHARED_OFFERWALL_CAROUSEL_SWIPE", Utils.loadLong(context, "SHARED_OFFERWALL_CAROUSEL_SWIPE") + 1);
    }
}
