/*
 * Loads typefaces from app assets at most once per path and reuses them from a shared cache, with
 * every lookup serialized on that cache.
 */
package com.tortara.games.NwAndroidPlugin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {

    private final static String TAG ="Typefaces";
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface get(Context context, String assetPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    typefaceCache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    // A failed load is not cached, so each later call for that path retries and
                    // logs again.
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }
}
