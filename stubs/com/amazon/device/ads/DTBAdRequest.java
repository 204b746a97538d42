/*
 * Stand-in for Amazon Publisher Services (APS), which Maven Central does not serve: only what the
 * ad SDK's MAX adapter calls. A bid request answers a bid for a slot unless its id starts with
 * "nofill", then a failure.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize size;

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... sizes) {
        size = sizes.length > 0 ? sizes[0] : null;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (size == null || size.slotId == null || size.slotId.startsWith("nofill")) {
                callback.onFailure(new AdError("no bid"));
            } else {
                callback.onSuccess(new DTBAdResponse(size.slotId));
            }
        });
    }
}
