// Stand-in for the ONE store IAP SDK v16 (com.skplanet.dodo), which Maven Central does not serve.
// Unpaid: a payment request is not sent (empty request id), so no purchase happens.
package com.skplanet.dodo;

import android.content.Context;

import com.skplanet.dodo.helper.PaymentParams;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String eventType, String errorCode, String message);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public String sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        return "";
    }

    public void exit() {
    }
}
