// Stand-in for Samsung In-App Purchase (Galaxy Store IAP SDK), which Maven Central does not serve.
// Unpaid: a payment fails (the store is not available), nothing is owned, nothing can be consumed.
// Each answer comes later on the main thread, as the store's would.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public class IapHelper extends HelperDefine {

    private static IapHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        handler.post(() -> listener.onPayment(new ErrorVo(IAP_ERROR_NOT_AVAILABLE_SHOP, "Galaxy Store is not available"), null));
        return true;
    }

    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        handler.post(() -> listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<>()));
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        handler.post(() -> listener.onConsumePurchasedItems(new ErrorVo(IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "not owned: " + purchaseIds), new ArrayList<>()));
        return true;
    }
}
