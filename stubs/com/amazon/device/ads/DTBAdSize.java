/*
 * Stand-in for Amazon Publisher Services (APS), which Maven Central does not serve: only what the
 * ad SDK's MAX adapter calls. A bid request answers a bid for a slot unless its id starts with
 * "nofill", then a failure.
 */
package com.amazon.device.ads;

public class DTBAdSize {
    final String slotId;

    DTBAdSize(String slotId) {
        this.slotId = slotId;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotId) {
            super(slotId);
        }
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotId) {
            super(slotId);
        }
    }
}
