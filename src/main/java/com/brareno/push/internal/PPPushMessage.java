/*
 * Turns one push payload into a system notification and into the info JSON handed to listeners and
 * to the click activity. The constructor parses the JSON into a PushContainer, which supplies
 * every field. PPPushImpl.notifyPush uses showBadge, isAvailable, getPushInfo and
 * generateNotification. generateNotification cancels any earlier notification and makes sure the
 * channel exists on Android O and later. It fills the builder with defaults, the click intent and
 * flags, then runs setNotifyView, which may download a background image, inside a PPWorkTask whose
 * onSuccess posts the result. Notifications are posted under a tag of package name and push type
 * with id 0, so a newer push of the same type replaces the older one.
 */
package com.brareno.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.brareno.PPSdk;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPImageUtil;
import com.brareno.push.PPPushClickActivity;
import com.brareno.push.model.PushContainer;

import org.json.JSONException;
import org.json.JSONObject;

class PPPushMessage {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPushMessage.class);

    /**
     * One channel serves all pushes, and its importance is fixed by the push that first creates
     * it.
     */
    private static final String CHANNEL_ID = "nps_notify";

    private final Context mContext;
    private final String mFrom;
    private final PushContainer pushContainer;

    /**
     * Throws JSONException for a payload that is not a JSON object; notifyPush catches it.
     */
    PPPushMessage(Context context, String fromTy, String pushJson) throws JSONException {
        mContext = context;
        mFrom = fromTy;
        pushContainer = new PushContainer(context, new JSONObject(pushJson));
    }

    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    String getPushType() {
        return pushContainer.getType();
    }

    void showBadge() {
        // Badge 0 leaves the count alone. An incremental push adds one to the current count
        // whatever its badge value, so 4 becomes 5; otherwise the badge value is set directly.
        if (pushContainer.getBadge() == 0) {
            return;
        }

        if (pushContainer.isIncr()) {
            int currentCount = PPSdk.Badge().getBadgeCount();
            PPSdk.Badge().setBadgeCount(mContext, currentCount + 1, 0);
        } else {
            PPSdk.Badge().setBadgeCount(mContext, pushContainer.getBadge(), 0);
        }
    }

    /**
     * The keys here are the ones clickPush reads back: from, id, type, url and extra_info. A
     * failing put leaves a partly filled object instead of throwing.
     */
    JSONObject getPushInfo() {
        JSONObject pushInfo = new JSONObject();
        try {
            pushInfo.put("from", mFrom);
            pushInfo.put("id", pushContainer.getId());
            pushInfo.put("type", pushContainer.getType());
            pushInfo.put("title", pushContainer.getTitleForHtml());
            pushInfo.put("content", pushContainer.getContentForHtml());
            pushInfo.put("url", pushContainer.getUrl());
            pushInfo.put("extra_info", pushContainer.getExtraInfo());
            pushInfo.put("gsn", pushContainer.getGsn());
            pushInfo.put("entryNum", pushContainer.getEntryNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pushInfo;
    }

    void generateNotification() {
        try {
            final NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();
            // Cancels any earlier notification under this type's tag, using the push id cast to
            // int as the notification id, before posting again.
            manager.cancel(notifyTag, (int) pushContainer.getId());

            // Channels exist only from Android O; on older versions NotificationCompat ignores the
            // channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannel(manager, CHANNEL_ID);
            }

            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

            // Defaults come first because setNotifyDefaults may reset them, then the click intent
            // and flags. Text, icons and style come last, in setNotifyView.
            setNotifyDefaults(notiBuilder);
            setContentIntent(notiBuilder);
            setNotifyConfigure(notiBuilder);

            // setNotifyView may fetch a remote image, so it runs as the task's work. The
            // notification is posted only when the task succeeds.
            new PPWorkTask<NotificationCompat.Builder, Notification>(new PPCallback<Notification>()) {
                @Override
                protected Notification doWork(NotificationCompat.Builder builder) throws PPException {
                    return setNotifyView(builder);
                }

                @Override
                protected void onSuccess(Notification notification) {
                    manager.notify(notifyTag, 0, notification);
                }
            }.execute(notiBuilder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    private void setNotifyDefaults(NotificationCompat.Builder notiBuilder) {
        notiBuilder.setDefaults(pushContainer.getDefaults());

        // (d | FLAG) == d holds only when FLAG's bits are already set in d. For example, defaults
        // 3 includes DEFAULT_SOUND 1 but not DEFAULT_LIGHTS 4. A raw resource named
        // gcm_notification_sound in the app then overrides the default sound.
        if ((pushContainer.getDefaults() | Notification.DEFAULT_SOUND) == pushContainer.getDefaults()) {
            int soundId = mContext.getResources().getIdentifier("gcm_notification_sound", "raw",
                mContext.getPackageName());
            if (soundId != 0) {
                notiBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundId));
            }
        }

        if ((pushContainer.getDefaults() | Notification.DEFAULT_VIBRATE) == pushContainer.getDefaults()) {
            // Without the VIBRATE permission the vibrate bit is cleared from the defaults. With
            // it, a custom pattern is used when the payload provides one.
            if (PPPermissionManager.hasPermission(mContext, "android.permission.VIBRATE")) {
                if (pushContainer.getVibrates() != null) {
                    notiBuilder.setVibrate(pushContainer.getVibrates());
                }
            } else {
                notiBuilder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE);
            }
        }

        if ((pushContainer.getDefaults() | Notification.DEFAULT_LIGHTS) == pushContainer.getDefaults()) {
            int[] lights = pushContainer.getLights();
            if (lights != null) {
                // The array is read as colour, on milliseconds and off milliseconds, so it must
                // hold at least three values.
                notiBuilder.setLights(lights[0], lights[1], lights[2]);
            }
        }
    }

    private void setContentIntent(NotificationCompat.Builder notiBuilder) {
        Intent mainIntent = new Intent(mContext, PPPushClickActivity.class);
        mainIntent.putExtra("push_click_info", getPushInfo().toString());

        // The push id, truncated to int, is the request code, so pushes with different ids keep
        // separate click intents. FLAG_ONE_SHOT lets each intent fire once, and
        // FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
        int requestCode = (int) pushContainer.getId();
        PendingIntent pending = PendingIntent.getActivity(mContext, requestCode, mainIntent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notiBuilder.setContentIntent(pending);
    }

    private void setNotifyConfigure(NotificationCompat.Builder notiBuilder) {
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setOngoing(pushContainer.isOnGoing());
        notiBuilder.setAutoCancel(pushContainer.isAutoCancel());
        notiBuilder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        notiBuilder.setPriority(pushContainer.getPriority());
    }

    private Notification setNotifyView(NotificationCompat.Builder notiBuilder) {
        notiBuilder.setTicker(pushContainer.getTitleForHtml());
        notiBuilder.setContentTitle(pushContainer.getTitleForHtml());
        notiBuilder.setContentText(pushContainer.getContentForHtml());

        // An app drawable named gcm_notification_icon overrides the SDK's small icon;
        // getIdentifier returns 0 when it is absent.
        int resource = mContext.getResources().getIdentifier("gcm_notification_icon", "drawable", mContext.getPackageName());
        notiBuilder.setSmallIcon(resource == 0 ? com.brareno.R.drawable.pp_notification_icon : resource);

        Drawable icon = PPAppUtil.getAppIcon(mContext);
        if (icon != null) {
            // The app icon is resized to 48 for the large icon; a null icon leaves the large icon
            // unset.
            final Bitmap largeIcon = PPImageUtil.drawableToBitmapWithResize(mContext, icon, 48);
            notiBuilder.setLargeIcon(largeIcon);
        }
        // Without a background URL the full content shows as expanded text. With one, a failed
        // download returns the notification with no expanded style.
        if (TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl())) {
            notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushContainer.getContentForHtml()));
        } else {
            Bitmap bgBitmap = getBitmapByUri(pushContainer.getNotifyBgImageUrl(), null);
            if (bgBitmap == null) {
                return notiBuilder.build();
            }

            notiBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bgBitmap));
        }

        return notiBuilder.build();
    }

    private void setChannel(NotificationManager notificationManager, String channelId) {
        // 채널 생성
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        // An existing channel is kept as it is, so later changes to priority or to these settings
        // never reach it.
        if (channel != null) {
            return;
        }

        // NotificationCompat priorities run from -2 to 2, so adding 3 maps them to channel
        // importances 1 to 5. For example, PRIORITY_DEFAULT 0 gives IMPORTANCE_DEFAULT 3.
        channel = new NotificationChannel(channelId, mContext.getString(com.brareno.R.string.pp_noti_channel_name),
            pushContainer.getPriority() + 3);
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Tries the URI first and returns its result directly, null included. Only when the URI is
     * empty or loading throws does it fall back to a drawable named imageName, and it returns null
     * when neither applies.
     */
    private Bitmap getBitmapByUri(String downloadUri, String imageName) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(downloadUri)) {
            try {
                return PPImageUtil.getBitmapByUri(mContext, downloadUri);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller's thread still sees the interruption.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.d("getBitmapByUri failed: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(imageName)) {
            int resource = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource);
        }

        return bitmap;
    }

    /**
     * Builds a 1x1 RGB_565 bitmap of the colour with its alpha dropped; colour 0 gives null.
     */
    private Bitmap convertColorToBitmap(int color) {
        Bitmap bitmap = null;

        if (color != 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            bitmap.setPixel(0, 0, Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        }

        return bitmap;
    }
}
