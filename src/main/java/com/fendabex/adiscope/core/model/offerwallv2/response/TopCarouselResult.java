/*
 * Serializable titled list of campaign items; items starts as an empty ArrayList, so getItems
 * returns an empty list rather than null unless the field is reassigned, while title defaults to
 * null.
 */
package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopCarouselResult implements Serializable {
    List<CampaignItem> items = new ArrayList<>();
    String title;

    public List<CampaignItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "TopCarouselResult{" +
               "items=" + items +
               ", title='" + title + '\'' +
               '}';
    }
}
