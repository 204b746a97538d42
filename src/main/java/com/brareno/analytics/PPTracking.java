package com.brareno.analytics;

import android.content.Context;

import com.brareno.analytics.internal.PPTrackingImpl;

/**
 * Tracking events of the game and the SDK (e.g. a purchase), logged under a category.
 */
public interface PPTracking {

    /**
     * Logs the event: data is a JSON object of values, or a plain action name.
     */
    void logTrackingEvent(Context context, String category, String data);

    class Factory {
        private Factory() {
        }

        public static PPTracking getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            private static final PPTracking instance = new PPTrackingImpl();
        }
    }
}
