/*
 * Immutable record of a scheduled badge: the count to show and the wall-clock millis when it
 * should apply. PPBadgeImpl stores it as JSON.
 */
package com.brareno.badge.model;

public class BadgeSaveData {
    private final int count;
    private final long aliveTime;

    public BadgeSaveData(int count, long aliveTime) {
        this.count = count;
        this.aliveTime = aliveTime;
    }

    public int getCount() {
        return count;
    }

    public long getAliveTime() {
        return aliveTime;
    }

    @Override
    public String toString() {
        return "BadgeSaveData{" +
                "count=" + count +
                ", aliveTime=" + aliveTime +
                '}';
    }
}
