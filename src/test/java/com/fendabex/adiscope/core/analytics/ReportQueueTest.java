package com.fendabex.adiscope.core.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.standin.AdApiServer;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The report queues send what the jobs log to the stand-in's report paths. */
@RunWith(RobolectricTestRunner.class)
public class ReportQueueTest {
    /** The body of the newest request to that path, once it came (10 s at most). */
    private static String awaitRequest(String path) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            List<AdApiServer.Request> requests = new ArrayList<>(AdApiServer.requests);
            Collections.reverse(requests);
            for (AdApiServer.Request r : requests) if (r.path.equals(path)) return r.body;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return "";
    }

    @Test
    public void eachQueueSendsItsLogsToItsReportPath() throws Exception {
        System.setProperty("adiscope.server", AdApiServer.start());
        CoreController.instance = null;
        CoreController.getInstance().initialize4(Robolectric.buildActivity(NwActivity.class).setup().get(), "1001", "media-secret", null);
        AdApiServer.requests.clear();
        ReportLogQueue.getInstance().logEvent("rvLoadSuccess", new Bundle());
        ReportLogQueue.getInstance().flush(); // its 300 s round comes due
        String report = awaitRequest("/v1/reports");
        assertTrue(report, report.startsWith("{\"mediaId\":1001,") && report.contains("\"event\":\"rvLoadSuccess\""));

        SeparateReportLogQueue.getInstance().logSeparateEvent("offerwall2AdImp", new Bundle(), Collections.singletonMap("tab", "RECOMMEND"));
        SeparateReportLogQueue.getInstance().flush();
        report = awaitRequest("/v1/reports/offerwall2AdImps");
        assertTrue(report, report.contains("\"event\":\"offerwall2AdImp\""));
    }
}
