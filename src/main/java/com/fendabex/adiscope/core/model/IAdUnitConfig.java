package com.fendabex.adiscope.core.model;

import java.util.List;

/** A unit's setting from the server: its instances and the request's trace id. */
public interface IAdUnitConfig {
    List<? extends AdInstanceData> getAllInstances();

    String getXb3TraceId();
}
