package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;

/** A V2 campaign's detail, with what the server says to show when it cannot be joined. */
public class OfferwallItemDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    String clientTitle;
    String clientMessage;
    String campaignKey;
    String network;
    int groupId;
    String itemId;
    String adType;
    String adSubType;
    String adCategory;
    String title;
    String packageName;
    CampaignDoneResult doneInfo;
    String instruction;
    String iconUrl;
    String actionDesc;
    String desc;
    String rewardText;
    long rewardAmount;
    String rewardUnit;
    String prefixReward;
    long clickRewardAmount;
    String landingUrl;

    public String getClientTitle() {
        return clientTitle;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getNetwork() {
        return network;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdSubType() {
        return adSubType;
    }

    public String getAdCategory() {
        return adCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public CampaignDoneResult getDoneInfo() {
        return doneInfo;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public String getDesc() {
        return desc;
    }

    public String getRewardText() {
        return rewardText;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getPrefixReward() {
        return prefixReward;
    }

    public long getClickRewardAmount() {
        return clickRewardAmount;
    }

    public String getLandingUrl() {
        return landingUrl;
    }
}
