/*
 * Turns each logged event into a NeoEventResult and passes it to one registered callback. With no
 * callback set, both logEvent overloads do nothing at all.
 */
package com.brareno.eventLogger.internal;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.eventLogger.model.NeoEventResult;

import java.util.Map;

public class NeoEventLoggerImpl implements NeoEventLogger {

    private static final PPLogger logger = PPLoggerFactory.getLogger(NeoEventLoggerImpl.class);
    /**
     * Single receiver of every event. It is set only through setOnLoggerListener, which is not on
     * the NeoEventLogger interface, so callers need the concrete type to register it.
     */
    private PPCallback<NeoEventResult> loggerListener;

    public void logEvent(EventName eventName, Map<String, Object> eventData) {
        if(loggerListener != null){
            // eventName must not be null because getEventName is called on it. The result carries
            // the enum's string (PURCHASE gives neo_purchase), while the debug line below prints
            // the constant name through toString.
            NeoEventResult neoEvent = new NeoEventResult(eventName.getEventName(), eventData);
            logger.d("logEvent: " + eventName);
            loggerListener.onSuccess(neoEvent);
        }
    }

    public void logEvent(EventName eventName, Map<String, Object> eventData, Map<String, Object> ecsValues) {
        if(loggerListener != null){
            NeoEventResult neoEventResult = new NeoEventResult(eventName.getEventName(), eventData, ecsValues);
            logger.d("logEvent: " + eventName);
            loggerListener.onSuccess(neoEventResult);
        }
    }

    public void setOnLoggerListener(PPCallback<NeoEventResult> callback) {
        loggerListener = callback;
    }
}
