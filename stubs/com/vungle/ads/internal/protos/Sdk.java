/*
 * Stand-in for the Vungle (Liftoff) 7 SDK, which Maven Central does not serve: only what the ad
 * SDK's Vungle adapter calls. A load answers loaded, or no fill (AD_NO_FILL) for a placement id
 * starting with "nofill"; a play calls back start, impression, rewarded (rewarded ads) and end.
 */
package com.vungle.ads.internal.protos;

public final class Sdk {
    private Sdk() {
    }

    public static final class SDKError {
        private SDKError() {
        }

        public enum Reason {
            UNKNOWN_ERROR(0),
            AD_NO_FILL(10001);

            private final int number;

            Reason(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }
        }
    }
}
