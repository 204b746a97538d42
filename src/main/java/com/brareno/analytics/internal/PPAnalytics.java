package com.brareno.analytics.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.task.PPWorkTask;

/**
 * The device's advertising id, sent with logins and the install referrer.
 */
public final class PPAnalytics {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPAnalytics.class);

    private PPAnalytics() {
    }

    /**
     * Reads the advertising id off the main thread. A device without Google Play services has
     * none: the callback then gets an empty id, so the request it goes with still runs.
     */
    public static PPWorkTask<Context, String> requestAdid(Context context, PPCallback<String> callback) {
        return new PPWorkTask<Context, String>(callback) {
            @Override
            protected String doWork(Context param) throws PPException {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(param);
                    return info.getId() == null ? "" : info.getId();
                } catch (Exception e) {
                    logger.w("advertising id not available : %s", e.toString());
                    return "";
                }
            }
        }.execute(context.getApplicationContext());
    }
}
