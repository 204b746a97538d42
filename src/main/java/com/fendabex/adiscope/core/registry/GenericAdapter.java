package com.fendabex.adiscope.core.registry;

import java.util.Map;

/** Placement ids of the networks (MAX, Pangle, Vungle) that name it: the server parameter "placement_id". */
public class GenericAdapter implements MediationAdapter {
    private static final String KEY = "placement_id";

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
