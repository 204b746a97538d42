package com.fendabex.adiscope.mediation;

import android.content.Context;

/** What every network adapter tells and does, whatever its ad types. */
public interface IMediationAdapter {
    String getName();

    String getVersionName();

    String getSdkVersion();

    String getBidderVersion(Context context);

    void setAdiscopeTraceId(String traceId);

    void onResume();

    void onPause();

    void onDestroy();
}
