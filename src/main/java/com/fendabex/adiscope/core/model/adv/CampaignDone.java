package com.fendabex.adiscope.core.model.adv;

/** An offerwall campaign the user joined: the item, when it was joined and done, and its state. */
public class CampaignDone extends OfferwallItem {
    private static final long serialVersionUID = 1L;

    long attendTime;
    long doneTime;
    int validStatus;

    public long getAttendTime() {
        return attendTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public int getValidStatus() {
        return validStatus;
    }

    public void setValidStatus(int validStatus) {
        this.validStatus = validStatus;
    }
}
