package com.fendabex.adiscope.core.cache;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than half a second after the last one. A
 * listener overrides onClicked; the screens' older ones override it under its other names,
 * onViewClicked and onSingleClick.
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime;

    public void onClicked(View v) {
    }

    public void onViewClicked(View v) {
    }

    public void onSingleClick(View v) {
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
        onViewClicked(v);
        onSingleClick(v);
    }
}
