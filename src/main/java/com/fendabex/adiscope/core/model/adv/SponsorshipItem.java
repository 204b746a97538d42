/*
 * Serializable description of one sponsorship campaign: ids, landing and image URLs, instruction
 * and condition texts, reward values and tracking fields. OfferwallItem's SponsorshipItem
 * constructor reads these getters to turn a sponsorship into an offerwall entry, and adType is the
 * value the AdType.isSponsorship* checks test. Only adType and advertiserName have setters, so
 * they are the only fields that can change after the item is built.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

// 스폰서쉽
@SuppressWarnings("unused")
public class SponsorshipItem implements Serializable {
    /**
     * Fixes the stream version; changing it makes previously serialized sponsorship items
     * unreadable.
     */
    private static final long serialVersionUID = 6579639721416358354L;

    int itemId;
    int creativesId;
    String landingUrl;
    String attendInstruction;
    /**
     * Copied into OfferwallItem.actionDescription when a sponsorship is converted.
     */
    String paymentCondition;
    String mainImgUrl;
    String attention;
    String eventDetail;
    String iconImgUrl;
    /**
     * Becomes OfferwallItem.title on conversion. setAdvertiserName must run before the conversion
     * for the new name to appear there.
     */
    String advertiserName;
    long rewardAmount;
    String rewardUnit;
    int rewardCount;
    /**
     * AdType's predicates compare this value case-insensitively, so "sp_cpa" still counts as a
     * sponsorship.
     */
    String adType;
    boolean reAttendAvailable;
    boolean hideBigBanner;
    /**
     * Not copied by the OfferwallItem constructor, so a converted item's priority stays 0.
     */
    int priority;
    String prefixReward;

    /**
     * Copied unchanged to OfferwallItem, so the converted entry keeps the same trace id.
     */
    String adiscopeTraceId;
    String rewardText;
    long clickRewardAmount;
    /**
     * Copied together with clickRewardAmount into the OfferwallItem of the same name.
     */
    long clickDoneTime;

    public String getAdType() {
        return adType;
    }

    public String getAdiscopeTraceId() {
        return adiscopeTraceId;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAttendInstruction() {
        return attendInstruction;
    }

    public String getAttention() {
        return attention;
    }

    public long getClickDoneTime() {
        return clickDoneTime;
    }

    public long getClickRewardAmount() {
        return clickRewardAmount;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public String getIconImgUrl() {
        return iconImgUrl;
    }

    public int getItemId() {
        return itemId;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getPaymentCondition() {
        return paymentCondition;
    }

    public String getPrefixReward() {
        return prefixReward;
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

    public String getRewardText() {
        return rewardText;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public boolean isHideBigBanner() {
        return hideBigBanner;
    }

    public boolean isReAttendAvailable() {
        return reAttendAvailable;
    }

    /**
     * An OfferwallItem built earlier keeps its own copied adType, although its sponsorshipItem
     * reference sees the new value.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    @Override
    public String toString() {
        return "SponsorshipItem{"
                + "itemId=" + itemId
                + ", creativesId=" + creativesId
                + ", landingUrl='" + landingUrl + '\''
                + ", attendInstruction='" + attendInstruction + '\''
                + ", paymentCondition='" + paymentCondition + '\''
                + ", mainImgUrl='" + mainImgUrl + '\''
                + ", attention='" + attention + '\''
                + ", eventDetail='" + eventDetail + '\''
                + ", iconImgUrl='" + iconImgUrl + '\''
                + ", advertiserName='" + advertiserName + '\''
                + ", rewardAmount=" + rewardAmount
                + ", rewardUnit='" + rewardUnit + '\''
                + ", rewardCount=" + rewardCount
                + ", adType='" + adType + '\''
                + ", reAttendAvailable=" + reAttendAvailable
                + ", hideBigBanner=" + hideBigBanner
                + ", priority=" + priority
                + ", prefixReward='" + prefixReward + '\''
                + ", adiscopeTraceId='" + adiscopeTraceId + '\''
                + ", rewardText='" + rewardText + '\''
                + ", clickRewardAmount='" + clickRewardAmount + '\''
                + ", clickDoneTime='" + clickDoneTime + '\''
                + '}';
    }
}
