package com.fendabex.adiscope.core.registry;

import java.util.Map;

/** Chartboost's placement id: the server parameter "location". */
public class ChartboostAdapter implements MediationAdapter {
    private static final String KEY = "location";

    @Override
    public String getPlacementId(Map<String, String> serverParameters) {
        if (serverParameters == null) return "";
        String placementId = serverParameters.get(KEY);
        return placementId == null ? "" : placementId;
    }

    @Override
    public String getName() {
        return KEY;
    }
}
