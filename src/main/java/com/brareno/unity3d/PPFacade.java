/*
 * Routes calls made from Unity into the PPSdk feature modules, wrapping each Unity-supplied
 * PPProxyCallback in a PPUnityCallback so results flow back to the C# side. Many calls, mostly
 * those that open screens or prompt the user, are posted through a Handler bound to the main
 * looper, so they run on the UI thread whatever thread Unity called from. Queries and simple
 * setters call PPSdk directly on the calling thread and return at once. A few methods override
 * onSuccess to build a JSON string with response_code 0 before handing it to the proxy callback.
 * The static UnityMessage helpers push text to Unity in numbered chunks of at most 850 characters,
 * each prefixed with a key, a tag, the part index and the part count.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPJsonUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.external.internal.PPKakaoImpl;
import com.brareno.member.api.PPGLoginApi;
import com.brareno.sns.model.SnsProvider;
import com.brareno.unity.PPUnityReflection;
import com.brareno.unity.callback.PPProxyCallback;
import com.brareno.unity.callback.PPUnityCallback;
import com.brareno.unity.callback.PPUnityEventCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Bridge between Unity and PPSdk. Methods are called from the Unity side. Each result goes back
 * through a PPUnityCallback that wraps the given PPProxyCallback. The static UnityMessage methods
 * push text to the GameObject "BrareNo".
 */
public class PPFacade {

