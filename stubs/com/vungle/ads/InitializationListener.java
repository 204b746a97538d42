/*
 * Stand-in for the Vungle (Liftoff) 7 SDK, which Maven Central does not serve: only what the ad
 * SDK's Vungle adapter calls. A load answers loaded, or no fill (AD_NO_FILL) for a placement id
 * starting with "nofill"; a play calls back start, impression, rewarded (rewarded ads) and end.
 */
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
