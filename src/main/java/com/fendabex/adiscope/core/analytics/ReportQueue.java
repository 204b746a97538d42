package com.fendabex.adiscope.core.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.queue.ClassConverter;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;
import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file-backed queue of analytics events that is sent to the server as one report every
 * flushSeconds. Past maxSize events the oldest is dropped; events stay queued until a report with
 * them was answered successfully.
 */
public abstract class ReportQueue {
    private final String fileName;
    private final int flushSeconds;
    private final int maxSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ObjectQueue<AnalyticData> queue;
    private int mediaId;
    private boolean sending;
    private int inFlight;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
            handler.postDelayed(this, flushSeconds * 1000L);
        }
    };

    protected ReportQueue(String fileName, int flushSeconds, int maxSize) {
        this.fileName = fileName;
        this.flushSeconds = flushSeconds;
        this.maxSize = maxSize;
    }

    public abstract Executor<Void> sendReport(AnalyticsReport analyticsReport);

    /** Opens the queue file in the cache folder and starts the periodic sending. Once only. */
    public synchronized void init(Context context, int mediaId) {
        this.mediaId = mediaId;
        if (queue != null) {
            return;
        }
        try {
            QueueFile queueFile = new QueueFile.Builder(new File(context.getCacheDir(), fileName)).build();
            queue = ObjectQueue.create(queueFile, new ClassConverter<>(AnalyticData.class));
        } catch (Exception e) {
            Logger2.error("failed to open report queue " + fileName, e);
            return;
        }
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, flushSeconds * 1000L);
    }

    protected synchronized boolean enqueue(AnalyticData data) {
        if (queue == null) {
            Logger2.warn("report queue is not initialized: " + data);
            return false;
        }
        try {
            while (queue.size() >= maxSize) {
                queue.remove();
                if (sending && inFlight > 0) {
                    inFlight--;
                }
            }
            queue.add(data);
            return true;
        } catch (Exception e) {
            Logger2.error("failed to queue report " + data, e);
            return false;
        }
    }

    /** Sends what is queued as one report; on success those events leave the queue. */
    synchronized void flush() {
        if (queue == null || queue.isEmpty() || sending) {
            return;
        }
        final List<AnalyticData> batch;
        try {
            batch = new ArrayList<>(queue.peek(maxSize));
        } catch (Exception e) {
            Logger2.error("failed to read report queue", e);
            return;
        }
        sending = true;
        inFlight = batch.size();
        AdiscopeSession.getInstance().request(sendReport(new AnalyticsReport(mediaId, batch)), new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> executor, Response<Void> response) {
                synchronized (ReportQueue.this) {
                    sending = false;
                    if (response.isSuccessful()) {
                        try {
                            queue.remove(Math.min(inFlight, queue.size()));
                        } catch (Exception e) {
                            Logger2.error("failed to remove sent reports", e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Executor<Void> executor, Throwable t) {
                synchronized (ReportQueue.this) {
                    sending = false;
                }
            }
        });
    }
}
