/*
 * Stand-in for the Google Mobile Ads API (AdMob / Ad Manager) that the ad SDK's AdMob adapters
 * call, which Maven Central does not serve: only the called members. Initializing answers ready;
 * a load answers loaded, or not filled (ERROR_CODE_NO_FILL) for an ad unit id starting with
 * "nofill"; a show calls back shown, rewarded (rewarded ads) and dismissed.
 */
package com.google.android.gms.ads;

public class VersionInfo {
    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro;
    }
}
