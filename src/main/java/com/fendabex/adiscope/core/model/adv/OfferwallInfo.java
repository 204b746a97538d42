package com.fendabex.adiscope.core.model.adv;

import java.util.List;

/** The offerwall's campaigns. */
public class OfferwallInfo {
    List<OfferwallItem> campaignList;

    public List<OfferwallItem> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<OfferwallItem> campaignList) {
        this.campaignList = campaignList;
    }
}
