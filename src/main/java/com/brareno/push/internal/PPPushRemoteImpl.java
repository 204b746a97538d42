/*
 * Connects the app's push settings to the server API, the device cache and FCM. The push-allow
 * flag lives in the cache as a "true"/"false" string, and server answers overwrite it. The FCM
 * token and its registration time in epoch seconds are cached, so registerPushToken can skip the
 * server for an unchanged token registered within the last day. Topic calls append the lowercased
 * server name on any server other than REAL, so subscribe and unsubscribe only match when made
 * under the same server setting.
 */
package com.brareno.push.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.PPPushApi;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;
import com.brareno.push.util.PPFcmUtil;

import java.util.List;
import java.util.Locale;

public class PPPushRemoteImpl implements PPPushRemote {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPushRemoteImpl.class);
    private static final String KEY_PUSH_TOKEN = "pp_push_token";
    private static final String KEY_PUSH_TOKEN_UPT_DT = "pp_push_token_upt_dt";
    private static final String KEY_PUSH_ALLOW = "isPushAllow";

    @Override
    public void updatePushAllow(final boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        // The cache changes only when the server call succeeds, and it stores the value the server
        // returns, which can differ from the requested allow.
        PPPushApi.updatePushAllow(allow, new PPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                setPushAllow(aBoolean);
            }
        });
    }

    @Override
    public boolean isPushAllow() {
        // A missing value defaults to "true", so push counts as allowed until something is stored;
        // any stored string other than "true" reads as false.
        return "true".equals(PPDataCacheManager.getString(KEY_PUSH_ALLOW, "true"));
    }

    @Override
    public void getSubscribedToTopicPush(PPCallback<List<PushTopic>> callback) {
        PPPushApi.requestSubscribedToTopic(callback);
    }

    @Override
    public void subscribeToTopic(String topic) {
        PPApiServer server = PPNetwork.getApiServer();
        String mTopic = topic;
        // For example, topic "news" on a server whose name were QA becomes "news_qa", while on
        // REAL it stays "news". Lowercasing uses Locale.getDefault(), so the suffix follows the
        // device locale.
        if (server != PPApiServer.REAL) {
            mTopic += "_" + server.name().toLowerCase(Locale.getDefault());
        }
        FirebaseMessaging.getInstance().subscribeToTopic(mTopic);
    }

    @Override
    public void unsubscribeFromTopic(String topic) {
        PPApiServer server = PPNetwork.getApiServer();
        String mTopic = topic;
        if (server != PPApiServer.REAL) {
            mTopic += "_" + server.name().toLowerCase(Locale.getDefault());
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(mTopic);
    }


    private void setPushAllow(boolean allow) {
        PPDataCacheManager.putString(KEY_PUSH_ALLOW, Boolean.toString(allow));
    }

    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_PUSH_ALLOW);
    }

    /**
     * Fetches the FCM token and registers it with the server, reporting true or false to cb. An
     * empty token reports false, and a failed fetch is logged and passed on to onFail.
     */
    public void registerPushToken(final Context context, final PPCallback<Boolean> cb) {
        getPushToken(context, new PPCallbackWrapped<Boolean, String>(cb) {
            @Override
            public void onSuccess(final String pushToken) {
                logger.d("response fcm token : %s", pushToken);

                if (TextUtils.isEmpty(pushToken)) {
                    logger.d("fcm token null");
                    super.onOriginalSuccess(false);
                    return;
                }

                // Epoch seconds, taken before the server call so that the stored time is the time
                // of this attempt.
                final long tokenUpdateDt = (System.currentTimeMillis() / 1000L);

                if (pushToken.equals(PPDataCacheManager.getString(KEY_PUSH_TOKEN, null))) {
                    logger.d("fcm token compare");
                    long lastUpdateDt = PPDataCacheManager.getLong(KEY_PUSH_TOKEN_UPT_DT, 0);
                    // Example: stored at 1,000,000 s and now 1,050,000 s gives 963,600, which is
                    // below the stored time, so the server call is skipped. A missing time reads
                    // as 0, so a matching token with no timestamp is re-registered.
                    long nowDt = tokenUpdateDt - (24 * 60L * 60L);
                    if (nowDt < lastUpdateDt) {
                        logger.d("You have not updated your token in less than 24 hours.");
                        super.onOriginalSuccess(true);
                        return;
                    }

                }

                // Wrapping mOriginal carries the caller's callback into the inner result. Token
                // and time are cached only when isRegister is true, but the allow flag is
                // overwritten on every successful response and true is reported either way.
                PPPushApi.registerPushToken(pushToken, new PPCallbackWrapped<Boolean, RegisterTokenResult>(mOriginal) {
                    @Override
                    public void onSuccess(RegisterTokenResult result) {
                        if (result.isRegister()) {
                            PPDataCacheManager.putString(KEY_PUSH_TOKEN, pushToken);
                            PPDataCacheManager.putLong(KEY_PUSH_TOKEN_UPT_DT, tokenUpdateDt);
                        }
                        setPushAllow(result.isC2dmNotificationYn());

                        super.onOriginalSuccess(true);
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                logger.w(e.getMessage(), e);
                super.onFail(e);
            }
        });
    }

    /**
     * Clears both token keys, so the next registerPushToken goes to the server.
     */
    public void deletePushToken() {
        PPDataCacheManager.remove(KEY_PUSH_TOKEN);
        PPDataCacheManager.remove(KEY_PUSH_TOKEN_UPT_DT);
    }

    @Override
    public void getPushToken(Context context, PPCallback<String> callback) {
        PPFcmUtil.getFcmToken(context, callback);
    }
}
