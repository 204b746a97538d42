package com.fendabex.adiscope.core.detail;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The install (CPI) tab: the screen's CPI campaigns, top-placed ones first, each part ordered as
 * the sibling tabs order theirs (by top-place priority, then by priority).
 */
public class CpiFragment extends OfferwallListFragment {

    public static CpiFragment newInstance() {
        return new CpiFragment();
    }

    @Override
    void rebuildLists() {
        topPlaceItems.clear();
        normalItems.clear();
        for (Object o : new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpiItems())) {
            OfferwallItem item = (OfferwallItem) o;
            if (item.isTopPlace()) {
                topPlaceItems.add(item);
            } else {
                normalItems.add(item);
            }
        }
        Collections.sort(topPlaceItems, Comparator.comparingLong(OfferwallItem::getTopPlacePriority));
        Collections.sort(normalItems, Comparator.comparingLong(item -> item.getSponsorshipItem() != null
                ? item.getSponsorshipItem().getPriority() : item.getPriority()));
    }

    @Override
    String stationKey() {
        return "freeChargingStation2";
    }
}
