package com.brareno.eventLogger.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries one logged event's name, data and extra values in public fields, storing the given map
 * references directly. The two-argument constructor leaves EcsValues null.
 */
public class NeoEventResult implements Serializable {

    public String EventName;
    public Map<String, Object> EventData;
    public Map<String, Object> EcsValues;

    public NeoEventResult(String eventName, Map<String, Object> eventData){
        EventName = eventName;
        EventData = eventData;
    }

    public NeoEventResult(String eventName, Map<String, Object> eventData, Map<String, Object> ecsValues){
        EventName = eventName;
        EventData = eventData;
        EcsValues = ecsValues;
    }
}
