/*
 * Declares the event-logging entry point and a factory that hands out one shared
 * NeoEventLoggerImpl, created on the first getInstance call because the nested holder class is
 * only initialized then.
 */
package com.brareno.eventLogger;

import com.brareno.eventLogger.internal.NeoEventLoggerImpl;
import com.brareno.eventLogger.model.EventName;

import java.util.Map;

public interface NeoEventLogger {

    public class Factory {

        private Factory() {
        }

        public static NeoEventLogger getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {

            static final NeoEventLogger instance = new NeoEventLoggerImpl();
        }
    }

    void logEvent(EventName eventName, Map<String, Object> eventData);

    void logEvent(EventName eventName, Map<String, Object> eventData, Map<String, Object> ecsValues);
}
