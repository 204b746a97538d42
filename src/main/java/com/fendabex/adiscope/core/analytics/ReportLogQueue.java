/*
 * Queues general analytics events for upload and exposes a shared instance through getInstance.
 * logEvent stamps each event with the current time and, when a bundle is given, the SDK version.
 * It converts the bundle to JSON and hands the event to the inherited enqueue. sendReport posts a
 * built report through the session's service.
 */
package com.fendabex.adiscope.core.analytics;

import android.os.Bundle;

import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.util.Nson;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Executor;

public class ReportLogQueue extends ReportQueue {
    private abstract static class InstanceHolder {
        private static final ReportLogQueue instance = new ReportLogQueue();
    }

    public static ReportLogQueue getInstance() {
        return InstanceHolder.instance;
    }

    public ReportLogQueue() {
        super("report_log.queue", 300, 1000);
    }

    @Override
    public Executor<Void> sendReport(AnalyticsReport analyticsReport) {
        return AdiscopeSession.getAdiscopeServiceInstance().postAnalyticsReport(analyticsReport);
    }

    /**
     * A null bundle skips the version stamp, but it is still passed to the JSON conversion and
     * enqueued.
     */
    public boolean logEvent(String eventName, Bundle bundle) {
        if (bundle != null) {
            bundle.putString("adiscopeVersion", Utils.getSdkVersion());
        }

        return enqueue(
                new AnalyticData(
                        System.currentTimeMillis(), eventName, Nson.getJsonFromBundle(bundle)));
    }
}
