/*
 * Turns Unity Ads SDK callbacks into the mediation framework's adapter callbacks for the
 * rewarded-video path. Each getter creates its SDK listener on first call and caches it in an
 * inherited field, so every init, load or show through the same forwarder shares one listener
 * instance. The listeners read the inherited adapter listeners at callback time, and an event that
 * arrives while the matching adapter listener is null is dropped.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * The first three type arguments are the SDK listener types handed out by the getters below.
 */
public class UnityAdsMediationEventForwarder extends AbsMediationEventForwarder<IUnityAdsInitializationListener,
                                                                                    IUnityAdsLoadListener,
                                                                                    IUnityAdsShowListener,
                                                                                        Void> {

    public UnityAdsMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public IUnityAdsInitializationListener getNetworkInitListener() {
        // Success and failure both collapse to a boolean; the SDK's error and message are not
        // passed on.
        if(networkInitListener == null) {
            networkInitListener = new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    if(initAdapterListener != null) {
                        initAdapterListener.onResultInit(true);
                    }
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    if(initAdapterListener != null) {
                        initAdapterListener.onResultInit(false);
                    }
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public IUnityAdsLoadListener getNetworkLoadListener() {
        // Lazily created once; the placement id reported by the SDK is passed straight to the
        // adapter on success.
        if(networkLoadListener == null) {
            networkLoadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    if(loadAdapterListener != null) {
                        loadAdapterListener.onSuccessLoad(placementId);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    if(loadAdapterListener != null) {
                        // Extras carry the SDK message and the error's ordinal, plus a result that
                        // separates no fill from other failures: NO_FILL gives RESULT_NO_FILL, any
                        // other error RESULT_COMMON_FAIL.
                        Bundle extras = new Bundle();
                        extras.putString("network_desc", message);
                        extras.putInt("network_error_code", error.ordinal());

                        if(error.ordinal() == UnityAds.UnityAdsLoadError.NO_FILL.ordinal()) {
                            extras.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                        } else {
                            extras.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                        }
                        // The error argument is NO_FILL for every failure kind; only the result
                        // extra tells them apart.
                        loadAdapterListener.onFailedLoad(AdiscopeError.NO_FILL, extras);
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public IUnityAdsShowListener getNetworkShowListener() {
        if(networkShowListener == null) {
            networkShowListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                    // The description joins the enum constant's name and the message with a
                    // hyphen; the extras are built even when no listener is there to receive them.
                    Bundle eventExtras = new Bundle();
                    eventExtras.putString("network_desc", unityAdsShowError.name() + "-" + message);
                    eventExtras.putInt("network_error_code", unityAdsShowError.ordinal());

                    if(showAdapterListener != null) {
                        showAdapterListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, eventExtras);
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    if(showAdapterListener != null) {
                        showAdapterListener.onAdOpened();
                    }
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    if(showAdapterListener != null) {
                        showAdapterListener.onAdClick();
                    }
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    if(showAdapterListener != null) {
                        // Only a fully completed view earns a reward, reported before close; a
                        // skipped view still closes, without a reward.
                        if(unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                            // Each completed view yields a reward item with a fixed amount of 1.
                            showAdapterListener.onRewarded(new RewardItem() {
                                @Override
                                public String getType() {
                                    return "";
                                }

                                @Override
                                public long getAmount() {
                                    return 1;
                                }
                            });
                        }
                        // Close is sent for every completion state, after any reward.
                        showAdapterListener.onAdClosed();
                    }
                }
            };
        }
        return networkShowListener;
    }

}
