package com.fendabex.adiscope.core.model.offerwallv2.response;

import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;

/** An offerwall unit's setting for the V2 screen: the V1 setting plus its tabs and look. */
public class OfferwallV2UnitInfo extends OfferwallUnitInfo {
    TabCustom tabCustom;
    Theme theme;

    public TabCustom getTabCustom() {
        return tabCustom;
    }

    public Theme getTheme() {
        return theme;
    }
}
