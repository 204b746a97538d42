/*
 * Holds a second analytics queue, kept apart from the general log queue by its own queue name and
 * settings. Its reports are posted to the service under the fixed "offerwall2AdImps" key.
 * logSeparateEvent timestamps each event and merges the bundle and the custom string map into one
 * JSON payload before handing it to the inherited enqueue.
 */
package com.fendabex.adiscope.core.analytics;

import android.os.Bundle;

import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.util.Nson;
import com.fendabex.adiscope.util.nrest.Executor;

import java.util.Map;

public class SeparateReportLogQueue extends ReportQueue {
    private abstract static class InstanceHolder {
        private static final SeparateReportLogQueue instance = new SeparateReportLogQueue();
    }

    public static SeparateReportLogQueue getInstance() {
        return InstanceHolder.instance;
    }

    public SeparateReportLogQueue() {
        super("report_log.separate_queue", 60, 100);
    }

    @Override
    public Executor<Void> sendReport(AnalyticsReport analyticsReport) {
        return AdiscopeSession.getAdiscopeServiceInstance()
                .postSeparateReport("offerwall2AdImps", analyticsReport);
    }

    /**
     * Unlike the general queue, this method adds no SDK version to the bundle.
     */
    public boolean logSeparateEvent(
            String eventName, Bundle bundle, Map<String, String> customData) {
        return enqueue(
                new AnalyticData(
                        System.currentTimeMillis(),
                        eventName,
                        Nson.getJsonFromBundle(bundle, customData)));
    }
}
