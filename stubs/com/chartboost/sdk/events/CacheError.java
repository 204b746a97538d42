/*
 * Stand-in for the Chartboost SDK, which Maven Central does not serve: only what the ad SDK's
 * Chartboost adapter calls. Caching a rewarded ad answers loaded, or no ad found for a location
 * starting with "nofill"; a show calls back shown, rewarded and dismissed.
 */
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code {
        INTERNAL(0),
        NO_AD_FOUND(1);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
