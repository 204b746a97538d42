/*
 * Turns one push payload JSONObject into notification settings that are read through getters. The
 * constructor first sets defaults (sound and vibrate, a 500/500 vibration, full-white light,
 * auto-cancel, alert once), then setPushMessage overwrites them from the payload; the vibration
 * and light defaults survive only when the payload gives no usable replacement. Title and content
 * are picked by device locale when no plain "title" key exists, and a nickname placeholder is
 * filled from the last logged-in member. isAvailable tells whether the parsed message has a type,
 * title and content.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.app.util.PPAppUtil;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.model.LocaleCode;
import com.brareno.device.util.PPDeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushContainer {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PushContainer.class);
    private static final String PP_PLACEHOLDER_NICKNAME = "{nickname}";

    private static final String PP_GCM_TITLE_WORD = "title";
    private static final String PP_GCM_CONTENT_WORD = "content";

    private final Context mContext;

    private long mId;
    private String mType;
    private String mGsn;
    private int entryNum;
    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mNotifyBgImageUrl;
    private String mExtraInfo;
    private boolean mOnGoing;
    private boolean mAutoCancel;
    private boolean mOnlyAlertOnce;
    private int mPriority;
    private int mDefaults;
    private long[] mVibrates;
    private int[] mLights;
    private int mBadge;
    private boolean mIncr;

    public PushContainer(Context context, JSONObject pushObj) {
        mContext = context;

        mDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        mVibrates = new long[]{500, 500};
        // The first entry is an ARGB colour built by argb, and the other two are integers parsed
        // from the payload's "lights" value.
        mLights = new int[]{0xFFFFFFFF, 0, 0};
        mOnGoing = false;
        mAutoCancel = true;
        mOnlyAlertOnce = true;
        mPriority = 0;
        mBadge = 0;
        mIncr = false;


        setPushMessage(pushObj);
    }

    private void setPushMessage(JSONObject pushObj) {
        mId = pushObj.optLong("id", 0);
        mType = pushObj.optString("type");
        mGsn = pushObj.optString("gsn", "");
        entryNum = pushObj.optInt("entryNum", 0);

        // Without a plain "title" key, title and content come from keys joined from the word, a
        // dot and the device's LocaleCode. KOR, JPN and ZHO use their own keys, and every other
        // locale falls back to the ENG keys. optString returns an empty string for an absent key.
        if (!pushObj.has("title")) {
            LocaleCode localeCode = PPDeviceUtil.getLocaleCode();
            if (LocaleCode.KOR == localeCode) {
                mTitle = pushObj.optString(PP_GCM_TITLE_WORD + "." + LocaleCode.KOR);
                mContent = pushObj.optString(PP_GCM_CONTENT_WORD + "." + LocaleCode.KOR);
            } else if (LocaleCode.JPN == localeCode) {
                mTitle = pushObj.optString(PP_GCM_TITLE_WORD + "." + LocaleCode.JPN);
                mContent = pushObj.optString(PP_GCM_CONTENT_WORD + "." + LocaleCode.JPN);
            } else if (LocaleCode.ZHO == localeCode) {
                mTitle = pushObj.optString(PP_GCM_TITLE_WORD + "." + LocaleCode.ZHO);
                mContent = pushObj.optString(PP_GCM_CONTENT_WORD + "." + LocaleCode.ZHO);
            } else {
                mTitle = pushObj.optString(PP_GCM_TITLE_WORD + "." + LocaleCode.ENG);
                mContent = pushObj.optString(PP_GCM_CONTENT_WORD + "." + LocaleCode.ENG);
            }

        } else {
            mTitle = pushObj.optString(PP_GCM_TITLE_WORD);
            mContent = pushObj.optString(PP_GCM_CONTENT_WORD);
        }

        // If either text holds the {nickname} placeholder, both texts are filled with the last
        // login nickname. With no nickname, both become null, so isAvailable returns false.
        if (mTitle.contains(PP_PLACEHOLDER_NICKNAME) || mContent.contains(PP_PLACEHOLDER_NICKNAME)) {
            String nickname = ((PPAuthImpl) PPAuth.Factory.getInstance()).getLastLoginMemberNickname();

            if (TextUtils.isEmpty(nickname)) {
                mContent = null;
                mTitle = null;
            } else {
                mTitle = mTitle.replace(PP_PLACEHOLDER_NICKNAME, nickname);
                mContent = mContent.replace(PP_PLACEHOLDER_NICKNAME, nickname);
            }
        }

        mUrl = pushObj.optString("url");

        // Background image
        mNotifyBgImageUrl = pushObj.optString("noti_bg_image_url");
        // ExtraInfo
        mExtraInfo = pushObj.optString("extra_info");

        // defaults (android only)
        String defaults = pushObj.optString("defaults");

        // Pipe-separated flags replace the default set entirely. "sound | vibrate" trims to two
        // known words and gives DEFAULT_SOUND|DEFAULT_VIBRATE, while "light|all" stops at all and
        // gives DEFAULT_ALL. Only unknown words give 0, which also turns off the vibrate and
        // lights parsing below.
        if (!TextUtils.isEmpty(defaults)) {
            logger.d("defaults : %s, %d", defaults, defaults.split("\\|").length);

            int defs = 0;
            for (String defStr : defaults.split("\\|")) {
                if (defStr.trim().equals("all")) {
                    defs = Notification.DEFAULT_ALL;
                    break;
                } else if (defStr.trim().equals("vibrate")) {
                    defs |= Notification.DEFAULT_VIBRATE;
                } else if (defStr.trim().equals("sound")) {
                    defs |= Notification.DEFAULT_SOUND;
                } else if (defStr.trim().equals("light")) {
                    defs |= Notification.DEFAULT_LIGHTS;
                }
            }

            mDefaults = defs;
            logger.d("notification options receive : %s", defs);
        }

        // vibrate
        if ((mDefaults & Notification.DEFAULT_VIBRATE) != 0) {
            JSONArray vibrates = pushObj.optJSONArray("vibrates");
            if (vibrates != null) {
                int vibrateCount = vibrates.length();
                mVibrates = new long[vibrateCount];
                for (int i = 0; i < vibrateCount; i++) {
                    mVibrates[i] = vibrates.optLong(i);
                    logger.d("vibrate %d : %d", i, mVibrates[i]);
                }
            } else {
                String vibrate = PPAppUtil.getAppMetadata(mContext, "push_vibrate");
                if (!TextUtils.isEmpty(vibrate)) {
                    mVibrates = PPGsonManager.getInstance().fromJson(vibrate, long[].class);
                }
            }
        }

        // lights
        if ((mDefaults & Notification.DEFAULT_LIGHTS) != 0) {
            String lights = pushObj.optString("lights");
            if (!TextUtils.isEmpty(lights)) {
                String[] lightsStr = lights.split(",");
                // Only exactly three comma-separated parts are used, for example "FF00FF00, 1000,
                // 500". A bad number, or a non-empty colour shorter than eight characters, throws
                // and is caught, which keeps the previous lights.
                if (lightsStr.length == 3) {
                    try {
                        mLights = new int[]{argb(lightsStr[0].trim()), Integer.parseInt(lightsStr[1].trim()), Integer.parseInt(lightsStr[2].trim())};
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        logger.d("invalid lights : %s", lights);
                    }
                }
            }
        }

        // ongoing
        mOnGoing = pushObj.optString("ongoing", "false").equals("true");

        // autocancel
        mAutoCancel = pushObj.optString("auto_cancel", "true").equals("true");

        // Each of these flags is true only for the exact string "true". A missing key uses the
        // given default, so auto_cancel and only_alert_once start as true, and a value such as
        // "yes" reads as false.
        mOnlyAlertOnce = pushObj.optString("only_alert_once", "true").equals("true");

        // priority low/min/default(0)/high/max
        String priority = pushObj.optString("priority", "default");

        // Unknown or missing priority strings, including "default", map to PRIORITY_DEFAULT.
        switch (priority) {
            case "low":
                mPriority = Notification.PRIORITY_LOW;
                break;
            case "min":
                mPriority = Notification.PRIORITY_MIN;
                break;
            case "high":
                mPriority = Notification.PRIORITY_HIGH;
                break;
            case "max":
                mPriority = Notification.PRIORITY_MAX;
                break;
            default:
                mPriority = Notification.PRIORITY_DEFAULT;
                break;
        }

        //badge
        mBadge = pushObj.optInt("badge");

        // increase badge
        mIncr = pushObj.optString("incr", "false").equals("true");
    }

    /**
     * Reads the first eight characters as four hex bytes in alpha, red, green, blue order, so
     * "80FF0000" gives 0x80FF0000. An empty string gives 0, and characters past the eighth are
     * ignored.
     */
    private int argb(String value) {
        if (value.isEmpty()) {
            return 0;
        }

        int res = (Integer.parseInt(value.substring(0, 2), 16) & 0xFF) << 24;
        res |= (Integer.parseInt(value.substring(2, 4), 16) & 0xFF) << 16;
        res |= (Integer.parseInt(value.substring(4, 6), 16) & 0xFF) << 8;
        res |= (Integer.parseInt(value.substring(6, 8), 16) & 0xFF);
        return res;
    }

    /**
     * The nickname step can set title and content to null, and this check treats null the same as
     * empty.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(mType) && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent);
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public CharSequence getTitleForHtml() {

        // Text is parsed as HTML only when it contains both "<" and "</", so plain text such as "a
        // < b" is returned unchanged. Both HTML getters expect non-null text, so they belong after
        // a true isAvailable.
        if (mTitle.contains("<") && mTitle.contains("</")) {
            return PPWebUtil.fromHtml(mTitle);
        }


        return mTitle;
    }

    public CharSequence getContentForHtml() {

        if (mContent.contains("<") && mContent.contains("</")) {
            return PPWebUtil.fromHtml(mContent);
        }

        return mContent;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isOnGoing() {
        return mOnGoing;
    }

    public boolean isAutoCancel() {
        return mAutoCancel;
    }

    public boolean isOnlyAlertOnce() {
        return mOnlyAlertOnce;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getDefaults() {
        return mDefaults;
    }

    /**
     * The stored arrays are returned directly, so a caller changing them changes this container's
     * values.
     */
    public long[] getVibrates() {
        return mVibrates;
    }

    public int[] getLights() {
        return mLights;
    }

    public String getNotifyBgImageUrl() {
        return mNotifyBgImageUrl;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * The badge is 0 when the key is absent or not a number, because optInt falls back to 0.
     */
    public int getBadge() {
        return mBadge;
    }

    public boolean isIncr() {
        return mIncr;
    }

    public String getGsn() {
        return mGsn;
    }

    public int getEntryNum() {
        return entryNum;
    }


}
