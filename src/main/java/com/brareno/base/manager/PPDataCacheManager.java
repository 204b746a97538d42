/*
 * Two-level key-value cache. A process-wide singleton pairs an in-memory Bundle with a private
 * SharedPreferences file named pp_shared. Writes go to both levels, and the file write is queued
 * through apply. Reads try memory first; on a miss they load from the file and copy the result
 * into memory, so later reads skip the file. initialize must run first: the getters and setters
 * dereference the singleton directly and throw NullPointerException, and only calls that reach
 * getSharedPreferences first raise PPInitException.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public final class PPDataCacheManager {

    private final static PPLogger logger = PPLoggerFactory.getLogger(PPDataCacheManager.class);

    private static final String KEY_SHARED_PREF = "pp_shared";

    /**
     * Set once by initialize and never replaced; later initialize calls are ignored even when they
     * pass a different context.
     */
    private static PPDataCacheManager cache;

    public static synchronized void initialize(Context context) {
        if (cache != null) {
            return;
        }
        // Uses the application context when one is available, so the singleton does not hold on to
        // an activity.
        context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        cache = new PPDataCacheManager(context);
        logger.d("PPDataCacheManager initialize");
    }

    private static synchronized SharedPreferences getSharedPreferences() {
        // Throws PPInitException when initialize has not run.
        if (cache == null) {
            throw new PPInitException();
        }
        synchronized (PPDataCacheManager.class) {
            return cache.mFile;
        }
    }

    private static synchronized SharedPreferences.Editor getEditor() {
        // Each write opens its own editor, so every put is applied separately.
        return getSharedPreferences().edit();
    }

    private final Bundle mMemory;
    private final SharedPreferences mFile;

    private PPDataCacheManager(Context context) {
        context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mMemory = new Bundle();
        mFile = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static synchronized void putBoolean(String key, boolean value) {
        // Memory is updated first, so reads in this process see the value at once, even before
        // apply has written the file.
        cache.mMemory.putBoolean(key, value);
        getEditor().putBoolean(key, value).apply();
        logger.d("insert cache %s : %b", key, value);
    }

    public static synchronized void putInt(String key, int value) {
        cache.mMemory.putInt(key, value);
        getEditor().putInt(key, value).apply();
        logger.d("insert cache %s : %d", key, value);
    }

    public static synchronized void putLong(String key, long value) {
        cache.mMemory.putLong(key, value);
        getEditor().putLong(key, value).apply();
        logger.d("insert cache %s : %d", key, value);
    }

    public static synchronized void putString(String key, String value) {
        cache.mMemory.putString(key, value);
        getEditor().putString(key, value).apply();
        logger.d("insert cache %s : %s", key, value);
    }

    public static synchronized String getString(String key, String def) {
        // A null from memory counts as a miss. When the key is in neither level, def is what gets
        // cached: getString("k", "a") followed by getString("k", "b") returns "a" both times.
        String value = cache.mMemory.getString(key);
        if (value == null) {
            value = getSharedPreferences().getString(key, def);
            cache.mMemory.putString(key, value);
            logger.d("select file cache %s : %s", key, value);
        } else {
            logger.d("select memory cache %s : %s", key, value);
        }
        return value;
    }

    public static synchronized int getInt(String key, int def) {
        int value;
        if (cache.mMemory.containsKey(key)) {
            value = cache.mMemory.getInt(key);
            logger.d("select memory cache %s : %d", key, value);
        } else {
            value = getSharedPreferences().getInt(key, def);
            // The default is cached on a miss, so with nothing stored, getInt(k, 5) followed by
            // getInt(k, 7) returns 5 both times; getLong and getBoolean behave the same way.
            cache.mMemory.putInt(key, value);
            logger.d("select file cache %s : %d", key, value);
        }
        return value;
    }

    public static synchronized long getLong(String key, long def) {
        long value;

        if (cache.mMemory.containsKey(key)) {
            value = cache.mMemory.getLong(key);
            logger.d("select memory cache %s : %d", key, value);
        } else {
            value = getSharedPreferences().getLong(key, def);
            cache.mMemory.putLong(key, value);
            logger.d("select file cache %s : %d", key, value);
        }
        return value;
    }

    public static synchronized boolean getBoolean(String key, boolean def) {
        boolean value;

        if (cache.mMemory.containsKey(key)) {
            value = cache.mMemory.getBoolean(key);
            logger.d("select memory cache %s : %b", key, value);
        } else {
            value = getSharedPreferences().getBoolean(key, def);
            cache.mMemory.putBoolean(key, value);
            logger.d("select file cache %s : %b", key, value);
        }
        return value;
    }

    public static synchronized boolean containsKey(String key) {
        boolean value;

        // True when either level holds the key. Unlike the getters, this does not copy a file hit
        // into memory.
        if (cache.mMemory.containsKey(key)) {
            value = true;
        } else {
            value = getSharedPreferences().contains(key);
        }
        return value;
    }

    public static synchronized void remove(String key) {
        // Removes the key from the file and then from memory. Both steps run under the class lock,
        // so other calls through this class never see only one of them done.
        getEditor().remove(key).apply();
        cache.mMemory.remove(key);
        logger.d("delete cache %s", key);
    }

    /**
     * 메모리와 영구저장 데이터를 모두 지운다.
     */
    public static synchronized void clear() {
        getEditor().clear().apply();
        cache.mMemory.clear();
        logger.d("clear cache");
    }
}
