package com.fendabex.adiscope.core.model;

import java.io.Serializable;

/**
 * Fields have no setters and are filled externally. As a Serializable class, its field names and
 * types make up its serialized form.
 */
public class OfferwallRewardedVideoUnitInfo extends UnitInfo implements Serializable {
    String guid;
    long limitedTime;
    long refreshSec;
    int unitFrequencyCap;
    int userViewCount;

    public String getGuid() {
        return guid;
    }

    public long getLimitedTime() {
        return limitedTime;
    }

    public long getRefreshSec() {
        return refreshSec;
    }

    public int getUnitFrequencyCap() {
        return unitFrequencyCap;
    }

    public int getUserViewCount() {
        return userViewCount;
    }

    @Override
    public String toString() {
        return "OfferwallRewardedVideoUnitInfo{" +
                "limitedTime=" + limitedTime +
                ", unitFrequencyCap=" + unitFrequencyCap +
                ", userViewCount=" + userViewCount +
                ", refreshSec=" + refreshSec +
                ", active=" + isActive() +
                ", timeLimited=" + isTimeLimited() +
                ", live=" + isLive() +
                ", rewardUnit='" + getRewardUnit() + '\'' +
                ", rewardAmount=" + getRewardAmount() +
                ", token='" + getToken() + '\'' +
                ", xb3TraceId='" + getXb3TraceId() + '\'' +
                ", waterfallInstance=" + getWaterfallInstances() +
                ", biddingInstance=" + getBiddingInstances() +
                ", guid='" + guid + '\'' +
                '}';
    }
}
