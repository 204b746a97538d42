/*
 * Entry point for opening the customer center from an Activity, by category with or without a URL,
 * reporting through a Void callback. The Factory returns one shared PPCustomerCenterImpl.
 */
package com.brareno.customercenter;

import android.app.Activity;

import com.brareno.base.callback.PPCallback;
import com.brareno.customercenter.internal.PPCustomerCenterImpl;

public interface PPCustomerCenter {

    /**
     * 고객센터를 url의 category 페이지로 엽니다 (url이 없으면 기본 페이지)
     */
    void openCustomerCenter(
            Activity activity,
            String url,
            String category,
            PPCallback<Void> callback
    );

    /**
     * 고객센터를 category의 기본 페이지로 엽니다
     */
    void openCustomerCenter(Activity activity, String category, PPCallback<Void> callback);

    class Factory {

        private Factory() {
        }

        public static PPCustomerCenter getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * The holder class defers creating the instance until the first getInstance call, and JVM
         * class initialization ensures that happens once.
         */
        private static final class InstanceHolder {

            static final PPCustomerCenter instance;

            static {
                instance = new PPCustomerCenterImpl();
            }
        }
    }
}
