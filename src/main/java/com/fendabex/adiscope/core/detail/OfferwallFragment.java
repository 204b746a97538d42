package com.fendabex.adiscope.core.detail;

import androidx.fragment.app.Fragment;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;

/** A tab of the offerwall screen: it shows the screen's lists again when they change. */
public abstract class OfferwallFragment extends Fragment {
    /** Shows the screen's lists again. */
    public void refresh() {
        reloadList();
    }

    /** Shows this tab's list again. */
    public void reloadList() {
    }

    /** An item of the lists changed (joined, done, replaced). */
    public void updateItem(OfferwallItem item) {
        refresh();
    }

    /** The user chose an item of this tab. */
    public abstract void onOfferwallItemSelected(OfferwallItem item);
}
