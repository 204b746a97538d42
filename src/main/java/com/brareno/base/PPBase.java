/*
 * Declares the SDK's base service and hands out one shared PPBaseImpl through Factory.getInstance.
 */
package com.brareno.base;

import android.content.Context;

import com.brareno.base.internal.PPBaseImpl;

public interface PPBase {
    void initialize(Context context);

    String getSdkVersion();

    Context getAppContext();

    boolean isAppForeground();

    class Factory {
        private Factory() {
        }

        public static PPBase getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * The holder class is initialized only on the first getInstance call, so the instance is
         * created lazily and once.
         */
        private static final class InstanceHolder {
            static final PPBase instance = new PPBaseImpl();
        }
    }
}
