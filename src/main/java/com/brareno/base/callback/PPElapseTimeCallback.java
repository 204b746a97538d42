/*
 * Times one request from this callback's creation to its outcome, forwards the result down the
 * chain, then logs an event carrying the path and the elapsed milliseconds.
 */
package com.brareno.base.callback;

import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.eventLogger.PPEventLogger;
import com.brareno.network.exception.PPNetworkException;

import java.util.Map;

public class PPElapseTimeCallback<T> extends PPCallback<T> {

    private final long startTime = System.currentTimeMillis();
    private final String url;

    public PPElapseTimeCallback(String path) {
        this.url = path;
    }

    public PPElapseTimeCallback(PPCallback<T> callback, String path) {
        super(callback);
        this.url = path;
    }

    @Override
    public void onFail(PPException ppException) {
        // The end time is read before forwarding, so time spent in downstream callbacks is not
        // counted.
        long endTime = System.currentTimeMillis();
        super.onFail(ppException);
        // Only timeout and network exceptions log the failed event; any other PPException is
        // logged under the succeed name.
        PPEventLogger.Companion.logEvent(
                ppException instanceof PPTimeoutException || ppException instanceof PPNetworkException ?
                    "pp_network_failed" : "pp_network_succeed",
                Map.of("path", url, "elapsedTime", (endTime - startTime))
        );
    }

    @Override
    public void onSuccess(T t) {
        long endTime = System.currentTimeMillis();
        super.onSuccess(t);
        PPEventLogger.Companion.logEvent("pp_network_succeed", Map.of("path", url, "elapsedTime", (endTime - startTime)));
    }
}
