package com.brareno.eventLogger.model;

/**
 * Maps each loggable event to the string name that NeoEventLoggerImpl puts into NeoEventResult;
 * for example, LOGIN gives neo_auth_login through getEventName.
 */
public enum EventName {

    LOGIN("neo_auth_login"),
    CERT("neo_auth_person_cert"),
    CUSTOM("neo_auth_person_cert_custom"),
    PURCHASE("neo_purchase"),
    REGISTER("neo_register"),
    UNREGISTER("neo_unregister"),
    PUSH_REGISTER("neo_set_personalized_push");

    private final String neoEventName;
    EventName(String eventName){
        neoEventName = eventName;
    }


    public String getEventName() {
        return this.neoEventName;
    }

}
