/*
 * Snapshot of a rewarded-video setting for the offerwall, created by the static factory from an
 * OfferwallRewardedVideoUnitInfo. The factory copies the timing, frequency and reward fields,
 * builds a display string for the reward, and derives a no-fill flag from the source's instance
 * lists. setNoFill can overwrite that flag afterwards.
 */
package com.fendabex.adiscope.core.model.adv;

import com.fendabex.adiscope.core.model.OfferwallRewardedVideoUnitInfo;

public class OfferwallRVInfo {
    long limitedTime; //한번 광고 시청시 발생하는 리워드에 시간제한
    int unitFrequencyCap;  //단위 시간당 광고 시청 가능 횟수
    int userViewCount;  //사용자 광고 시청 횟수
    long refreshSec;  //광고 RV 재요청 타이머 조정
    boolean timeLimited;
    String rewardItem;
    long rewardAmount;
    String rewardUnit;
    boolean isNoFill;

    /**
     * The source must be non-null. Values are copied at call time, so later changes to the source
     * don't reach this object, and the waterfall and bidding lists are read but not kept.
     */
    public static OfferwallRVInfo fromOfferwallRewardedVideoUnitInfo(OfferwallRewardedVideoUnitInfo offerwallRewardedVideoUnitInfo) {
        OfferwallRVInfo offerwallRVInfo = new OfferwallRVInfo();
        offerwallRVInfo.limitedTime = offerwallRewardedVideoUnitInfo.getLimitedTime();
        offerwallRVInfo.unitFrequencyCap = offerwallRewardedVideoUnitInfo.getUnitFrequencyCap();
        offerwallRVInfo.userViewCount = offerwallRewardedVideoUnitInfo.getUserViewCount();
        offerwallRVInfo.timeLimited = offerwallRewardedVideoUnitInfo.isTimeLimited();
        offerwallRVInfo.refreshSec = offerwallRewardedVideoUnitInfo.getRefreshSec();
        // Joins amount and unit with one space: 100 and "Gold" give "100 Gold". A null unit yields
        // "100 null" through string concatenation.
        offerwallRVInfo.rewardItem = offerwallRewardedVideoUnitInfo.getRewardAmount() + " " + offerwallRewardedVideoUnitInfo.getRewardUnit();
        offerwallRVInfo.rewardUnit = offerwallRewardedVideoUnitInfo.getRewardUnit();
        offerwallRVInfo.rewardAmount = offerwallRewardedVideoUnitInfo.getRewardAmount();

        // 워터폴과 비딩 인스턴스가 모두 없거나 비어 있으면 No Fill
        offerwallRVInfo.isNoFill = (offerwallRewardedVideoUnitInfo.getWaterfallInstances() == null || offerwallRewardedVideoUnitInfo.getWaterfallInstances().isEmpty()) &&
                (offerwallRewardedVideoUnitInfo.getBiddingInstances() == null || offerwallRewardedVideoUnitInfo.getBiddingInstances().isEmpty());

        // For the no-fill flag above, a null waterfall list and an empty bidding list give true.
        // An empty waterfall with one bidding instance gives false, because both sides must be
        // empty.
        return offerwallRVInfo;
    }

    public long getLimitedTime() {
        return limitedTime;
    }

    public long getRefreshSec() {
        return refreshSec;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardItem() {
        return rewardItem;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public int getUnitFrequencyCap() {
        return unitFrequencyCap;
    }

    public int getUserViewCount() {
        return userViewCount;
    }

    public boolean isNoFill() {
        return isNoFill;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    /**
     * Replaces the value the factory derived; nothing in this class re-derives it later.
     */
    public void setNoFill(boolean noFill) {
        isNoFill = noFill;
    }

    @Override
    public String toString() {
        return "OfferwallRVInfo{" +
                "limitedTime=" + limitedTime +
                ", unitFrequencyCap=" + unitFrequencyCap +
                ", userViewCount=" + userViewCount +
                ", refreshSec=" + refreshSec +
                ", timeLimited=" + timeLimited +
                ", rewardItem='" + rewardItem + '\'' +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", isNoFill=" + isNoFill +
                '}';
    }
}
