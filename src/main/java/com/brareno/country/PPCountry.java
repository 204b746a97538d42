/*
 * Callback-based lookups of the device country and of a product's currency, with a Factory that
 * returns one shared PPCountryImpl.
 */
package com.brareno.country;

import android.content.Context;

import com.brareno.base.callback.PPCallback;

public interface PPCountry {

    void getCountry(PPCallback<String> callback);

    void getCurrency(Context context, String productId, PPCallback<String> callback);

    class Factory {

        private Factory() {
        }

        public static PPCountry getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * Created lazily on the first getInstance call; JVM class initialization ensures the
         * creation happens once.
         */
        private static final class InstanceHolder {

            static final PPCountry instance;

            static {
                instance = new PPCountryImpl();
            }
        }
    }
}
