/*
 * Schedules local pushes as AlarmManager broadcasts to PPReceiver and keeps a saved record of
 * them, so they can be rebuilt or cancelled later. registerPush sets an alarm keyed by pushId and
 * saves the id, absolute fire time and message. These entries live in a map serialized with Gson
 * under one cache key, and cancelPush cancels the alarm and drops the entry. reRegisterPush
 * replays the saved map, turning each fire time back into a delay. A separate cached flag decides
 * whether local pushes are allowed.
 */
package com.brareno.push.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.push.PPPushLocal;
import com.brareno.push.model.PushSaveData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushLocalImpl implements PPPushLocal {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPushLocalImpl.class);

    public static final String ACTION_PUSH_LOCAL = "com.brareno.push.local";

    private static final String KEY_LOCAL_PUSH = "pp_local_push_msg";
    /**
     * The allow flag is stored as the string true or false. A missing value counts as allowed, so
     * removePushAllow restores the default.
     */
    private static final String KEY_LOCAL_PUSH_ALLOW = "isLocalPushAllow";

    @Override
    public void setPushAllow(boolean isAllow) {
        logger.i("updatePushAllow, allow : %b", isAllow);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH_ALLOW, Boolean.toString(isAllow));
    }

    @Override
    public boolean isPushAllow() {
        return "true".equals(PPDataCacheManager.getString(KEY_LOCAL_PUSH_ALLOW, "true"));
    }

    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_LOCAL_PUSH_ALLOW);
    }

    @Override
    public void registerPush(Context context, final int pushId, long intervalTime, String jsonMessage) {
        logger.i("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId, intervalTime, jsonMessage);

        try {
            JSONObject pushObj = new JSONObject(jsonMessage);
            // The id is written into the message so the payload carries its push id. A message
            // that is not valid JSON is scheduled unchanged.
            pushObj.put("id", pushId);

            jsonMessage = pushObj.toString();
        } catch (JSONException e) {
            logger.e("invalid jsonMessage format: ", e);
        }

        Intent mainIntent = new Intent(context, PPReceiver.class);
        mainIntent.setAction(ACTION_PUSH_LOCAL);
        mainIntent.putExtra("push_id", pushId);
        mainIntent.putExtra("message", jsonMessage);

        // pushId is the request code, so each id owns one alarm. FLAG_UPDATE_CURRENT swaps in the
        // new extras when the same id is registered again, and setting the alarm with an equal
        // PendingIntent replaces the earlier one.
        PendingIntent pending = PendingIntent.getBroadcast(context, pushId, mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The delay becomes an absolute wall-clock time. For example, intervalTime 60000 at now
        // 1,000,000 fires at 1,060,000, and that absolute time is what gets saved.
        long aliveTime = System.currentTimeMillis() + intervalTime; // 알람 실행 시각
        alarm.set(AlarmManager.RTC_WAKEUP, aliveTime, pending);

        logger.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s",
            pushId, intervalTime, jsonMessage);
        savePushMsg(pushId, aliveTime, jsonMessage);
    }

    @Override
    public void cancelPush(Context context, int pushId) {
        logger.i("cancelPush, pushId : %d", pushId);

        Intent mainIntent = new Intent(context, PPReceiver.class);
        mainIntent.setAction(ACTION_PUSH_LOCAL);

        // Action, class and request code match registerPush; PendingIntent matching ignores
        // extras, so none are needed. FLAG_NO_CREATE yields null instead of creating an intent
        // when none exists, and the saved entry is removed either way.
        PendingIntent pending = PendingIntent.getBroadcast(context, pushId, mainIntent, PendingIntent.FLAG_NO_CREATE |
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pending);
            pending.cancel();
        }

        logger.d("Local push cancel, pushId : %d", pushId);
        removePushMsg(pushId);
    }

    public void reRegisterPush(Context context) {
        Map<Integer, PushSaveData> pushMsg = getPushMsg();
        // getPushMsg returns a newly read map. registerPush and cancelPush rewrite the cache
        // inside the loop, but that does not disturb this iteration.
        for (Map.Entry<Integer, PushSaveData> pushEntry : pushMsg.entrySet()) {
            PushSaveData pushSaveData = pushEntry.getValue();

            // The remaining delay comes from the saved fire time: aliveTime 1,060,000 at now
            // 1,010,000 gives 50,000 ms. A negative value means the time has passed, and that
            // entry is cancelled and removed rather than fired; zero is registered again.
            long intervalTime = pushSaveData.getAliveTime() - System.currentTimeMillis();

            if (intervalTime < 0) {
                cancelPush(context, pushEntry.getKey());
            } else {
                registerPush(context, pushEntry.getKey(), intervalTime, pushSaveData.getJsonMessage());
            }
        }
    }

    @Override
    public void cancelAllPush(Context context) {
        // Each cancelPush also rewrites the saved map, so it ends up empty.
        Map<Integer, PushSaveData> pushMsg = getPushMsg();
        for (Integer pushKey : pushMsg.keySet()) {
            cancelPush(context, pushKey);
        }
    }

    private void savePushMsg(int pushId, long aliveTime, String jsonMessage) {
        Map<Integer, PushSaveData> pushMsg = getPushMsg();
        // A repeated pushId overwrites its earlier entry.
        pushMsg.put(pushId, new PushSaveData(pushId, aliveTime, jsonMessage));

        String pushJsonMsg = PPGsonManager.getInstance().toJson(pushMsg);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, pushJsonMsg);
    }

    public void removePushMsg(int pushId) {
        Map<Integer, PushSaveData> pushMsg = getPushMsg();
        pushMsg.remove(pushId);

        String pushJsonMsg = PPGsonManager.getInstance().toJson(pushMsg);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, pushJsonMsg);
    }

    private Map<Integer, PushSaveData> getPushMsg() {
        Map<Integer, PushSaveData> pushMsg;

        // With no saved value the result is an empty map. Otherwise Gson rebuilds the Integer keys
        // from the JSON object's string keys through the TypeToken.
        String pushJsonMsg = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);
        if (pushJsonMsg == null) {
            pushMsg = new HashMap<>();
        } else {
            Type type = new TypeToken<Map<Integer, PushSaveData>>() {}.getType();
            pushMsg = PPGsonManager.getInstance().fromJson(pushJsonMsg, type);
        }

        return pushMsg;
    }
}
