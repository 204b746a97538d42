package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;

/** A campaign of the V2 offerwall's lists. */
public class CampaignItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String campaignKey;
    int groupId;
    String itemId;
    String title;
    String iconUrl;
    String actionDesc;
    long rewardAmount;
    String rewardUnit;
    String rewardText;
    String prefixReward;
    Label label;
    String network;
    String adType;
    String adSubType;
    String adCategory;
    String desc;
    String instruction;
    String packageName;
    long clickRewardAmount;
    String rewardUnitImgUrl;
    int order;
    CampaignDoneResult doneInfo;

    public String getCampaignKey() {
        return campaignKey;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getPrefixReward() {
        return prefixReward;
    }

    public Label getLabel() {
        return label;
    }

    public String getNetwork() {
        return network;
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

    public String getDesc() {
        return desc;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getClickRewardAmount() {
        return clickRewardAmount;
    }

    public String getRewardUnitImgUrl() {
        return rewardUnitImgUrl;
    }

    public int getOrder() {
        return order;
    }

    public CampaignDoneResult getDoneInfo() {
        return doneInfo;
    }
}
