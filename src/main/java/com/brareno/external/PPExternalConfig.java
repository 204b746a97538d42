/*
 * Collects external-platform settings in a Builder, and apply then writes the non-empty ones to
 * PPDataCacheManager, where the static getters read them back and clean removes them. Once both a
 * platform code and a session id are stored, createUdid derives a hash from them plus the app id
 * and sets it as the device's manual UDID. setConfigMap fills the same builder fields from a map
 * keyed by the public key constants.
 */
package com.brareno.external;

import android.text.TextUtils;

import com.brareno.app.PPApp;
import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.device.PPDevice;
import com.brareno.device.internal.PPDeviceImpl;
import com.brareno.external.model.Platform;

import java.util.Map;

public class PPExternalConfig implements PPConfigAdapter {

    public static final String EXTERNAL_PLATFORM = "external_platform_code";
    public static final String EXTERNAL_PLATFORM_SESSION_ID = "external_platform_session_id";
    public static final String EXTERNAL_ACCESS_TOKEN = "external_access_token";
    public static final String EXTERNAL_NICKNAME = "external_nickname";
    public static final String EXTERNAL_PROFILE_IMG_URL = "external_profile_img_url";

    /**
     * Source of every value apply writes. The builder is held by reference, so setter calls made
     * on it after build change what a later apply writes.
     */
    private final Builder configBuilder;

    PPExternalConfig(final Builder builder) {
        this.configBuilder = builder;
    }

    /**
     * Only non-null or non-empty values are written, so apply never removes a stored value; clean
     * does that.
     */
    public void apply() {
        if (configBuilder.mPlatform != null) {
            PPDataCacheManager.putString(EXTERNAL_PLATFORM, configBuilder.mPlatform.name());
            // createUdid runs after the platform and again after the session id is stored. It
            // returns early until both are present in the cache, so one of them may come from an
            // earlier apply.
            createUdid();
        }

        if (!TextUtils.isEmpty(configBuilder.mSessionId)) {
            PPDataCacheManager.putString(EXTERNAL_PLATFORM_SESSION_ID, configBuilder.mSessionId);
            createUdid();
        }

        if (!TextUtils.isEmpty(configBuilder.mAccessToken)) {
            PPDataCacheManager.putString(EXTERNAL_ACCESS_TOKEN, configBuilder.mAccessToken);
        }
        if (!TextUtils.isEmpty(configBuilder.mNickname)) {
            PPDataCacheManager.putString(EXTERNAL_NICKNAME, configBuilder.mNickname);
        }
        if (!TextUtils.isEmpty(configBuilder.mProfileImageUrl)) {
            PPDataCacheManager.putString(EXTERNAL_PROFILE_IMG_URL, configBuilder.mProfileImageUrl);
        }
    }

    public static Platform getPlatform() {
        // With nothing stored this defaults to BAND. A stored name that matches no Platform
        // constant makes valueOf throw IllegalArgumentException.
        return Platform.valueOf(PPDataCacheManager.getString(EXTERNAL_PLATFORM, Platform.BAND.name()));
    }

    public static String getSessionId() {
        return PPDataCacheManager.getString(EXTERNAL_PLATFORM_SESSION_ID, null);
    }

    public static String getAccessToken() {
        return PPDataCacheManager.getString(EXTERNAL_ACCESS_TOKEN, null);
    }

    public static String getNickname() {
        return PPDataCacheManager.getString(EXTERNAL_NICKNAME, null);
    }

    public static String getProfileImgUrl() {
        return PPDataCacheManager.getString(EXTERNAL_PROFILE_IMG_URL, null);
    }

    /**
     * Removes all five stored keys but does not touch the manual UDID that createUdid set on the
     * device.
     */
    public static void clean() {
        PPDataCacheManager.remove(EXTERNAL_PLATFORM);
        PPDataCacheManager.remove(EXTERNAL_PLATFORM_SESSION_ID);
        PPDataCacheManager.remove(EXTERNAL_ACCESS_TOKEN);
        PPDataCacheManager.remove(EXTERNAL_NICKNAME);
        PPDataCacheManager.remove(EXTERNAL_PROFILE_IMG_URL);
    }

