package com.brareno.push.api.model;

import java.util.LinkedHashMap;

/**
 * A topic the device is subscribed to, as the server describes it (/fcm/topic/IID/2): its fields
 * are passed on as they come.
 */
public class PushTopic extends LinkedHashMap<String, Object> {
}
