package com.fendabex.adiscope.core.dialog;

import com.fendabex.adiscope.core.model.adv.CampaignDone;

/** Shows a joined campaign: its title and what it asks the user to do. */
public class CampaignDetailDialog extends CampaignDialog {
    public static CampaignDetailDialog newInstance(CampaignDone campaign) {
        CampaignDetailDialog dialog = new CampaignDetailDialog();
        dialog.setArguments(arguments("", campaign.getTitle(), campaign.getActionDescription()));
        return dialog;
    }
}
