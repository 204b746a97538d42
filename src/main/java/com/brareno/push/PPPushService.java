/*
 * Receives Firebase messages and passes each message's "message" data to the push module as a
 * remote push.
 */
package com.brareno.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.base.PPBase;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.push.internal.PPPushImpl;

import java.util.Map;

public class PPPushService extends FirebaseMessagingService {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPushService.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.d("From: %s", remoteMessage.getFrom());
        // PPBase is initialized with this service on every message, before the push is dispatched.
        PPBase.Factory.getInstance().initialize(this);
        // A missing "message" key gives null, which is passed on as is; the push singleton is cast
        // to PPPushImpl to reach notifyPush.
        Map<String, String> data = remoteMessage.getData();
        ((PPPushImpl) PPPush.Factory.getInstance()).notifyPush(this, data.get("message"), "remote");
    }

    @Override
    public void onNewToken(String token) {
    }
}
