/*
 * Holds one analytics event as a timestamp, an event name and a JSON parameter object; toString
 * renders the parameters as indented JSON for readable logs. The no-argument constructor leaves
 * time at 0 and both references null.
 */
package com.fendabex.adiscope.core.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticData {

    private long time;
    private String event;
    private JSONObject params;

    public AnalyticData() {
    }

    public AnalyticData(long time, String event, JSONObject params) {
        this.time = time;
        this.event = event;
        this.params = params;
    }

    /**
     * Indents with two spaces, returns null when params is absent, and falls back to the compact
     * one-line form if pretty printing throws JSONException.
     */
    private String getParamsToPrettyString() {
        try {
            return params == null ? null : params.toString(2);
        } catch (JSONException e) {
            return params.toString();
        }
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getParams() {
        return params;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "AnalyticData{" +
               "time=" + time +
               ", event='" + event + '\'' +
               ", params=" + getParamsToPrettyString() +
               '}';
    }
}
