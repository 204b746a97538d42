/*
 * Declares the purchase entry points and hands out one shared implementation. The four purchase
 * overloads add, in turn, a PG flag, a user payload, and a ci value with its issue date.
 * finishPurchase closes a payment by its pay id, and retryUnfinishedPurchase reports a list of
 * IAPResult. Factory.getInstance always returns the same PPPurchaseImpl.
 */
package com.brareno.purchase;

import android.app.Activity;
import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.internal.PPPurchaseImpl;

import java.util.List;

public interface PPPurchase {
    void purchase(Activity activity, String inAppId, PPCallback<IAPResult> callback);

    void purchase(Activity activity, String inAppId, boolean usePgIap, PPCallback<IAPResult> delegate);

    void purchase(Activity activity, String inAppId, boolean usePgIap, String userPayload, PPCallback<IAPResult> callback);

    void purchase(Activity activity, String inAppId, boolean usePgIap, String userPayload, String ci, String ciIssueDate, PPCallback<IAPResult> callback);

    void finishPurchase(Context context, String payId, PPCallback<Boolean> callback);

    void retryUnfinishedPurchase(Context context, PPCallback<List<IAPResult>> callback);

    class Factory {

        private Factory() {
        }

        /**
         * @return PPPurchase 객체
         */
        public static PPPurchase getInstance() {
            return PPPurchase.Factory.InstanceHolder.instance;
        }

        /**
         * The JVM initialises this holder class only on the first getInstance call, so the
         * implementation is created lazily and exactly once, with class initialisation making that
         * thread-safe.
         */
        private static final class InstanceHolder {
            static final PPPurchase instance = new PPPurchaseImpl();
        }
    }
}
