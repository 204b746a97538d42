/*
 * Serializable value holder for a campaign's completion outcome: whether the user may take part, a
 * title, a reward amount and unit, a done time, a clicked flag and an optional nested click-reward
 * record. Fields are package-private with getters only, so nothing in this class assigns them and
 * they keep Java defaults (false, 0, null) unless set from outside.
 */
package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;

public class CampaignDoneResult implements Serializable {

    boolean canParticipate;
    String title;
    long rewardAmount;
    String rewardUnit;
    long doneTime;
    boolean isClicked;
    /**
     * Stays null when no click-reward data was supplied; toString then prints "cpcaInfo=null", and
     * callers of getCpcaInfo must check for null before reading it.
     */
    CpcaInfo cpcaInfo;

    public CpcaInfo getCpcaInfo() {
        return cpcaInfo;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanParticipate() {
        return canParticipate;
    }

    public boolean isClicked() {
        return isClicked;
    }

    @Override
    public String toString() {
        return "CampaignDoneResult{" +
               "canParticipate=" + canParticipate +
               ", title='" + title + '\'' +
               ", rewardAmount=" + rewardAmount +
               ", rewardUnit='" + rewardUnit + '\'' +
               ", doneTime=" + doneTime +
               ", isClicked=" + isClicked +
               ", cpcaInfo=" + cpcaInfo +
               '}';
    }

    /**
     * Nested serializable record holding a click reward amount and a click done time as longs,
     * both 0 unless set from outside.
     */
    public static class CpcaInfo implements Serializable {
        long clickRewardAmount;
        long clickDoneTime;

        public long getClickDoneTime() {
            return clickDoneTime;
        }

        public long getClickRewardAmount() {
            return clickRewardAmount;
        }

        @Override
        public String toString() {
            return "CpcaInfo{" +
                   "clickRewardAmount=" + clickRewardAmount +
                   ", clickDoneTime=" + clickDoneTime +
                   '}';
        }
    }
}
