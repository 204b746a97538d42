/*
 * Splits the host activity's CPA offerwall items into two lists, top-placed and normal, and sorts
 * each in ascending order of priority. It reads the items from the AdvancedOfferwallActivity the
 * fragment is attached to and fills the list fields inherited from OfferwallListFragment.
 */
package com.fendabex.adiscope.core.detail;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FreeChargingStation3Fragment extends OfferwallListFragment {

    public static FreeChargingStation3Fragment newInstance() {
        return new FreeChargingStation3Fragment();
    }

    @Override
    void rebuildLists() {
        // Both inherited lists are emptied first, so each rebuild starts fresh and a repeated call
        // does not add the items twice.
        topPlaceItems.clear();
        normalItems.clear();

        // Needs the fragment to be attached to an AdvancedOfferwallActivity, or the cast or the
        // call fails; iteration runs over a copy of the activity's CPA items.
        ArrayList<OfferwallItem> cpaList = new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpaItems());

        for (OfferwallItem item : cpaList) {
            if (item.isTopPlace()) {
                topPlaceItems.add(item);
            } else {
                normalItems.add(item);
            }
        }

        // Lower top-place priority sorts first; Collections.sort is stable, so items with equal
        // priority keep their source order (priorities 3, 1, 2 become 1, 2, 3).
        Collections.sort(topPlaceItems, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem o1, OfferwallItem o2) {
                long a = o1.getTopPlacePriority();
                long b = o2.getTopPlacePriority();
                if (a < b) {
                    return -1;
                } else if (a == b) {
                    return 0;
                }
                return 1;
            }
        });

        // The sort key is the sponsorship item's priority when one is present, otherwise the
        // item's own priority: A (sponsorship 5, own 1) and B (no sponsorship, 3) give 5 and 3, so
        // B comes before A.
        Collections.sort(normalItems, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem o1, OfferwallItem o2) {
                long a, b;
                if (o1.getSponsorshipItem() != null) {
                    a = o1.getSponsorshipItem().getPriority();
                } else {
                    a = o1.getPriority();
                }
                if (o2.getSponsorshipItem() != null) {
                    b = o2.getSponsorshipItem().getPriority();
                } else {
                    b = o2.getPriority();
                }
                if (a < b) {
                    return -1;
                } else if (a == b) {
                    return 0;
                }
                return 1;
            }
        });
    }

    @Override
    String stationKey() {
        return "freeChargingStation3";
    }
}
