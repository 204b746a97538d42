/*
 * Holds the security and logging options. Builder collects values from setters or a string-keyed
 * map, build wraps it, and apply copies only the values that were set into PPDataCacheManager and
 * the logger. The static readers fetch the stored flags later, so apply must run before them for
 * non-default values to take effect.
 */
package com.brareno.base.config;

import android.util.Log;

import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPOptionConfig implements PPConfigAdapter {

    private final Builder configBuilder;

    /**
     * These keys name both the map entries setConfigMap reads and the cache entries apply writes.
     */
    public static final String CHECK_CRACK_TOOLS = "android_check_crack_tools";
    public static final String ALLOW_VM = "allow_vm";
    public static final String LOG_LEVEL = "log_level";

    PPOptionConfig(Builder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public void apply() {
        // Null means the option was never set, so any value stored earlier is left in place.
        if(configBuilder.mCheckCrackTools != null) PPDataCacheManager.putBoolean(CHECK_CRACK_TOOLS, configBuilder.mCheckCrackTools);
        if(configBuilder.mAllowVm != null) PPDataCacheManager.putBoolean(ALLOW_VM, configBuilder.mAllowVm);
        if(configBuilder.mLogLevel != null) PPLoggerImpl.setLogLevel(configBuilder.mLogLevel);
    }

    /**
     * Both readers return true when apply never stored a value.
     */
    public static boolean checkCrackApp() {
        return PPDataCacheManager.getBoolean(CHECK_CRACK_TOOLS, true);
    }

    public static boolean allowVm() {
        return PPDataCacheManager.getBoolean(ALLOW_VM, true);
    }


    public static class Builder extends PPConfigBuilder<PPOptionConfig> {
        /**
         * Boxed types let an unset option be told apart from false or zero.
         */
        private Boolean mCheckCrackTools;
        private Boolean mAllowVm;
        private Integer mLogLevel;

        public Builder setCheckCrackApp(boolean check) {
            this.mCheckCrackTools = check;
            return this;
        }

        public Builder setAllowVm(boolean allow) {
            this.mAllowVm = allow;
            return this;
        }

        // Maps the SDK's log level codes to android.util.Log priorities; 6 maps above every priority.
        public Builder setLogLevel(int logLevel) {
            // Example: code 2, or any code not listed such as -1 or 7, falls to default and
            // becomes Log.INFO (4); code 3 becomes Log.WARN (5).
            switch(logLevel) {
                case 0:
                    this.mLogLevel = Log.VERBOSE;
                    break;
                case 1:
                    this.mLogLevel = Log.DEBUG;
                    break;
                case 3:
                    this.mLogLevel = Log.WARN;
                    break;
                case 4:
                case 5:
                    this.mLogLevel = Log.ERROR;
                    break;
                case 6:
                    this.mLogLevel = 99;
                    break;
                default:
                    this.mLogLevel = Log.INFO;
            }
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configs) {
            if (configs.containsKey(LOG_LEVEL)) {
                Object logLevel = configs.get(LOG_LEVEL);
                // Values of the wrong type, such as a String or Long, are ignored and leave the
                // field unchanged.
                if (logLevel instanceof Integer) { this.setLogLevel((Integer) logLevel); }
            }
            if (configs.containsKey(CHECK_CRACK_TOOLS)) {
                Object check = configs.get(CHECK_CRACK_TOOLS);
                if (check instanceof Boolean) { this.setCheckCrackApp((Boolean) check); }
            }
            if (configs.containsKey(ALLOW_VM)) {
                Object allow = configs.get(ALLOW_VM);
                if (allow instanceof Boolean) { this.setAllowVm((Boolean) allow); }
            }
            return this;
        }

        @Override
        public PPOptionConfig build() {
            return new PPOptionConfig(this);
        }
    }
}
