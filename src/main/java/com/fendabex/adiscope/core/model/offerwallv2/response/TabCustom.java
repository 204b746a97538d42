package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;
import java.util.List;

/** The V2 offerwall's tabs. */
public class TabCustom implements Serializable {
    private static final long serialVersionUID = 1L;

    List<TabInfo> tabInfo;

    public List<TabInfo> getTabInfo() {
        return tabInfo;
    }
}
