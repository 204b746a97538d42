/*
 * Unit configuration that extends UnitInfo and is Serializable. It holds the reward amount and
 * unit, a frequency cap, a view count, a refresh interval, time-limit settings and two NetworkMeta
 * lists for waterfall and bidding instances. The overridden getters expose these values to code
 * written against UnitInfo. The remaining getters are extra accessors specific to this type.
 */
package com.fendabex.adiscope.core.model;

import java.io.Serializable;
import java.util.List;

public class OfferwallRewardedVideoUnitInfo extends UnitInfo implements Serializable {
    /**
     * All fields are package-private with no setters. The two lists have no initializer, so the
     * instance getters return null when unset.
     */
    boolean active;
    List<NetworkMeta> biddingInstance;
    String guid;
    long limitedTime;
    boolean live;
    long refreshSec;
    long rewardAmount;
    String rewardUnit;
    boolean timeLimited;
    int unitFrequencyCap;
    int userViewCount;
    List<NetworkMeta> waterfallInstance;
    String xb3TraceId;
    String token;

    @Override
    public List<NetworkMeta> getBiddingInstances() {
        return biddingInstance;
    }

    public String getGuid() {
        return guid;
    }

    public long getLimitedTime() {
        return limitedTime;
    }

    public long getRefreshSec() {
        return refreshSec;
    }

    @Override
    public long getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String getRewardUnit() {
        return rewardUnit;
    }

    @Override
    public String getToken() {
        return token;
    }

    public int getUnitFrequencyCap() {
        return unitFrequencyCap;
    }

    public int getUserViewCount() {
        return userViewCount;
    }

    @Override
    public List<NetworkMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    @Override
    public String getXb3TraceId() {
        // A null trace id is returned as an empty string.
        return (xb3TraceId != null) ? xb3TraceId : "";
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public boolean isTimeLimited() {
        return timeLimited;
    }

    /**
     * Prints every field, including the token and both instance lists.
     */
    @Override
    public String toString() {
        return "OfferwallRewardedVideoUnitInfo{" +
                "limitedTime=" + limitedTime +
                ", unitFrequencyCap=" + unitFrequencyCap +
                ", userViewCount=" + userViewCount +
                ", refreshSec=" + refreshSec +
                ", active=" + active +
                ", timeLimited=" + timeLimited +
                ", live=" + live +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", token='" + token + '\'' +
                ", xb3TraceId='" + xb3TraceId + '\'' +
                ", waterfallInstance=" + waterfallInstance +
                ", biddingInstance=" + biddingInstance +
                ", guid='" + guid + '\'' +
                '}';
    }
}
