package com.fendabex.adiscope.core.model;

import java.util.Map;

/** One network instance of a unit, as the mediation loads it. */
public interface AdInstanceData {
    double getEcpm();

    String getInstanceName();

    String getNetworkName();

    String getPlacementId();

    Map<String, String> getServerParameters();

    boolean isClientReward();
}
