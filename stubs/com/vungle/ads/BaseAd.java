/*
 * Stand-in for the Vungle (Liftoff) 7 SDK, which Maven Central does not serve: only what the ad
 * SDK's Vungle adapter calls. A load answers loaded, or no fill (AD_NO_FILL) for a placement id
 * starting with "nofill"; a play calls back start, impression, rewarded (rewarded ads) and end.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.ads.internal.protos.Sdk;

public abstract class BaseAd {
    private final String placementId;
    private boolean loaded;

    protected BaseAd(Context context, String placementId, AdConfig config) {
        this.placementId = placementId;
    }

    abstract BaseAdListener listener();

    public String getPlacementId() {
        return placementId;
    }

    public void load(String adMarkup) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BaseAdListener listener = listener();
            loaded = placementId != null && !placementId.startsWith("nofill");
            if (listener == null) return;
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailedToLoad(this, new VungleError(Sdk.SDKError.Reason.AD_NO_FILL.getNumber(), "no fill"));
            }
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BaseAdListener listener = listener();
            if (listener == null) return;
            if (!loaded) {
                listener.onAdFailedToPlay(this, new VungleError(Sdk.SDKError.Reason.UNKNOWN_ERROR.getNumber(), "not loaded"));
                return;
            }
            loaded = false;
            listener.onAdStart(this);
            listener.onAdImpression(this);
            if (listener instanceof RewardedAdListener) {
                ((RewardedAdListener) listener).onAdRewarded(this);
            }
            listener.onAdEnd(this);
        });
    }
}