    /**
     * Static and shared by every instance and by the static message helpers, which log each chunk
     * they send.
     */
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPFacade.class);

    /**
     * Bound to the main looper, so Runnables posted here run on the UI thread, one after another
     * in posting order, after the posting method has already returned.
     */
    private final Handler mHandler;

    public PPFacade() {
        // Using Looper.getMainLooper rather than the current looper lets the facade be built on a
        // Unity thread that has no looper and still post to the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }


    // Splits the message into chunks of at most MESSAGE_LIMIT_LENGTH characters for UnitySendMessage.
    private static List<String> makeUnityMsgBody(String msg) {
        // Chunks are appended in order, so index 0 is the start of the message and the last entry
        // is the tail.
        List<String> sl = new ArrayList();

        // A null or empty message becomes an empty body, so the loop below does not run for it.
        String body = TextUtils.isEmpty(msg) ? "" : msg;

        String head;
        // The test is strictly greater, so a body of exactly 850 characters is never cut here and
        // becomes one chunk below. Example with 2000 characters: the loop takes 850, then 850, and
        // leaves 300 for the tail.
        while (body.length() > MESSAGE_LIMIT_LENGTH) {
            head = body.substring(0, MESSAGE_LIMIT_LENGTH);
            sl.add(head);
            body = body.substring(MESSAGE_LIMIT_LENGTH);
        }

        // The tail is added only for non-empty input, so an empty message gives an empty list. For
        // 1700 characters the loop takes 850 and leaves 850, which is added here, giving two
        // chunks with no empty third one.
        if (msg.length() > 0) {
            sl.add(body);
        }

        return sl;
    }

    /**
     * Each chunk is sent with its 1-based position and the total count, so the receiver can tell
     * when all parts have arrived.
     */
    private static void sendUnitySplitsMessage(String headerCode, List<String> msgs) {
        for (int i = 0; i < msgs.size(); ++i) {
            // With header "main|login|" and three chunks, the second chunk goes out as
            // "main|login|2|3|" followed by its text.
            String message = headerCode + (i + 1) + "|" + msgs.size() + "|" + msgs.get(i);
            logger.d("[UnitySplitMessage]" + message);
            // One UnitySendMessage call per chunk, all to the method OnEvent2 on the GameObject
            // "BrareNo", in list order.
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", message);
        }
    }

    /**
     * The key and tag form a header that is repeated on every chunk of this message.
     */
    public static void UnityMessage(String key, String tag, String msg) {
        String headerCode = key + "|" + tag + "|";
        if (TextUtils.isEmpty(msg)) {
            // An empty or null message still sends a single part "1|1|" with an empty body, so the
            // receiver sees a complete one-part message instead of nothing.
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", headerCode + "1|1|");
        } else {
            sendUnitySplitsMessage(headerCode, makeUnityMsgBody(msg));
        }
    }


    /**
     * Uses the fixed key "main" as the first header field.
     */
    public static void UnityMessageToMain(String tag, String msg) {
        UnityMessage("main", tag, msg);
    }

    private void errorHandlingForUnity() {

    }

    public void initialize(Activity activity) {
        logger.d("initialize");
        // The activity passed to PPSdk.initialize is the one obtained from PPUnityReflection.
        PPSdk.initialize(PPUnityReflection.getUnityActivity());
    }

    public void setOnRetryPurchaseListener(PPProxyCallback callback) {
        // Each listener setter wraps the proxy in a new PPUnityCallback and hands it to PPSdk; no
        // wrapper is kept by the facade.
        PPSdk.setOnRetryPurchaseListener(new PPUnityCallback<>(callback));
    }

    public void setOnPushReceivedListener(PPProxyCallback callback) {
        PPSdk.setOnPushReceivedListener(new PPUnityCallback<>(callback));
    }

    public void setOnPushClickedListener(PPProxyCallback callback) {
        PPSdk.setOnPushClickedListener(new PPUnityCallback<>(callback));
    }

    public void setOnNewbieListener(PPProxyCallback callback) {
        PPSdk.setOnNewbieListener(new PPUnityCallback<>(callback));
    }

    public void setOnEventLoggerListener(PPProxyCallback callback) {
        // The event logger listener is wrapped in PPUnityEventCallback, not PPUnityCallback like
        // the other listeners.
        PPSdk.setOnEventLoggerListener(new PPUnityEventCallback<>(callback));
    }

    /**
     * The argument is passed to setConfigJsonString, so it is taken as JSON text, not read as a
     * file path.
     */
    void setProperties(String propertyFile) {
        logger.d("setProperties");
        PPConfig.Builder builder = new PPConfig.Builder(PPUnityReflection.getUnityActivity());
        PPConfig config = builder.setConfigJsonString(propertyFile).build();
        PPSdk.setConfig(config);
    }

    void autoLogin(final PPProxyCallback callback) {
        logger.d("autoLogin");
        // Runs directly on the calling thread, unlike login below, which is posted to the main
        // thread.
        PPSdk.Member().autoLogin(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    void login(final PPProxyCallback callback) {
        logger.d("login");
        // Posted to the main thread, so the method returns before login starts and the result
        // arrives only through the callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().login(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }
        });
    }

    void loginSns(final String provider, final PPProxyCallback callback) {
        logger.d("loginSns");
        // The provider name is upper-cased and resolved with SnsProvider.valueOf, so "google"
        // becomes GOOGLE; a name with no matching constant makes valueOf throw
        // IllegalArgumentException inside the posted Runnable, on the main thread and not in the
        // caller.
        mHandler.post(() -> PPSdk.Member().loginSns(PPUnityReflection.getUnityActivity(), SnsProvider.valueOf(provider.toUpperCase()), new PPUnityCallback<>(callback)));
    }

    void openMergeToPmangID(final PPProxyCallback callback) {
        logger.d("openMergeToPmangID");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().merge(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }
        });
    }

    void logout(final PPProxyCallback callback) {
        logger.d("logout");
        // Logout is called directly on the calling thread.
        PPSdk.Member().logout(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    void unregisterAnonymousUser(final PPProxyCallback callback) {
        logger.d("unregisterAnonymousUser");
        PPSdk.Member().unregisterAnonymous(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    void unregister(final PPProxyCallback callback) {
        logger.d("unregister");
        // Unregister is posted to the main thread, unlike unregisterAnonymousUser above.
        mHandler.post(() -> PPSdk.Member().unregister(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback)));
    }

    void certifyValidAccount(final String eventCode, final PPProxyCallback callback) {
        logger.d("certifyValidAccount");
        // The eventCode string is forwarded unchanged to certifyValidAccount.
        PPSdk.Member().certifyValidAccount(PPUnityReflection.getUnityActivity(), eventCode, new PPUnityCallback<>(callback));
    }

    void checkPublisherPolicy(final PPProxyCallback callback) {
        logger.d("checkPublisherPolicy");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because of the post above.
                PPSdk.Eula().checkPublisherPolicy(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }
        });
    }

    void setPublisherPolicy(boolean allow) {
        logger.d("setPublisherPolicy");
        // Direct setter with no callback; nothing is reported back to Unity.
        PPSdk.Eula().setPublisherPolicy(allow);
    }

    void setAgreeAllPolicy(boolean allow) {
        logger.d("setAgreeAllPolicy");
        PPSdk.Eula().setAgreeAllPolicy(allow);
    }

    void setAdvertisePolicy(final boolean adTermsAgree, final boolean adNightAgree) {
        logger.d("setAdvertisePolicy");

        // Posted through a new main-looper Handler; the update runs only when the main looper
        // reaches it, so isAdvertiseTerm called right after this returns may still give the
        // earlier value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Eula().updateAdvertiseAgree(adTermsAgree, adNightAgree);
            }
        });
    }

    boolean isAdvertiseTerm() {
        // Read directly on the calling thread.
        return PPSdk.Eula().isAdvertiseTerm();
    }

    boolean isAdvertiseNightTerm() {
        return PPSdk.Eula().isAdvertiseNightTerm();
    }

    void openTermsAndPolicy(final PPProxyCallback callback) {
        logger.d("openTermsAndPolicy");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses a raw PPUnityCallback, so the result type is not checked at compile time.
                PPSdk.Eula().openTermsAndPolicy(PPUnityReflection.getUnityActivity(), new PPUnityCallback(callback));
            }
        });
    }

    void openTermsAndPolicyWithType(final PPProxyCallback callback, final String type) {
        logger.d("openTermsAndPolicy: " + type);
        // The type string is forwarded unchanged to the typed openTermsAndPolicy overload.
        mHandler.post(() -> PPSdk.Eula().openTermsAndPolicy(PPUnityReflection.getUnityActivity(), type, new PPUnityCallback(callback)));
    }

    void openPersonCert(final PPProxyCallback callback, final String type) {
        logger.d("openPersonCert");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The type parameter is forwarded to openPersonCert on the main thread.
                PPSdk.Auth().openPersonCert(PPUnityReflection.getUnityActivity(), type, new PPUnityCallback<>(callback));
            }
        });
    }

    void checkMaintenanceBanner(final PPProxyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread like the other calls that show UI.
                PPSdk.Banner().checkMaintenanceBanner(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }
        });
    }

    void openPromotionBanner(final PPProxyCallback callback, String bannerCode) {
        logger.d("openPromotionBanner");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // bannerCode is captured by the Runnable, which Java allows because the parameter
                // is effectively final.
                PPSdk.Banner().openPromotionBanner(PPUnityReflection.getUnityActivity(), bannerCode, new PPUnityCallback<>(callback));
            }
        });
    }

    void openDashboard(final PPProxyCallback callback) {
        logger.d("openDashboard");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().openDashboard(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }
        });
    }

    void openProfile(final String profileType, final PPProxyCallback callback) {
        logger.d("openProfile:" + profileType);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only onSuccess is overridden; failures go through the inherited PPUnityCallback
                // handling.
                PPSdk.Member().openProfile(PPUnityReflection.getUnityActivity(), profileType, new PPUnityCallback<Map<String, String>>(callback) {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        // The value is the Gson JSON of the map followed by a profile_type field,
                        // so profile_type ends up next to value at the top level. Example: map
                        // {"nickname":"a"} with type "basic" gives {"response_code":0, "value":
                        // {"nickname":"a"}, "profile_type":"basic"}.
                        String resultStr = String.format(Locale.getDefault(), "{\"response_code\":%d, \"value\": %s}", 0,
                                (PPGsonManager.getInstance().toJson(result) + String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", profileType)));
                        Log.d("[openProfile PPUnityCallback]", "Callback Success: " + resultStr);
                        // The proxy is called directly with the formatted string instead of the
                        // base class's onSuccess.
                        callback.success(resultStr);
                    }
                });
            }
        });
    }

    void getProfileAll(final PPProxyCallback callback) {
        logger.d("getProfileAll");
        // Without an override, the result goes through the default PPUnityCallback formatting.
        PPSdk.Member().getProfile(new PPUnityCallback(callback));
    }

    void getProfile(final String profileType, final PPProxyCallback callback) {
        logger.d("getProfile:" + profileType);
        // Same result format as openProfile, but called directly on the calling thread rather than
        // posted.
        PPSdk.Member().getProfile(profileType, new PPUnityCallback<Map<String, String>>(callback) {
            @Override
            public void onSuccess(Map<String, String> result) {
                String resultStr = String.format(Locale.getDefault(), "{\"response_code\":%d, \"value\": %s}", 0,
                        (PPGsonManager.getInstance().toJson(result) + String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", profileType)));
                Log.d("[getProfile PPUnityCallback]", "Callback Success: " + resultStr);
                callback.success(resultStr);
            }
        });
    }

    void openCustomerCenter(final String titleText, final String region, final PPProxyCallback callback) {
        logger.d("openCustomerCenter");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the region and the wrapped callback are passed to openCustomerCenter.
                PPSdk.CustomerCenter().openCustomerCenter(PPUnityReflection.getUnityActivity(), region, new PPUnityCallback<>(callback));
            }
        });
    }

    void setPushAllow(final boolean allow) {
        logger.d("setPushAllow : " + allow);
        // Remote push permission is set directly; local push has its own flag in
        // setLocalPushAllow.
        PPSdk.PushRemote().updatePushAllow(allow);
    }

    boolean isPushAllow() {
        logger.d("isPushAllow");
        return PPSdk.PushRemote().isPushAllow();
    }

    void getSubscribedToTopicPush(final PPProxyCallback callback) {
        // The subscribed topics come back through the callback, not as a return value.
        PPSdk.PushRemote().getSubscribedToTopicPush(new PPUnityCallback<>(callback));
    }

    void subscribeToTopicPush(final String topic) {
        PPSdk.PushRemote().subscribeToTopic(topic);
    }

    void unsubscribeFromTopicPush(final String topic) {
        PPSdk.PushRemote().unsubscribeFromTopic(topic);
    }

    void setLocalPushAllow(final boolean allow) {
        logger.d("setLocalPushAllow : " + allow);
        // Changes only the local push flag, separate from the remote one set by setPushAllow.
        PPSdk.PushLocal().setPushAllow(allow);
    }

    boolean isLocalPushAllow() {
        logger.d("isLocalPushAllow");
        return PPSdk.PushLocal().isPushAllow();
    }

    void registerAlarm(final int id, final long time, final String message) {
        logger.d("registerAlarm");
        // The id is what cancelAlarm takes later, so the same id must be used to cancel this
        // alarm.
        PPSdk.PushLocal().registerPush(PPUnityReflection.getUnityActivity(), id, time, message);
    }

    void cancelAlarm(final int id) {
        logger.d("cancelAlarm");
        PPSdk.PushLocal().cancelPush(PPUnityReflection.getUnityActivity(), id);
    }

    String getPushClickInfo() {
        logger.d("getPushClickInfo");
        // Returns whatever PPSdk.Push reports as the stored click info, as a string.
        return PPSdk.Push().getPushClickInfo();
    }

    void cancelNotification(final String id) {
        logger.d("cancelNotification");
        PPSdk.Push().cancelNotification(PPUnityReflection.getUnityActivity(), id);
    }

    void setBadgeCount(final int count, final long newIntentTime) {
        // The logger takes format arguments, so count and newIntentTime fill the two %d fields.
        logger.d("setBadgeCount, count: %d, intervalTime: %d", count, newIntentTime);
        PPSdk.Badge().setBadgeCount(PPUnityReflection.getUnityActivity(), count, newIntentTime);
    }

    int getBadgeCount() {
        logger.d("getBadgeCount");
        return PPSdk.Badge().getBadgeCount();
    }

    void getCurrency(final String countryCode, final PPProxyCallback callback) {
        logger.d("getCurrency");
        PPSdk.Country().getCurrency(PPUnityReflection.getUnityActivity(), countryCode, new PPUnityCallback<>(callback));
    }

    void getCountry(final PPProxyCallback callback) {
        logger.d("getCountry");
        PPSdk.Country().getCountry(new PPUnityCallback<>(callback));
    }

    void purchase(final String productId, final PPProxyCallback callback) {
        // Defaults to a non-consumable purchase with no extra data.
        purchase(productId, false, null, callback);
    }

    void purchase(final String productId, final boolean isConsumable, final PPProxyCallback callback) {
        // Passes a null extra.
        purchase(productId, isConsumable, null, callback);
    }

    void purchase(final String productId, final String extra, final PPProxyCallback callback) {
        // Passes isConsumable as false.
        purchase(productId, false, extra, callback);
    }

    /**
     * All three public overloads end here, so every purchase is posted to the main thread.
     */
    private void purchase(final String productId, final boolean isConsumable, final String extra, final PPProxyCallback callback) {
        logger.d("purchase");
        mHandler.post(() -> PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), productId, isConsumable, extra, new PPUnityCallback(callback)));
    }

    void finishPurchase(final String paymentId, final PPProxyCallback callback) {
        logger.d("finishPurchase");
        // Called directly; the paymentId is expected to identify a purchase reported earlier.
        PPSdk.Purchase().finishPurchase(PPUnityReflection.getUnityActivity(), paymentId, new PPUnityCallback<>(callback));
    }

    void retryUnfinishedPurchase(final PPProxyCallback callback) {
        logger.d("retryUnfinishedPurchase");
        // C#'s null callback leaves the answer to the listener set by setOnRetryPurchaseListener.
        PPSdk.Purchase().retryUnfinishedPurchase(PPUnityReflection.getUnityActivity(), callback == null ? null : new PPUnityCallback<>(callback));
    }

    void request(final String feature, final String method, final String uri, final boolean checksum, final String token, final PPProxyCallback callback) {
        logger.d("request");
        // The method argument is parsed as a JSON string into the params map sent with the
        // request.
        Map<String, Object> params = PPJsonUtil.convertJSONString(method);
        if (!TextUtils.isEmpty(token)) {
            // A non-empty token is stored under extra_info and, through Map.put, replaces any
            // extra_info already in the parsed JSON.
            params.put("extra_info", token);
        }

        PPSdk.Auth().request(feature, uri, params, checksum, new PPUnityCallback<String>(callback) {
            @Override
            public void onSuccess(String result) {
                // The result is inserted unquoted, so it must itself be JSON text. Example: result
                // {"a":1} gives {"response_code":0, "value": {"a":1}}.
                String resultStr = String.format(Locale.getDefault(), "{\"response_code\":%d, \"value\": %s}", 0, result);
                Log.d("[request PPUnityCallback]", "Callback Success: " + resultStr);
                callback.success(resultStr);
            }
        });
    }

    void exportContacts(final PPProxyCallback callback) {
        logger.d("exportContacts");
        // Called directly, unlike checkDeviceContacts, which is posted to the main thread.
        PPSdk.Member().exportContacts(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));

    }

    void checkDeviceContacts(final PPProxyCallback callback) {
        logger.d("checkDeviceContacts");
        // Uses a fresh main-looper Handler instead of mHandler; both post to the same UI thread
        // queue.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().checkDeviceContacts(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }
        });
    }

    void shareInvitation(final boolean checkPermission, final PPProxyCallback callback) {
        logger.d("shareInvitation");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // checkPermission is forwarded so the SDK decides whether to check permissions
                // before sharing.
                PPSdk.Member().shareInvitation(PPUnityReflection.getUnityActivity(), checkPermission, new PPUnityCallback<>(callback));
            }
        });
    }

    String getInfoFromDevice(final String type) {
        logger.d("getInfoFromDevice:" + type);
        // The type string selects which device value PPSdk.Device returns.
        return PPSdk.Device().getInfoFromDevice(type);
    }

    boolean checkSMSEnable() {
        logger.d("checkSMSEnable");
        // Checked through PPDeviceUtil with the Unity activity, not through PPSdk.
        return PPDeviceUtil.isAvailableSMS(PPUnityReflection.getUnityActivity());
    }

    void loginByKakao(final PPProxyCallback callback,
                      final String clientId,
                      final String redirectUrl,
                      final String code,
                      final String state,
                      final String userId) {
        logger.d("loginByKakao");
        // The cast is needed because this login signature is called on PPKakaoImpl; any other
        // ExternalKakao implementation would make the cast throw ClassCastException.
        PPKakaoImpl kakaoSdk = (PPKakaoImpl) PPSdk.ExternalKakao();

        // All Kakao parameters are forwarded unchanged along with a raw PPUnityCallback.
        kakaoSdk.login(PPUnityReflection.getUnityActivity(), clientId, redirectUrl, code, state, userId, new PPUnityCallback(callback));
    }

    public void logoutByKakao(PPProxyCallback callback) {
        logger.d("logoutByKakao");
        PPSdk.ExternalKakao().logout(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    public void unregisterMemberByKakao(PPProxyCallback callback) {
        logger.d("unregisterMemberByKakao");
        PPSdk.ExternalKakao().unregister(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    public void revokeMemberByKakao(PPProxyCallback callback) {
        logger.d("revokeMemberByKakao");
        // Revoke takes no activity, only the callback.
        PPSdk.ExternalKakao().revoke(new PPUnityCallback<>(callback));
    }

    void requestPermissionsIfDenied(final PPProxyCallback callback, String required, String optional) {
        logger.d("requestPermissionsIfDenied : required: " + required + ", optional: " + optional);
        // Both arguments are colon-separated lists split on the calling thread before posting;
        // "a:b" gives [a, b], while an empty string gives a list with one empty entry. Copying
        // into LinkedList gives resizable lists, whereas Arrays.asList returns a fixed-size view.
        final List<String> requiredList = new LinkedList<>(Arrays.asList(required.split(":")));
        final List<String> optionalList = new LinkedList<>(Arrays.asList(optional.split(":")));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both lists are captured by the Runnable and used on the main thread.
                PPPermissionManager.requestPermissionsIfDenied(PPUnityReflection.getUnityActivity(), requiredList, optionalList, new PPUnityCallback<>(callback));
            }
        });
    }

    void requestPermissionsWithGuideIfDenied(final PPProxyCallback callback, String required, String optional) {
        logger.d("requestPermissionsWithGuideIfDenied : " + required);
        // Splits and copies the lists the same way as requestPermissionsIfDenied.
        final List<String> requiredList = new LinkedList<>(Arrays.asList(required.split(":")));
        final List<String> optionalList = new LinkedList<>(Arrays.asList(optional.split(":")));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPPermissionManager.requestPermissionsWithGuideIfDenied(PPUnityReflection.getUnityActivity(), requiredList, optionalList, new PPUnityCallback<>(callback));
            }
        });
    }

    boolean hasPermission(final String permission) {
        logger.d("hasPermission, permission: %s", permission);
        // Checked directly on the calling thread; the answer is returned, not sent through a
        // callback.
        return PPPermissionManager.hasPermission(PPUnityReflection.getUnityActivity(), permission);
    }

    String getNotificationStatus() {
        // Returns the toString of the status object from PPPermissionManager.
        return PPPermissionManager.getNotificationStatus(PPUnityReflection.getUnityActivity()).toString();
    }

    void openNotificationSetting(final PPProxyCallback callback) {
        logger.d("openNotificationSetting");
        // Opening the settings screen is posted to the main thread.
        mHandler.post(() -> PPPermissionManager.openNotificationSetting(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback)));
    }

    void logTrackingEvent(String category, String action) {
        logger.d("logTrackingEvent, category: %s, action: %s", category, action);
        // Forwards category and action unchanged, with no callback.
        PPSdk.Tracking().logTrackingEvent(PPUnityReflection.getUnityActivity(), category, action);
    }

    void getPushToken(PPProxyCallback callback) {
        logger.d("getPushToken");
        // The token is delivered through the callback.
        PPSdk.PushRemote().getPushToken(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    void globalAutoLogin(PPProxyCallback callback) {
        logger.d("globalAutoLogin");
        // The global member module follows the same pattern as the regular one, with its own
        // autoLogin.
        PPSdk.MemberGlobal().autoLogin(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }


    void globalLogin(final String provider, final PPProxyCallback callback) {
        logger.d("globalLogin");
        // Resolves the provider with the same upper-case valueOf lookup as loginSns.
        mHandler.post(() -> PPSdk.MemberGlobal().login(PPUnityReflection.getUnityActivity(), SnsProvider.valueOf(provider.toUpperCase()), new PPUnityCallback<>(callback)));
    }

    void globalLogout(PPProxyCallback callback) {
        logger.d("globalLogout");
        PPSdk.MemberGlobal().logout(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    void globalUnregister(PPProxyCallback callback) {
        logger.d("globalUnregister");
        // Called directly, unlike the posted regular unregister.
        PPSdk.MemberGlobal().unregister(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
    }

    String getApplicationLanguage() {
        logger.d("getApplicationLanguage");
        return PPSdk.Device().getApplicationLanguage();
    }

    void setApplicationLanguage(String languageType) {
        logger.d("setApplicationLanguage");
        // The language string is passed through unchanged.
        PPSdk.Device().setApplicationLanguage(languageType);
    }

    void loginAsGuestForTest(PPProxyCallback callback) {
        logger.d("loginAsGuestForTest");

        // A guest login runs first, and only its success starts the normal login flow with the
        // Unity callback. On failure the error is logged and passed to the Unity callback.
        PPGLoginApi.requestGuestLogin(PPUnityReflection.getUnityActivity(), new PPCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Runs inside the guest login callback, on whatever thread delivers it, not posted
                // to mHandler; the LoginResult itself is not used.
                PPSdk.Member().login(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(callback));
            }

            @Override
            public void onFail(PPException e) {
                logger.d("loginAsGuestForTest Failed.");
                // A new PPUnityCallback wraps the proxy so the failure reaches Unity in the same
                // form as other failed calls.
                new PPUnityCallback<LoginResult>(callback).onFail(e);
            }
        });
    }

    void setExternReferrer() {

    }

    // The requestKey forms, called by Unity on PPFacadeDirect and PPFacadeWrapper, which override
    // each of them; their results go back through UnityMessage under the requestKey.

    void login(String requestKey) {
    }

    /**
     * Each requestKey form differs from the callback form by parameter type, so the argument types
     * select which one runs.
     */
    void openMergeToPmangID(String requestKey) {
    }

    void logout(String requestKey) {
    }

    void unregisterAnonymousUser(String requestKey) {
    }

    void unregister(String requestKey) {
    }

    void certifyValidAccount(String eventCode, String requestKey) {
    }

    void checkMaintenanceBanner(String requestKey) {
    }

    void openPromotionBanner(String requestKey, String payload) {
    }

    void checkPublisherPolicy(String requestKey) {
    }

    void openTermsAndPolicy(String requestKey) {
    }

    void openTermsAndPolicyWithType(String requestKey, String type) {
    }

    void openPersonCert(String requestKey, String eventCode) {
    }

    void openDashboard(String requestKey) {
    }

    void shareInvitation(boolean isReview, String requestKey) {
    }

    void openProfile(String profileType, String requestKey) {
    }

    void openCustomerCenter(String category, String requestKey) {
    }

    /**
     * Its parameter types differ from the private purchase only in the last one, String instead of
     * PPProxyCallback.
     */
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String requestKey) {
    }

    /**
     * Adds ci and ciIssueDate, and is told apart from the four-argument requestKey purchase by its
     * parameter count.
     */
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate, String requestKey) {
    }

    void requestPermissionsWithGuideIfDenied(String requestKey, String requiredPermission, String optionalPermission) {
    }

    void requestPermissionsIfDenied(String requestKey, String requiredPermission, String optionalPermission) {
    }

    void openNotificationSetting(String requestKey) {
    }

    void globalLogin(String provider, String requestKey) {
    }

    void loginAsGuestForTest(String requestKey) {
    }

    /**
     * Chunk size in Java chars, as counted by substring in makeUnityMsgBody.
     */
    private static final int MESSAGE_LIMIT_LENGTH = 850;

    /**
     * Same character the message helpers write inline between header fields.
     */
    private static final String MESSAGE_SPLIT = "|";
}
