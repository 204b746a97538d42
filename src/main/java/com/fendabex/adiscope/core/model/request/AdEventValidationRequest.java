package com.fendabex.adiscope.core.model.request;

/** The body of the ad event validation request. */
public class AdEventValidationRequest {
    private final String userId;
    private final String unitId;
    private final int mediaId;
    private final String deviceUdid;
    private final String sessionUdid;
    private final String signature;
    private final String packageName;
    private final String timestamp;

    public AdEventValidationRequest(String userId, String unitId, int mediaId, String deviceUdid,
                                    String sessionUdid, String signature, String packageName, String timestamp) {
        this.userId = userId;
        this.unitId = unitId;
        this.mediaId = mediaId;
        this.deviceUdid = deviceUdid;
        this.sessionUdid = sessionUdid;
        this.signature = signature;
        this.packageName = packageName;
        this.timestamp = timestamp;
    }
}
