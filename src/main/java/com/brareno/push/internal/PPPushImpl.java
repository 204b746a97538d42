/*
 * Handles incoming push payloads, notification clicks and push rewards, and keeps the click info,
 * the click id and an unsent reward in PPDataCacheManager. notifyPush wraps the JSON in a
 * PPPushMessage and updates the badge for a logged-in user. It then reports the message to the
 * received listener on the main looper, and shows a notification only when checkReceive allows it.
 * clickPush records the click, tells the clicked listener, and sends a reward or opens an ad URL;
 * otherwise it brings the app to the front. getPushClickInfo and getAndRemovePushClickId read the
 * values that clickPush saved and delete them, so each click is reported once.
 */
package com.brareno.push.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brareno.app.util.PPAppUtil;
import com.brareno.auth.PPAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPWebUtil;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.api.PPPushApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushImpl implements PPPush {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPushImpl.class);

    public static final String ACTION_PUSH_CLICK = "com.brareno.push.click";

    /**
     * Cache keys: the click JSON and the click id are written by clickPush and removed on first
     * read. The reward JSON is written when a reward request fails and removed when one succeeds
     * or when removeReward runs.
     */
    private static final String KEY_PUSH_CLICK_INFO = "pp_push_click_info";
    private static final String KEY_PUSH_CLICK_ID = "pp_push_click_id";
    private static final String KEY_PUSH_REWARD_INFO = "pp_push_reward_info";

    /**
     * REMOTE is compared against the payload's from field to tell server pushes from local ones,
     * and REWARD is compared against its type field.
     */
    private static final String REMOTE = "remote";
    private static final String REWARD = "reward";

    /**
     * Listeners set by the host; either may be null, so each use checks first. receivedListener
     * gets the push info JSON string, and clickedListener gets only null as a signal.
     */
    private PPCallback<String> receivedListener;
    private PPCallback<Void> clickedListener;

    @Override
    public void cancelNotification(Context context, String pushType) {
        logger.i("cancelNotification, pushType : %s", pushType);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null or empty pushType cancels every notification of the app. Otherwise the tag is the
        // package name plus the type, the same tag PPPushMessage posts under, and only id 0 under
        // that tag is cancelled.
        if (!TextUtils.isEmpty(pushType)) {
            String notifyTag = context.getPackageName() + ":" + pushType;
            manager.cancel(notifyTag, 0);
        } else {
            manager.cancelAll();
        }
    }

    @Override
    public String getPushClickInfo() {
        logger.i("getPushClickInfoAndRemove");

        String pushClicnkInfo = PPDataCacheManager.getString(KEY_PUSH_CLICK_INFO, null);
        logger.d("getPushClickInfoAndRemove, pushClicnkInfo : %s", pushClicnkInfo);

        // A non-empty value is removed after reading, so a second call returns null until
        // clickPush stores a new click.
        if (!TextUtils.isEmpty(pushClicnkInfo)) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_INFO);
        }

        logger.i("getPushClickInfoAndRemove, pushClicnkInfo : %s", pushClicnkInfo);
        return pushClicnkInfo;
    }

    public void notifyPush(Context context, String pushJson, String fromType) {
        try {
            logger.d("Message Received : %s", pushJson);
            // Null or empty payloads are ignored. A payload that is not a JSON object throws in
            // the PPPushMessage constructor and is logged by the catch below.
            if (TextUtils.isEmpty(pushJson)) return;

            final PPPushMessage pushMessage = new PPPushMessage(context, fromType, pushJson);

            // The badge is updated before the availability check, so a logged-in user's badge
            // changes even for a message that is never shown.
            if (checkBadge()) {
                pushMessage.showBadge();
            }

            if (!pushMessage.isAvailable()) {
                return;
            }

            // The listener is read when the posted task runs on the main looper. It is informed
            // before checkReceive, so it hears about messages even when no notification follows
            // (not logged in, or local push turned off).
            new Handler(Looper.getMainLooper()).post(() -> {
                if (receivedListener != null) {
                    receivedListener.onSuccess(pushMessage.getPushInfo().toString());
                }
            });

            if (!checkReceive(fromType)) {
                return;
            }

            pushMessage.generateNotification();
        } catch (Exception e) {
            logger.e("Message Received Error : ", e);
        }
    }

    /**
     * Retries a reward whose earlier request failed; sendReward clears the cache on success and
     * rewrites it on failure.
     */
    public void sendPendingReward() {
        String rewardInfo = PPDataCacheManager.getString(KEY_PUSH_REWARD_INFO, "");
        if (TextUtils.isEmpty(rewardInfo)) {
            logger.i("no pending push reward.");
            return;
        }

        sendReward(rewardInfo);
    }

    public void removeReward() {
        PPDataCacheManager.remove(KEY_PUSH_REWARD_INFO);
    }

    public void sendReward(final String rewardInfo) {
        logger.i("reward info : " + rewardInfo);
        // rewardInfo must be non-null; an empty string sends nothing.
        if (rewardInfo.isEmpty()) {
            return;
        }

        JSONObject obj;
        try {
            obj = new JSONObject(rewardInfo);
            // A missing push_id gives an empty string, and the request is still sent.
            String pushId = obj.optString("push_id");
            PPPushApi.requestPushReward(pushId, rewardInfo, new PPCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    logger.i("reward api result : " + s);
                    PPDataCacheManager.remove(KEY_PUSH_REWARD_INFO);
                }

                @Override
                public void onFail(PPException e) {
                    logger.e("reward api result error! : " + e);
                    // Saving the payload on failure lets sendPendingReward resend it later.
                    PPDataCacheManager.putString(KEY_PUSH_REWARD_INFO, rewardInfo);
                }
            });
        } catch (JSONException e) {
            // A reward string that is not a JSON object is dropped without being cached.
            e.printStackTrace();
        }
    }

    // 노티피케이션이 클릭 되었을 때의 처리.
    public void clickPush(Context context, String pushJson) {
        try {
            JSONObject pushContainer = new JSONObject(pushJson);

            // optLong gives 0 for a missing id, so only remote pushes with a non-zero id store a
            // click id.
            long id = pushContainer.optLong("id");
            String from = pushContainer.optString("from");
            if (REMOTE.equals(from) && id != 0) {
                PPDataCacheManager.putLong(KEY_PUSH_CLICK_ID, id);
            }

            logger.d("Click Push : %s", pushJson);
            // The click info is stored before the listener is told, so the listener can already
            // read it through getPushClickInfo.
            PPDataCacheManager.putString(KEY_PUSH_CLICK_INFO, pushContainer.toString());
            if (clickedListener != null) {
                clickedListener.onSuccess(null);
            }

            String type = pushContainer.optString("type");
            // extra_info is itself a JSON string whose reward object holds push_id. For example,
            // {"reward":{"push_id":7}} sends {"push_id":7}. A missing or wrongly typed part only
            // logs an error, and click handling continues.
            if (REWARD.equals(type)) {
                try {
                    String extraInfo = pushContainer.getString("extra_info");

                    JSONObject rewardObj = new JSONObject(extraInfo);
                    rewardObj = rewardObj.getJSONObject("reward");
                    int push_id = rewardObj.getInt("push_id");

                    if (push_id != 0) {
                        sendReward(rewardObj.toString());
                    }
                } catch (Exception e) {
                    logger.e("push reward is malformed!: " + pushJson);
                }
            }

            // An ad push with a URL opens it and skips launching the app; an ad without a URL
            // falls through to the normal launch.
            if ("ad".equals(pushContainer.optString("type"))) {
                String url = pushContainer.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    PPWebUtil.openUrlView(context.getApplicationContext(), url);
                    return;
                }
            }

            // When the app is already in the foreground nothing is launched; the host learns of
            // the click through the listener and the stored info.
            if (PPAppUtil.isAppForeground(context)) {
                logger.i("push clicked but app is in foreground.");
                return;
            }

            //현재 패키지명으로 실행 Intent를 구합니다.
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // Starting from the application context needs NEW_TASK. CLEAR_TOP with SINGLE_TOP
            // brings an existing launcher activity to the front instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            logger.e("Click Push Error: ", e);
        }
    }

    /**
     * Returns 0 when no click id is stored; a non-zero id is removed so it is reported once.
     */
    public long getAndRemovePushClickId() {
        long pushClickId = PPDataCacheManager.getLong(KEY_PUSH_CLICK_ID, 0);
        if (pushClickId != 0) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_ID);
        }

        return pushClickId;
    }

    private boolean checkBadge() {
        // A non-empty access token counts as logged in.
        return !TextUtils.isEmpty(PPAuth.Factory.getInstance().getAccessToken());
    }

    /**
     * Remote pushes need only a login. Local pushes also need the local push setting, which counts
     * as allowed when nothing is stored.
     */
    private boolean checkReceive(String from) {
        // 로그인 되어 있지 않은 경우에는 수신하지 않습니다.
        if (TextUtils.isEmpty(PPAuth.Factory.getInstance().getAccessToken())) {
            return false;
        }
        // 로컬 푸시의 경우는 푸시 알림을 로컬 푸시 허용 설정에 따라 결정합니다.
        return REMOTE.equals(from) || PPPushLocal.Factory.getInstance().isPushAllow();
    }

    /**
     * Each setter replaces the previous listener; passing null stops delivery.
     */
    public void setOnReceivedListener(PPCallback<String> listener) {
        receivedListener = listener;
    }

    public void setOnClickedListener(PPCallback<Void> listener) {
        clickedListener = listener;
    }
}
