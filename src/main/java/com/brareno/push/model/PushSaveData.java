package com.brareno.push.model;

/**
 * A local push kept until it fires: its id, the wall-clock time in milliseconds when it should
 * show, and its message JSON.
 */
public class PushSaveData {
    private final int id;
    private final long aliveTime;
    private final String jsonMessage;

    public PushSaveData(int id, long aliveTime, String jsonMessage) {
        this.id = id;
        this.aliveTime = aliveTime;
        this.jsonMessage = jsonMessage;
    }

    public long getAliveTime() {
        return aliveTime;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }

    @Override
    public String toString() {
        return "PushSaveData{" +
                "id=" + id +
                ", aliveTime=" + aliveTime +
                ", jsonMessage=" + jsonMessage +
                '}';
    }
}
