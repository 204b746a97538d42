package com.fendabex.adiscope.core.model;

/** The answer of the ad event service. */
public class AdEventInfo {
    private int resultCode;
    private String resultMessage;
    private AdEventData data;

    public AdEventData getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String toString() {
        return "AdEventInfo{resultCode=" + resultCode + ", resultMessage='" + resultMessage + "', data=" + data + "}";
    }
}
