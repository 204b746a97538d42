/*
 * Gson-mapped description of one personalised local push series for a member: PPLocalPushHelper
 * rejects it unless cycleCnt and memberId are positive, schedules cycleCnt notifications 24 hours
 * apart starting at nextPushTime, and copies title, body, appId, platformCd and entryNum into each
 * message.
 */
package com.brareno.push.api.model;

import com.google.gson.annotations.SerializedName;

public class PPLocalPushPersonalRegisterConfig {

    /**
     * Must be positive; its last five decimal digits form the leading group of the push id, and it
     * is sent as gsn in the message and event.
     */
    @SerializedName("memberId")
    public long memberId;

    @SerializedName("appId")
    public long appId;

    /**
     * Multiplied by 1000 into the push id, sitting between the member digits and the cycle index.
     */
    @SerializedName("entryNum")
    public int entryNum;

    @SerializedName("platformCd")
    public String platformCd;

    /**
     * Epoch milliseconds of the first push; it is compared with System.currentTimeMillis(), and a
     * time not later than now skips the whole config.
     */
    @SerializedName("nextPushTime")
    public long nextPushTime;

    /**
     * Number of daily pushes to schedule, one per 24 hours; zero or a negative count rejects the
     * config.
     */
    @SerializedName("cycleCnt")
    public int cycleCnt;

    @SerializedName("pushTitle")
    public String pushTitle;

    @SerializedName("pushBody")
    public String pushBody;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public int getEntryNum() {
        return entryNum;
    }

    public void setEntryNum(int entryNum) {
        this.entryNum = entryNum;
    }

    public String getPlatformCd() {
        return platformCd;
    }

    public void setPlatformCd(String platformCd) {
        this.platformCd = platformCd;
    }

    public long getNextPushTime() {
        return nextPushTime;
    }

    public void setNextPushTime(long nextPushTime) {
        this.nextPushTime = nextPushTime;
    }

    public int getCycleCnt() {
        return cycleCnt;
    }

    public void setCycleCnt(int cycleCnt) {
        this.cycleCnt = cycleCnt;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushBody() {
        return pushBody;
    }

    public void setPushBody(String pushBody) {
        this.pushBody = pushBody;
    }

    @Override
    public String toString() {
        return "PPLocalPushPersonalRegisterConfig{" +
                "memberId=" + memberId +
                ", appId=" + appId +
                ", entryNum=" + entryNum +
                ", platformCd='" + platformCd + '\'' +
                ", nextPushTime=" + nextPushTime +
                ", cycleCnt=" + cycleCnt +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushBody='" + pushBody + '\'' +
                '}';
    }
}