    private void createUdid() {
        String platformCodeName = PPDataCacheManager.getString(PPExternalConfig.EXTERNAL_PLATFORM, null);
        if (TextUtils.isEmpty(platformCodeName)) {
            return;
        }
        String sessionId = PPDataCacheManager.getString(PPExternalConfig.EXTERNAL_PLATFORM_SESSION_ID, null);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // Concatenates the platform's code, the app id and the session id, then passes the result
        // through PPSecureUtil.getMd5, so the UDID is derived only from those three inputs.
        String udid = Platform.valueOf(platformCodeName).code + PPApp.getAppId() + sessionId;
        udid = PPSecureUtil.getMd5(udid);

        ((PPDeviceImpl) PPDevice.Factory.getInstance()).setManualUdid(udid);
    }

    /**
     * Every setter returns this for chaining and stores its value unchecked. Null or empty strings
     * are kept here but skipped later by apply.
     */
    public static class Builder extends PPConfigBuilder<PPExternalConfig> {

        private Platform mPlatform;
        private String mSessionId;
        private String mAccessToken;
        private String mNickname;
        private String mProfileImageUrl;

        public Builder setPlatform(Platform platform) {
            this.mPlatform = platform;
            return this;
        }

        /**
         * ordinal indexes Platform.values(); a value outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        public Builder setPlatform(int ordinal) {
            mPlatform = Platform.values()[ordinal];
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.mSessionId = sessionId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.mAccessToken = accessToken;
            return this;
        }

        public Builder setNickName(String nickname) {
            this.mNickname = nickname;
            return this;
        }

        public Builder setProfileImgUrl(String profileImageUrl) {
            this.mProfileImageUrl = profileImageUrl;
            return this;
        }

        /**
         * Only keys present in configs are applied, so absent keys leave earlier setter values
         * intact. A platform may be an Integer ordinal, a name String or a Platform. An
         * out-of-range ordinal or an unknown name throws, and any other type fails the cast. A key
         * mapped to null reaches setPlatform(Platform) as null, which apply then skips.
         */
        @Override
        public Builder setConfigMap(Map<String, Object> configs) {
            if (configs.containsKey(PPExternalConfig.EXTERNAL_PLATFORM)) {
                Object platform = configs.get(PPExternalConfig.EXTERNAL_PLATFORM);
                if (platform instanceof Integer) {
                    setPlatform(Platform.values()[(int) platform]);
                } else if (platform instanceof String) {
                    setPlatform(Platform.valueOf((String) platform));
                } else {
                    setPlatform((Platform) platform);
                }
            }
            if (configs.containsKey(PPExternalConfig.EXTERNAL_PLATFORM_SESSION_ID)) {
                // A non-String value for this key, or for any of the following keys, fails the
                // cast with ClassCastException.
                String sessionId = (String) configs.get(PPExternalConfig.EXTERNAL_PLATFORM_SESSION_ID);
                setSessionId(sessionId);
            }
            if (configs.containsKey(PPExternalConfig.EXTERNAL_ACCESS_TOKEN)) {
                setAccessToken((String) configs.get(PPExternalConfig.EXTERNAL_ACCESS_TOKEN));
            }
            if (configs.containsKey(PPExternalConfig.EXTERNAL_NICKNAME)) {
                setNickName((String) configs.get(PPExternalConfig.EXTERNAL_NICKNAME));
            }
            if (configs.containsKey(PPExternalConfig.EXTERNAL_PROFILE_IMG_URL)) {
                setProfileImgUrl((String) configs.get(PPExternalConfig.EXTERNAL_PROFILE_IMG_URL));
            }
            return this;
        }

        /**
         * The config keeps a reference to this builder, not a snapshot of its fields.
         */
        public PPExternalConfig build() {
            return new PPExternalConfig(this);
        }
    }
}
