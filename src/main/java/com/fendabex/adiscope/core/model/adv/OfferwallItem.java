/*
 * Serializable model of one offerwall entry, holding display data (title, icon, reward),
 * classification (adType, network), placement (topPlace, priorities) and a trace id. It can be
 * built empty, which leaves every field at its default. It can also be built from a
 * SponsorshipItem, which copies that item's values into the matching offerwall fields and keeps a
 * reference to the source. adType can be passed to the AdType predicates to tell sponsorship
 * entries from offerwall ones.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

@SuppressWarnings("unused")
public class OfferwallItem implements Serializable {
    /**
     * Fixes the stream version, so serialized instances stay readable after compatible field
     * changes. Changing this value makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -961505057330022410L;
    int groupId; // 오퍼월의 그룹id
    String title; // 오퍼월의 타이틀
    String iconUrl; // 이미지 Url
    boolean isNew; // 새로운 광고 유무
    String packageName; // 패키지명
    long rewardAmount; // 리워드 금액
    String rewardUnit; // 리워드 단위
    String description;// 부가설명
    String campaignKey;// 캠페인키
    String adType; // 광고 타입
    String network;
    String actionDescription;
    /**
     * Set only by the SponsorshipItem constructor; it stays null for items built with the
     * no-argument constructor.
     */
    SponsorshipItem sponsorshipItem;
    boolean topPlace;
    int topPlacePriority;
    boolean rejoinable;
    int priority;
    long clickRewardAmount;
    long clickDoneTime;

    String adiscopeTraceId; // 트랙킹을 위한 광고아이디
    int rewardCount;

    public String getActionDescription() {
        return actionDescription;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdiscopeTraceId() {
        return adiscopeTraceId;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public long getClickDoneTime() {
        return clickDoneTime;
    }

    public long getClickRewardAmount() {
        return clickRewardAmount;
    }

    public String getDescription() {
        return description;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Named getIsNew rather than isNew, so bean introspection reports a property called isNew.
     */
    public boolean getIsNew() {
        return isNew;
    }

    public String getNetwork() {
        return network;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public SponsorshipItem getSponsorshipItem() {
        return sponsorshipItem;
    }

    public String getTitle() {
        return title;
    }

    public int getTopPlacePriority() {
        return topPlacePriority;
    }

    public boolean isRejoinable() {
        return rejoinable;
    }

    public boolean isTopPlace() {
        return topPlace;
    }

    /**
     * The only setter. Every other field can be changed only from this package or by reflection.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "OfferwallItem{" +
                "groupId=" + groupId +
                ", iconUrl='" + iconUrl + '\'' +
                ", isNew=" + isNew +
                ", packageName='" + packageName + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardCount=" + rewardCount +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", campaignKey='" + campaignKey + '\'' +
                ", adType='" + adType + '\'' +
                ", network='" + network + '\'' +
                ", actionDescription='" + actionDescription + '\'' +
                ", sponsorshipItem=" + sponsorshipItem +
                ", topPlace=" + topPlace +
                ", topPlacePriority=" + topPlacePriority +
                ", rejoinable=" + rejoinable +
                ", priority=" + priority +
                ", adiscopeTraceId=" + adiscopeTraceId +
                ", clickRewardAmount=" + clickRewardAmount +
                ", clickDoneTime=" + clickDoneTime +
                '}';
    }

    /**
     * The argument must be non-null, otherwise the first getter call throws NullPointerException.
     * Several fields are renamed: advertiserName becomes title, paymentCondition becomes
     * actionDescription, iconImgUrl becomes iconUrl and reAttendAvailable becomes rejoinable.
     * groupId, packageName, description, campaignKey, topPlace, topPlacePriority and priority keep
     * their defaults of 0, null or false.
     */
    public OfferwallItem(SponsorshipItem sponsorshipItem) {
        this.sponsorshipItem = sponsorshipItem;
        this.adType = sponsorshipItem.getAdType();
        this.title = sponsorshipItem.getAdvertiserName();
        this.actionDescription = sponsorshipItem.getPaymentCondition();
        this.rewardAmount = sponsorshipItem.getRewardAmount();
        this.rewardUnit = sponsorshipItem.getRewardUnit();
        this.rewardCount = sponsorshipItem.getRewardCount();
        this.iconUrl = sponsorshipItem.getIconImgUrl();
        this.adiscopeTraceId = sponsorshipItem.getAdiscopeTraceId();
        this.rejoinable = sponsorshipItem.isReAttendAvailable();
        this.clickRewardAmount = sponsorshipItem.getClickRewardAmount();
        this.clickDoneTime = sponsorshipItem.getClickDoneTime();
        // network is set to an empty string rather than left null, so readers of a converted item
        // get a non-null value.
        this.network = "";
    }

    /**
     * Leaves every field at its default, including a null sponsorshipItem.
     */
    public OfferwallItem() {
    }
}
