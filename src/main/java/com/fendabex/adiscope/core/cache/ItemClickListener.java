package com.fendabex.adiscope.core.cache;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/** A list item click listener that ignores a click coming less than half a second after the last one. */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime;

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onItemClicked(parent, view, position, id);
    }
}
