/*
 * Read-only holder for an ad event: a validity flag, a session id, a landing URL and a unit id,
 * with a toString that prints all four.
 */
package com.fendabex.adiscope.core.model;

public class AdEventData {
    /**
     * Fields are package-private and this class has no setters. Unset strings read back as null,
     * and isValid reads back as false.
     */
    boolean isValid;
    String sessionId;
    String landingUrl;
    String rvUnitId;

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getRvUnitId() {
        return rvUnitId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public String toString() {
        return "AdEventData{" +
                "isValid=" + isValid +
                ", sessionId='" + sessionId + '\'' +
                ", landingUrl='" + landingUrl + '\'' +
                ", rvUnitId='" + rvUnitId + '\'' +
                '}';
    }
}
