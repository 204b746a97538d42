package com.fendabex.adiscope.core.model.adv;

import java.util.List;

/** The offerwall's sponsorship items. */
public class Sponsorship {
    List<SponsorshipItem> items;

    public List<SponsorshipItem> getItems() {
        return items;
    }

    public void setItems(List<SponsorshipItem> items) {
        this.items = items;
    }
}
