package com.fendabex.adiscope.core.registry;

import java.util.Map;

/** AdMob's placement id: the server parameter "unit_id". */
public class AdmobAdapter implements MediationAdapter {
    private static final String KEY = "unit_id";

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
