/*
 * Relays Google Mobile Ads interstitial events to a mediation listener. Each listener call is
 * posted onto the activity's UI thread, and only when a listener is set. The adapter creates one
 * instance per load request and calls setInstanceMeta. The adapter then drives the load events
 * itself. Once the instance is attached as the ad's full-screen callback, the SDK's show, dismiss
 * and show-failure callbacks become onAdOpened, onAdClosed and onAdFailedToShow, all using the
 * stored instance metadata. A loaded flag tracks the latest load outcome.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.OpenLogger;

public class AdMobInterstitialMediationEventForwarder extends FullScreenContentCallback {

    /**
     * A null listener turns every relay method into a no-op. When it is non-null, activity must
     * also be non-null, since each relay posts through it.
     */
    private MediationInterstitialAdListener listener;
    private Activity activity;
    private MediationInterstitialAdAdapter adapter;
    /**
     * Metadata reported by the SDK-driven callbacks (show, dismiss, show failure). It stays null
     * until setInstanceMeta is called, so it must be set before the ad is shown.
     */
    private InterstitialInfo.InstanceMeta instanceMeta;
    private String adUnitId;

    /**
     * Set true by onAdLoaded and false by onAdFailedToLoad. The show and dismiss callbacks leave
     * it unchanged.
     */
    private boolean interstitialLoaded = false;
    private String unitId;

    public AdMobInterstitialMediationEventForwarder(Activity activity,
                                                    MediationInterstitialAdListener listener,
                                                    MediationInterstitialAdAdapter adapter,String adUnitId) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
        this.adUnitId = adUnitId;
    }

    boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public void onAdClosed(final InterstitialInfo.InstanceMeta instanceMeta) {
        if (listener != null) {
            // Hops to the UI thread so the listener runs there whichever thread delivered the
            // event.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(instanceMeta);
                }
            });
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        super.onAdDismissedFullScreenContent();
        OpenLogger.logw("admob.InterstitialAd.onAdClosed. adUnitId: " + adUnitId);
        // The SDK callback carries no metadata, so the stored instanceMeta identifies which
        // instance closed.
        onAdClosed(instanceMeta);
    }

    public void onAdFailedToLoad(final InterstitialInfo.InstanceMeta instanceMeta, AdiscopeError error, final Bundle params) {
        // Cleared synchronously, before the posted listener call, so readers of
        // isInterstitialLoaded see the failure at once.
        interstitialLoaded = false;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(instanceMeta, error, params);
                }
            });
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError adError) {
        // Called when fullscreen content failed to show.
        super.onAdFailedToShowFullScreenContent(adError);

        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bundle is built inside the runnable. "network" is the owning adapter's
                    // name, e.g. "admanager" for AdmanagerAdapter, and "network_desc" is the SDK's
                    // error message.
                    Bundle params = new Bundle();
                    params.putString("network", adapter.getName());
                    params.putString("network_desc", adError.getMessage());
                    listener.onAdFailedToShow(instanceMeta, AdiscopeError.MEDIATION_ERROR, params);
                }
            });
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    public void onAdLoaded(final InterstitialInfo.InstanceMeta instanceMeta) {
        // Set synchronously, ahead of the posted call, so isInterstitialLoaded reads true even
        // before the UI thread runs the listener.
        interstitialLoaded = true;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(instanceMeta);
                }
            });
        }
    }

    public void onAdOpened(final InterstitialInfo.InstanceMeta instanceMeta) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(instanceMeta);
                }
            });
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        super.onAdShowedFullScreenContent();
        OpenLogger.logw("admob.InterstitialAd.onAdOpened. adUnitId: " + adUnitId);
        // As with dismissal, the stored metadata names the instance, because the SDK callback
        // passes none.
        onAdOpened(instanceMeta);
    }

    public void setInstanceMeta(InterstitialInfo.InstanceMeta instanceMeta) {
        this.instanceMeta = instanceMeta;
    }

    void setInterstitialLoaded(boolean interstitialLoaded) {
        this.interstitialLoaded = interstitialLoaded;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
