package com.fendabex.adiscope.core.model.request;

/** The body of the ad event's rewarded-video-complete request. */
public class AdEventCompleteRequest {
    private final String rid;
    private final String rtid;
    private final String atid;

    public AdEventCompleteRequest(String rid, String rtid, String atid) {
        this.rid = rid;
        this.rtid = rtid;
        this.atid = atid;
    }
}
