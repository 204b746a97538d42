/*
 * Handles whether Facebook login is disabled. Builder collects the flag, either from a direct call
 * or from a config map, and build() wraps it. apply() writes the flag into PPDataCacheManager, and
 * the static isFacebookLoginDisabled reads it back from there with false as the default. Nothing
 * is stored until apply runs.
 */
package com.brareno.sns;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPSnsLoginLayoutConfig implements PPConfigAdapter {

    public static final String DISABLE_FACEBOOK_LOGIN = "disable_facebook_login";

    /**
     * The config keeps the builder itself rather than a copy of its value, so apply reads whatever
     * flag the builder holds at that moment.
     */
    private final Builder configBuilder;

    PPSnsLoginLayoutConfig(Builder builder) {
        this.configBuilder = builder;
    }

    @Override
    public void apply() {
        // A null flag means it was never set, so the cached value is left as it is rather than
        // reset to false.
        if (configBuilder.mDisableFacebookLogin != null) {
            PPDataCacheManager.putBoolean(DISABLE_FACEBOOK_LOGIN, configBuilder.mDisableFacebookLogin);
        }
    }

    public static boolean isFacebookLoginDisabled() {
        return PPDataCacheManager.getBoolean(DISABLE_FACEBOOK_LOGIN, false);
    }

    public static class Builder extends PPConfigBuilder<PPSnsLoginLayoutConfig> {
        /**
         * Boxed Boolean, so "not set" (null) stays distinct from an explicit false.
         */
        private Boolean mDisableFacebookLogin;

        public Builder disableFacebookLogin(boolean disabled) {
            this.mDisableFacebookLogin = disabled;
            return this;
        }

        @Override
        public PPConfigBuilder<PPSnsLoginLayoutConfig> setConfigMap(Map<String, Object> configMap) {
            if (configMap.containsKey(DISABLE_FACEBOOK_LOGIN)) {
                Object object = configMap.get(DISABLE_FACEBOOK_LOGIN);
                // A value of any other type, such as the string "true", is ignored and the flag
                // stays unset.
                if (object instanceof Boolean) {
                    disableFacebookLogin((Boolean) object);
                }
            }
            return this;
        }

        @Override
        public PPSnsLoginLayoutConfig build() {
            return new PPSnsLoginLayoutConfig(this);
        }
    }
}
