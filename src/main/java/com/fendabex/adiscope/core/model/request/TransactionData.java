package com.fendabex.adiscope.core.model.request;

import org.json.JSONException;
import org.json.JSONObject;

/** A reward transaction kept in the transaction queue until the server took it. */
public class TransactionData {
    private long time;
    private String event;
    private JSONObject params;

    public TransactionData() {
    }

    public TransactionData(long time, String event, JSONObject params) {
        this.time = time;
        this.event = event;
        this.params = params;
    }

    public long getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getParams() {
        return params;
    }

    /** The parameter as text, "" when absent. */
    public String getSafeString(String key) {
        return params == null ? "" : params.optString(key, "");
    }

    /** The parameter as a number, 0 when absent. */
    public int getSafeInt(String key) {
        return params == null ? 0 : params.optInt(key, 0);
    }

    @Override
    public String toString() {
        String shown;
        try {
            shown = params == null ? null : params.toString(2);
        } catch (JSONException e) {
            shown = params.toString();
        }
        return "TransactionData{time=" + time + ", event='" + event + "', params=" + shown + "}";
    }
}
