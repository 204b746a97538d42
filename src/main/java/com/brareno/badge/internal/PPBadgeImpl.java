/*
 * Sets the app's launcher badge count, either at once through an implicit BADGE_COUNT_UPDATE
 * broadcast or later through an AlarmManager alarm that broadcasts to PPReceiver. setBadgeCount
 * cancels any pending badge alarm before it does anything else. A scheduled badge's count and fire
 * time are stored as JSON under KEY_BADGE, so that reRegisterBadge can rebuild the alarm with the
 * time left. The last applied count is kept under KEY_BADGE_COUNT for getBadgeCount. Both
 * notifyBadgeCount and cancelBadgeCount clear the stored schedule.
 */
package com.brareno.badge.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.app.util.PPAppUtil;
import com.brareno.badge.PPBadge;
import com.brareno.badge.model.BadgeSaveData;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;

public class PPBadgeImpl implements PPBadge {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPBadgeImpl.class);

    private static final String KEY_BADGE = "pp_badge";
    private static final String KEY_BADGE_COUNT = "pp_badge_count";

    public static final String ACTION_BADGE = "com.brareno.badge";

    /**
     * A single shared request code, so a new schedule matches the old PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its badge_count extra.
     */
    private final static int REQ_BADGE_CODE = 2488;

    @Override
    public void setBadgeCount(Context context, int count, long intervalTime) {
        logger.i("setBadgeCount, count : %d, intervalTime : %d", count, intervalTime);

        // Cancel first so an older schedule cannot fire after the new count has been set.
        cancelBadgeCount(context);

        // Only exactly 0 applies at once; a negative interval takes the alarm path with a fire
        // time in the past.
        if(intervalTime == 0) {
            // 즉시 setting
            notifyBadgeCount(context, count);
        } else {
            // 특정 시간 이후 setting
            Intent intent = new Intent(context, PPReceiver.class);
            intent.setAction(ACTION_BADGE);
            intent.putExtra("badge_count", count);
            PendingIntent sender = PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Wall-clock fire time, e.g. now=1000 and intervalTime=60000 give aliveTime=61000.
            long aliveTime = System.currentTimeMillis() + intervalTime;
            // RTC uses wall-clock time and does not wake the device.
            am.set(AlarmManager.RTC, aliveTime, sender);
            // Stores the absolute fire time rather than the interval, so reRegisterBadge can work
            // out the time that remains.
            saveBadgeData(count, aliveTime);
        }
    }

    @Override
    public int getBadgeCount() {
        return PPDataCacheManager.getInt(KEY_BADGE_COUNT, 0);
    }

    private void cancelBadgeCount(Context context) {
        logger.i("cancelBadge");
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_BADGE);
        // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists, so
        // none is created just to cancel it; matching ignores extras, so the action and component
        // are enough.
        PendingIntent sender = PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 예약된 뱃지 알람이 있으면 취소
        if (sender != null) {
            sender.cancel();
        }
        // Cleared even when no alarm was found.
        PPDataCacheManager.remove(KEY_BADGE);
    }

    public void notifyBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PPAppUtil.getLauncherClassName(context));
        intent.putExtra("badge_count", count);
        context.sendBroadcast(intent);

        // Saved after the broadcast is sent; this is the value getBadgeCount returns, or 0 if
        // nothing was ever stored.
        PPDataCacheManager.putInt(KEY_BADGE_COUNT, count);
        PPDataCacheManager.remove(KEY_BADGE);
    }

    /**
     * 저장된 뱃지 예약을 남은 시간으로 다시 등록하고, 이미 지난 경우 취소한다.
     */
    public void reRegisterBadge(Context context) {
        BadgeSaveData data = getBadgeData();
        if(data == null) return;

        // E.g. aliveTime=61000 at now=31000 gives 30000, and the same count is rescheduled;
        // exactly 0 goes to setBadgeCount and is applied at once.
        long interval = data.getAliveTime() - System.currentTimeMillis();
        if(interval < 0) {
            cancelBadgeCount(context);
        } else {
            setBadgeCount(context, data.getCount(),  interval);
        }
    }

    private void saveBadgeData(int count, long aliveTime) {
        BadgeSaveData data = new BadgeSaveData(count, aliveTime);
        PPDataCacheManager.putString(KEY_BADGE, PPGsonManager.getInstance().toJson(data));
    }

    private BadgeSaveData getBadgeData() {
        String badgeDataStr = PPDataCacheManager.getString(KEY_BADGE, null);
        if(badgeDataStr == null) return null;

        // The TypeToken supplies the target type for Gson's fromJson.
        return PPGsonManager.getInstance().fromJson(badgeDataStr, new TypeToken<BadgeSaveData>() {}.getType());
    }
}
