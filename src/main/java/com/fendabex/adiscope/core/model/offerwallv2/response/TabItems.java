/*
 * Serializable response for one tab page, combining a result code and error message with an
 * optional top carousel, an optional curation block, the tab's campaign list and a last-page flag.
 * tabList starts as an empty ArrayList, while both sections stay null until set, so callers check
 * them before use.
 */
package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabItems implements Serializable {
    int resultCode;
    String errorMessage;
    TopCarouselResult topCarouselResult;
    TabCurationResult tabCurationResult;
    List<CampaignItem> tabList = new ArrayList<>();
    boolean lastPage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public TabCurationResult getTabCurationResult() {
        return tabCurationResult;
    }

    public List<CampaignItem> getTabList() {
        return tabList;
    }

    public TopCarouselResult getTopCarouselResult() {
        return topCarouselResult;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    @Override
    public String toString() {
        return "TabItems{" +
               "resultCode=" + resultCode +
               ", topCarouselResult=" + topCarouselResult +
               ", tabCurationResult=" + tabCurationResult +
               ", tabList=" + tabList +
               ", lastPage=" + lastPage +
               '}';
    }
}
