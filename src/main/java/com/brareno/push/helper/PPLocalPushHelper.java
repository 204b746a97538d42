/*
 * Reschedules personalised local pushes at most once per day:
 * checkAndRegisterLocalPushOnFirstLogin compares a cached date string with today and, on a new
 * day, cancels earlier personal pushes, requests configs from the server, stores today's date and
 * schedules cycleCnt pushes per valid config 24 hours apart. Each push gets a deterministic int id
 * built from member, entry and cycle, and each registration is reported as an event.
 * deleteLocalPushInfo resets the daily gate and cancels every local push, so the next check runs
 * the whole flow again. The callback gets onFail only when the server request fails; other paths
 * end in onSuccess(null).
 */
package com.brareno.push.helper;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.push.PPPushLocal;
import com.brareno.push.api.PPPushApi;
import com.brareno.push.api.model.PPLocalPushPersonalInfo;
import com.brareno.push.api.model.PPLocalPushPersonalRegisterConfig;
import com.brareno.push.model.PushSaveData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PPLocalPushHelper {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPLocalPushHelper.class);

    /**
     * KEY_LOCAL_PUSH holds a JSON map from push id to PushSaveData that cleanup reads;
     * KEY_LAST_LOCAL_PUSH_CHECK_DATE holds the day string of the last successful fetch.
     */
    private static final String KEY_LOCAL_PUSH = "pp_local_push_msg";
    private static final String KEY_LAST_LOCAL_PUSH_CHECK_DATE = "lastLocalPushCheckDate";

    /**
     * 86,400,000 ms, the gap between consecutive cycles of one config.
     */
    private static final long HOURS_24_IN_MILLIS = 24 * 60 * 60 * 1000L;


    private PPLocalPushHelper() {
    }

    public static void checkAndRegisterLocalPushOnFirstLogin(final Context context, final PPCallback<Void> callback) {
        // A missing, unreadable or different stored date counts as first login, so the fetch runs;
        // on the same day the call ends at once with success.
        if (!isFirstLoginToday(context)) {
            logger.d("Not first login today, skip local push check");
            safeCallback(callback, null);
            return;
        }

        logger.i("First login today, checking local push personal info");
        fetchLocalPushInfoAndRegister(context, callback);
    }

    public static void deleteLocalPushInfo() {
        logger.i("Deleting local push info");

        // Clearing the date makes isFirstLoginToday return true on the next check, forcing a fresh
        // fetch and re-registration.
        PPDataCacheManager.remove(KEY_LAST_LOCAL_PUSH_CHECK_DATE);

        final Context context = PPBase.Factory.getInstance().getAppContext();
        PPPushLocal.Factory.getInstance().cancelAllPush(context);

        logger.d("Removed last local push check date");
    }

    private static void fetchLocalPushInfoAndRegister(final Context context, final PPCallback<Void> callback) {
        // Cleanup runs before the request and whatever its result, so a failed request leaves the
        // old personal pushes cancelled and none rescheduled until the next check.
        cleanupAllPersonalPushes(context);

        PPPushApi.requestLocalPushPersonalInfo(new PPCallback<PPLocalPushPersonalInfo>() {
            @Override
            public void onSuccess(PPLocalPushPersonalInfo localPushPersonalInfo) {
                // The date is stored only on success and before registration, so per-config
                // registration errors do not trigger another fetch the same day, while a failed
                // request is retried on the next call.
                updateLastCheckDate(context);
                handlePushRegistration(context, localPushPersonalInfo, callback);
            }

            @Override
            public void onFail(PPException e) {
                logger.e("Failed to get local push personal info: %s", e.getMessage());
                safeCallbackError(callback, e);
            }
        });
    }

    /**
     * 모든 type이 personal 또는 personalV2인 로컬 푸시를 조회해서 PPPushLocal.cancelPush로 개별 취소
     */
    private static void cleanupAllPersonalPushes(final Context context) {
        // Any failure reading or parsing the saved map is logged and swallowed so the fetch still
        // proceeds.
        try {
            String savedPushList = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);

            if (savedPushList == null || savedPushList.isEmpty()) {
                logger.d("No existing pushes to clean up");
                return;
            }

            // Map keys are the push ids used to cancel; each value carries the scheduled JSON
            // message whose type field decides whether the entry is personal.
            Map<Integer, PushSaveData> pushMap = PPGsonManager.getInstance()
                    .fromJson(savedPushList, new TypeToken<Map<Integer, PushSaveData>>(){}.getType());

            if (pushMap == null || pushMap.isEmpty()) {
                logger.d("Push list is empty, nothing to clean up");
                return;
            }

            // 모든 type이 personal 또는 personalV2인 푸시를 찾아서 PPPushLocal에서 취소
            for (Map.Entry<Integer, PushSaveData> entry : pushMap.entrySet()) {
                // Per-entry try, so one malformed message does not stop cancellation of the
                // others.
                try {
                    PushSaveData pushData = entry.getValue();
                    String jsonMessage = pushData.getJsonMessage();

                    if (jsonMessage == null || jsonMessage.isEmpty()) {
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject(jsonMessage);
                    String type = jsonObject.optString("type", "");

                    // personalV2 is the type that createPushMessage writes into every message this
                    // helper schedules.
                    if ("personal".equals(type) || "personalV2".equals(type)) {
                        // PPPushLocal을 사용해서 해당 푸시 취소
                        int pushId = entry.getKey(); // id가 키로 저장되어 있음
                        PPPushLocal.Factory.getInstance().cancelPush(context, pushId);

                        logger.i("Cleaned up personal push - pushId: %d, type: %s", pushId, type);
                    }

                } catch (Exception e) {
                    logger.w("Failed to parse push message for cleanup: %s", e.getMessage());
                }
            }

        } catch (Exception e) {
            logger.e("Error during personal push cleanup: %s", e.getMessage());
        }
    }

    private static void handlePushRegistration(final Context context, final PPLocalPushPersonalInfo pushPersonalInfo, final PPCallback<Void> callback) {
        // A null response or a null or empty config list means nothing to do and is reported as
        // success.
        if (pushPersonalInfo == null || !pushPersonalInfo.isLocalPushRegisterRequired()) {
            logger.d("Local push registration not required");
            safeCallback(callback, null);
            return;
        }

        List<PPLocalPushPersonalRegisterConfig> registerConfigs = pushPersonalInfo.getLocalPushPersonalV2RegisterConfigs();
        logger.i("Local push registration required - %d configs", registerConfigs == null ? 0 : registerConfigs.size());

        registerLocalPushCycles(context, registerConfigs, callback);
    }

    private static void registerLocalPushCycles(final Context context, final List<PPLocalPushPersonalRegisterConfig> registerConfigs, final PPCallback<Void> callback) {
        // Repeats the empty check that handlePushRegistration already applies before calling here.
        if (registerConfigs == null || registerConfigs.isEmpty()) {
            logger.d("No push configs to register");
            safeCallback(callback, null);
            return;
        }

        // Configs are handled independently: invalid, past-dated or throwing ones are skipped and
        // the rest still register.
        for (PPLocalPushPersonalRegisterConfig config : registerConfigs) {
            if (!validatePushConfig(config)) {
                continue;
            }

            try {
                logger.i("Registering local push cycles: %s", config.toString());
                
                // Only the base time is checked; later cycles add whole days, so they are also in
                // the future once this passes.
                if (!isValidPushTime(config.getNextPushTime())) {
                    logger.w("Push time is in the past, skipping registration for config: entryNum=%d",
                            config.getEntryNum());
                    continue;
                }
                
                registerPushesForAllCycles(context, config);

                logger.i("Successfully registered pushes for config - entryNum: %d, cycles: %d",
                        config.getEntryNum(), config.getCycleCnt());
            } catch (Exception e) {
                logger.e("Failed to register local push for config entryNum=%d: %s",
                        config.getEntryNum(), e.getMessage());
            }
        }

        // Success is reported even if every config was skipped or failed.
        safeCallback(callback, null);
    }

    private static void registerPushesForAllCycles(final Context context, final PPLocalPushPersonalRegisterConfig config) {
        // currentTime is read once so every cycle's delay is measured from the same instant.
        long currentTime = System.currentTimeMillis();
        long baseTime = config.getNextPushTime();
        int cycleCount = config.getCycleCnt();

        for (int cycle = 0; cycle < cycleCount; cycle++) {
            registerSinglePush(context, config, currentTime, baseTime, cycle, cycleCount);
        }
    }


    private static void registerSinglePush(final Context context, final PPLocalPushPersonalRegisterConfig config, final long currentTime, final long baseTime, final int cycle, final int totalCycles) {
        int pushId = generatePushId(config.getMemberId(), config.getEntryNum(), cycle);

        long timeToShow = baseTime + (cycle * HOURS_24_IN_MILLIS); // 24시간 간격으로 푸시 발송
        // Delay until display; for example, nextPushTime one hour ahead (3,600,000 ms) and cycle 2
        // give 3,600,000 + 172,800,000 = 176,400,000 ms.
        long intervalTime = timeToShow - currentTime;

        // The message carries the 1-based cycle number, while the push id uses the 0-based cycle.
        String messageBody = createPushMessage(config, pushId, cycle + 1);


        if (messageBody == null) {
            logger.w("Failed to create push message JSON, skipping registration for entryNum=%d, cycle %d",
                    config.getEntryNum(), cycle + 1);
            return;
        }

        // The event below is logged only after registerPush, so a cycle skipped for a null message
        // logs nothing.
        PPPushLocal.Factory.getInstance().registerPush(context, pushId, intervalTime, messageBody);
        
        Map<String, Object> params = new HashMap<>();
        params.put("title", config.getPushTitle());
        params.put("content", config.getPushBody());
        // The event is tagged personal while the scheduled message is tagged personalV2; cleanup
        // matches either.
        params.put("type", "personal");
        params.put("gsn", config.getMemberId());
        params.put("appId", config.getAppId());
        params.put("platformCd", config.getPlatformCd());
        params.put("cycleCnt", config.getCycleCnt());
        params.put("id", pushId);

        NeoEventLogger.Factory.getInstance().logEvent(EventName.PUSH_REGISTER, params);

        logger.i("Registered push - entryNum: %d, cycle: %d/%d, pushId: %d, intervalTime: %d",
                config.getEntryNum(), cycle + 1, totalCycles, pushId, intervalTime);
    }

    /**
     * Builds the notification payload by serialising a map with Gson, returning null on any
     * exception so the caller skips that cycle.
     */
    private static String createPushMessage(final PPLocalPushPersonalRegisterConfig config, final int pushId, final int cycle) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("title", config.getPushTitle());
            data.put("content", config.getPushBody());
            data.put("appId", config.getAppId());
            data.put("platformCd", config.getPlatformCd());
            data.put("entryNum", config.getEntryNum());
            data.put("cycle", cycle);
            data.put("gsn", config.getMemberId());
            // This type value is what cleanupAllPersonalPushes looks for when cancelling on a
            // later day.
            data.put("type", "personalV2");
            data.put("priority", "max");
            data.put("id", pushId);

            String jsonMessage = PPGsonManager.getInstance().toJson(data);
            logger.d("Created push message JSON: %s", jsonMessage);
            return jsonMessage;
        } catch (Exception e) {
            logger.e("Failed to create push message JSON: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Backslashes are escaped first so the backslashes added for quotes and control characters are
     * not doubled again; null becomes an empty string.
     */
    private static String escapeJsonString(String input) {
        if (input == null) {
            return "";
        }

        return input
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    /**
     * Packs the last five digits of the absolute memberId, entryNum and cycle into decimal groups,
     * so the same config and cycle always get the same id; for example, memberId 100001234,
     * entryNum 5 and cycle 2 give 1234 * 1,000,000 + 5,000 + 2 = 1,234,005,002.
     */
    private static int generatePushId(final long memberId, final int entryNum, final int cycle) {
        int memberIdLastFiveDigits = (int) (Math.abs(memberId) % 100000);
        long pushId = memberIdLastFiveDigits * 1000000L + (entryNum * 1000L) + cycle;

        // Member digits of 2148 or more always exceed Integer.MAX_VALUE (2,147,483,647), e.g.
        // 56789 gives 56,789,000,000; the id then falls back to an XOR of member, entry and cycle,
        // still deterministic but without the digit layout.
        if (pushId > Integer.MAX_VALUE) {
            pushId = Math.abs((int) (memberId ^ entryNum ^ cycle ^ (memberId >>> 32)));

            // A zero XOR result is mapped to 1 so the fallback never yields id 0.
            if (pushId == 0) {
                pushId = 1;
            }
        }

        int result = (int) pushId;
        logger.d("Generated pushId: %d (memberId: %d -> %d, entryNum: %d, cycle: %d)",
                result, memberId, memberIdLastFiveDigits, entryNum, cycle);

        return result;
    }

    /**
     * A rejected config is skipped by the caller without affecting the other configs or the final
     * success callback.
     */
    private static boolean validatePushConfig(final PPLocalPushPersonalRegisterConfig config) {
        if (config == null) {
            logger.w("Local push config is null");
            return false;
        }

        if (config.getCycleCnt() <= 0) {
            logger.w("Invalid cycle count: %d", config.getCycleCnt());
            return false;
        }

        if (config.getMemberId() <= 0) {
            logger.w("Invalid member ID: %d", config.getMemberId());
            return false;
        }

        return true;
    }

    /**
     * Strictly later than now; a time equal to now counts as past.
     */
    private static boolean isValidPushTime(final long pushTime) {
        return pushTime > System.currentTimeMillis();
    }

    private static boolean isFirstLoginToday(final Context context) {
        // The empty default makes a never-stored date read as first login.
        String lastCheckDateStr = PPDataCacheManager.getString(KEY_LAST_LOCAL_PUSH_CHECK_DATE, "");

        if (lastCheckDateStr.isEmpty()) {
            return true;
        }

        try {
            // Plain string equality with the stored value, which updateLastCheckDate also takes
            // from getTodayKor.
            String today = PPDateUtil.getTodayKor(context);
            return !lastCheckDateStr.equals(today);
        } catch (Exception e) {
            logger.w("Failed to parse last check date: %s", lastCheckDateStr);
            return true;
        }
    }

    private static void updateLastCheckDate(final Context context) {
        try {
            // A failure here only logs; the stored date stays as it was, so the next check fetches
            // again.
            String today = PPDateUtil.getTodayKor(context);
            PPDataCacheManager.putString(KEY_LAST_LOCAL_PUSH_CHECK_DATE, today);
            logger.d("Updated last local push check date: %s", today);
        } catch (Exception e) {
            logger.e("Failed to update last check date: %s", e.getMessage());
        }
    }

    /**
     * Both callback helpers accept a null callback, so callers may pass none.
     */
    private static void safeCallback(final PPCallback<Void> callback, final Void data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    private static void safeCallbackError(final PPCallback<Void> callback, final PPException e) {
        if (callback != null) {
            callback.onFail(e);
        }
    }
}
