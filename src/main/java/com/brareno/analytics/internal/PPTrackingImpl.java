package com.brareno.analytics.internal;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.analytics.PPTracking;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPJsonUtil;
import com.brareno.eventLogger.PPEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends tracking events to the SDK's event logger.
 */
public class PPTrackingImpl implements PPTracking {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPTrackingImpl.class);

    @Override
    public void logTrackingEvent(Context context, String category, String data) {
        logger.d("logTrackingEvent, category: %s, data: %s", category, data);
        Map<String, Object> values = new HashMap<>(PPJsonUtil.convertJSONString(data));
        if (values.isEmpty() && !TextUtils.isEmpty(data)) {
            values.put("action", data);
        }
        PPEventLogger.Companion.logEvent(category, values);
    }
}
