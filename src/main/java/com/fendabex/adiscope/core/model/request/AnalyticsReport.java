package com.fendabex.adiscope.core.model.request;

import java.util.List;

/** A batch of analytics events of one media, as sent to the server. */
public class AnalyticsReport {
    private final int mediaId;
    private final List<AnalyticData> data;

    public AnalyticsReport(int mediaId, List<AnalyticData> data) {
        this.mediaId = mediaId;
        this.data = data;
    }

    public int getMediaId() {
        return mediaId;
    }

    public List<AnalyticData> getData() {
        return data;
    }
}
