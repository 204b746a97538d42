/*
 * Carries two login options from a builder into PPDataCacheManager, where the static getters read
 * them. Values come either from Builder setters or from setConfigMap, and both paths set the same
 * nullable fields. build wraps the builder, and apply then writes only the fields that were set.
 * The getters return false for any option that was never stored.
 */
package com.brareno.sns;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPLoginConfig implements PPConfigAdapter {

    public static final String DISABLE_FACEBOOK_LOGIN = "disable_facebook_login_for_android";
    public static final String SKIP_WELCOME_SCREEN = "skip_welcome_screen";
    

    /**
     * The config holds the builder itself rather than copies of its fields, so changes made to the
     * builder after build() but before apply() are written too.
     */
    private final Builder configBuilder;

    PPLoginConfig(Builder builder) {
        this.configBuilder = builder;
    }

    @Override
    public void apply() {
        // A null field means the option was never set, so any earlier stored value stays
        // unchanged.
        if (configBuilder.mDisableFacebookLogin != null) {
            PPDataCacheManager.putBoolean(DISABLE_FACEBOOK_LOGIN, configBuilder.mDisableFacebookLogin);
        }

        if (configBuilder.mSkipWelcomeScreen != null) {
            PPDataCacheManager.putBoolean(SKIP_WELCOME_SCREEN, configBuilder.mSkipWelcomeScreen);
        }
    }

    public static class Builder extends PPConfigBuilder<PPLoginConfig> {

        /**
         * Boxed Booleans let null mean "not set", which apply relies on to leave stored values
         * untouched.
         */
        private Boolean mDisableFacebookLogin;
        private Boolean mSkipWelcomeScreen;

        public Builder disableFacebookLogin(boolean disable) {
            mDisableFacebookLogin = disable;
            return this;
        }

        public Builder skipWelcomeScreen(boolean skip) {
            mSkipWelcomeScreen = skip;
            return this;
        }

        @Override
        public PPConfigBuilder<PPLoginConfig> setConfigMap(Map<String, Object> configMap) {
            // A missing key, a null value or a non-Boolean value such as the string "true" is
            // ignored, leaving any value set earlier through a setter in place.
            if (configMap.containsKey(DISABLE_FACEBOOK_LOGIN)) {
                Object object = configMap.get(DISABLE_FACEBOOK_LOGIN);
                if (object instanceof  Boolean) {
                    disableFacebookLogin((boolean) object);
                }
            }

            if (configMap.containsKey(SKIP_WELCOME_SCREEN)) {
                Object object = configMap.get(SKIP_WELCOME_SCREEN);
                if (object instanceof  Boolean) {
                    skipWelcomeScreen((boolean) object);
                }
            }
            return this;
        }

        @Override
        public PPLoginConfig build() {
            return new PPLoginConfig(this);
        }
    }

    /**
     * Returns false when apply has never stored this option.
     */
    public static boolean isFacebookLoginDisabled() {
        return PPDataCacheManager.getBoolean(DISABLE_FACEBOOK_LOGIN, false);
    }

    public static boolean isSkipWelcomeScreen() {
        return PPDataCacheManager.getBoolean(SKIP_WELCOME_SCREEN, false);
    }
}
