/*
 * Collects network settings, either through explicit setters or from a loose key-value map, and
 * pushes them into shared runtime state when apply runs. The Builder only records values. apply
 * writes the API server and the request timeout through PPDataCacheManager, puts LOCAL server
 * addresses onto the PPApiServer.LOCAL constant, and sets the event-logging flag in a static
 * field. Builder values left null or empty are skipped, so an apply never clears a value set
 * earlier. getRequestTimeout and useApiEventLogging read that shared state, not the builder.
 */
package com.brareno.network;

import android.text.TextUtils;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.model.PPApiServer;

import java.util.Map;

public class PPNetworkConfig implements PPConfigAdapter {
    /**
     * Keys of the map given to Builder.setConfigMap.
     */
    public static final String API_SERVER = "target_server";
    public static final String DEVELOP_ENV_API_SERVER_ADDRESS = "develop_env_api_server_address";
    // PPApiServer.LOCAL 에서 Web Server 주소 설정
    public static final String DEVELOP_ENV_WEB_SERVER_ADDRESS = "develop_env_web_server_address";
    /**
     * Also the PPDataCacheManager key the timeout is stored under and read back from.
     */
    public static final String REQUEST_TIMEOUT = "request_timeout";
    public static final String USE_API_EVENT_LOGGING = "use_api_event_logging";

    private final Builder configBuilder;

    PPNetworkConfig(Builder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public void apply() {
        // Written via PPNetwork.setApiServer, which is what PPNetwork.getApiServer reads back for
        // later requests.
        if (configBuilder.mApiServer != null)
            PPNetwork.setApiServer(configBuilder.mApiServer);

        if (!TextUtils.isEmpty(configBuilder.mDevApiServerAddress)) {
            PPApiServer.LOCAL.setAddress(configBuilder.mDevApiServerAddress);
        }

        if (!TextUtils.isEmpty(configBuilder.mDevWebServerWebAddress)) {
            PPApiServer.LOCAL.setWebAddress(configBuilder.mDevWebServerWebAddress);
        }

        if (configBuilder.mRequestTimeout != null) {
            PPDataCacheManager.putLong(REQUEST_TIMEOUT, configBuilder.mRequestTimeout);
        }

        if (configBuilder.mUseApiEventLogging != null) {
            // Unlike the server and the timeout, this flag lives only in a static field, not in
            // PPDataCacheManager, so it is false in each new process until apply sets it.
            useApiEventLogging = configBuilder.mUseApiEventLogging;
        }
    }

    public static long getRequestTimeout() {
        // With nothing stored, the timeout is 10 * 1000 = 10000.
        return PPDataCacheManager.getLong(REQUEST_TIMEOUT, 10 * 1000);
    }

    private static boolean useApiEventLogging = false;

    public static boolean useApiEventLogging() {
        return useApiEventLogging;
    }

    public static class Builder extends PPConfigBuilder<PPNetworkConfig> {
        private PPApiServer mApiServer;
        private String mDevApiServerAddress;
        private String mDevWebServerWebAddress;
        private Long mRequestTimeout;
        private Boolean mUseApiEventLogging;

        public Builder setApiServer(final PPApiServer apiServer) {
            mApiServer = apiServer;
            return this;
        }

        /**
         * Indexes PPApiServer.values() in declaration order; an index outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        public Builder setApiServer(final int apiServerIdx) {
            mApiServer = PPApiServer.values()[apiServerIdx];
            return this;
        }

        public Builder setDevApiServerAddress(final String devApiServerAddress) {
            mDevApiServerAddress = devApiServerAddress;
            return this;
        }

        public Builder setDevWebServerWebAddress(final String devWebServerWebAddress) {
            mDevWebServerWebAddress = devWebServerWebAddress;
            return this;
        }

        public Builder setRequestTimeout(long requestTimeout) {
            mRequestTimeout = requestTimeout;

            return this;
        }

        /**
         * Boxed so that null means unset, which apply then skips.
         */
        public Builder setUseApiEventLogging(Boolean useApiEventLogging) {
            mUseApiEventLogging = useApiEventLogging;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {

            // The server value may be an Integer index, an enum constant name, or a PPApiServer
            // itself. Any other type fails the cast with ClassCastException, and an unknown name
            // makes valueOf throw. A null value reaches setApiServer as null, and apply then
            // leaves the stored server alone.
            if (configMap.containsKey(API_SERVER)) {
                Object apiServerStr = configMap.get(API_SERVER);
                PPApiServer apiServer;
                if (apiServerStr instanceof Integer) {
                    int idx = (Integer) apiServerStr;
                    apiServer = PPApiServer.values()[idx];
                } else if (apiServerStr instanceof String) {
                    apiServer = PPApiServer.valueOf((String) apiServerStr);
                } else {
                    apiServer = (PPApiServer) apiServerStr;
                }

                // These addresses are written onto the enum constant right here, before build or
                // apply, and only when the map selects LOCAL; with any other server these keys are
                // ignored. The Builder's own address setters instead wait for apply.
                if (apiServer == PPApiServer.LOCAL) {
                    if (configMap.containsKey(DEVELOP_ENV_API_SERVER_ADDRESS)) {
                        PPApiServer.LOCAL.setAddress((String) configMap.get(DEVELOP_ENV_API_SERVER_ADDRESS));
                    }
                    if (configMap.containsKey(DEVELOP_ENV_WEB_SERVER_ADDRESS)) {
                        PPApiServer.LOCAL.setWebAddress((String) configMap.get(DEVELOP_ENV_WEB_SERVER_ADDRESS));
                    }
                }
                setApiServer(apiServer);
            }

            if (configMap.containsKey(USE_API_EVENT_LOGGING)) {
                Object useApiEventLoggingStr = configMap.get(USE_API_EVENT_LOGGING);
                // A value of any other type, such as the string "true", is ignored.
                if (useApiEventLoggingStr instanceof Boolean) {
                    setUseApiEventLogging((Boolean) useApiEventLoggingStr);
                }
            }

            if (configMap.containsKey(REQUEST_TIMEOUT)) {
                Object requestTimeoutStr = configMap.get(REQUEST_TIMEOUT);
                // Any whole number is accepted: from JSON, 5000 arrives as an Integer.
                if (requestTimeoutStr instanceof Integer || requestTimeoutStr instanceof Long) {
                    setRequestTimeout(((Number) requestTimeoutStr).longValue());
                }
            }
            return this;
        }

        @Override
        public PPNetworkConfig build() {
            return new PPNetworkConfig(this);
        }
    }
}
