/*
 * Stand-in for the Google Mobile Ads API (AdMob / Ad Manager) that the ad SDK's AdMob adapters
 * call, which Maven Central does not serve: only the called members. Initializing answers ready;
 * a load answers loaded, or not filled (ERROR_CODE_NO_FILL) for an ad unit id starting with
 * "nofill"; a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    private RequestConfiguration() {
    }

    public static class Builder {
        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
