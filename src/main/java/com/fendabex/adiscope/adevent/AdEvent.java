package com.fendabex.adiscope.adevent;

import android.app.Activity;

public interface AdEvent {
    void setAdEventListener(AdEventListener listener);

    boolean show(Activity activity, String unitId);
}
