package com.fendabex.adiscope.offerwall;

import android.app.Activity;

public interface OfferwallAd {
    void setOfferwallAdListener(OfferwallAdListener listener);

    boolean show(Activity activity, String unitId, String[] excludeAdTypes);

    boolean showDetail(Activity activity, String unitId, String[] excludeAdTypes, int sponsorshipId);

    boolean showDetail(Activity activity, String deepLink);
}
