package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;

/** A tab of the V2 offerwall. */
public class TabInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    String name;
    String title;
    boolean isDefaultTab;
    int order;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefaultTab() {
        return isDefaultTab;
    }

    public int getOrder() {
        return order;
    }
}
