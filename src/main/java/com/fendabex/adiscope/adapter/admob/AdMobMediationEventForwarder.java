package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;

/**
 * Adapts Google Mobile Ads callbacks to the adapter listeners held by the base class. Every
 * forward checks its listener for null, so an event that arrives before a listener is set is
 * dropped.
 */
public class AdMobMediationEventForwarder extends AbsMediationEventForwarder<OnInitializationCompleteListener
        , RewardedAdLoadCallback, FullScreenContentCallback, OnUserEarnedRewardListener> {
    static final String ADAPTER_STATUS_KEY = "com.google.android.gms.ads.MobileAds";

    public AdMobMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public OnInitializationCompleteListener getNetworkInitListener() {
        // Created once and cached, so repeated init calls share the same listener instance.
        if (networkInitListener == null) {
            networkInitListener = new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(final InitializationStatus initializationStatus) {
                    // Init counts as successful only when the MobileAds entry in the adapter
                    // status map reports READY. A null status gives false.
                    final boolean finalInitResult = (initializationStatus != null) && initializationStatus.getAdapterStatusMap().get(ADAPTER_STATUS_KEY).getInitializationState().equals(AdapterStatus.State.READY);
                    // The result is posted to the activity's UI thread, so initAdapterListener
                    // always receives it there, whatever thread the SDK called back on.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (initAdapterListener != null) {
                                initAdapterListener.onResultInit(finalInitResult);
                            }
                        }
                    });
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public RewardedAdLoadCallback getNetworkLoadListener() {
        // Cached like the init listener, so every load shares one callback that reads
        // loadAdapterListener when it fires.
        if (networkLoadListener == null) {
            networkLoadListener = new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    if (loadAdapterListener != null) {
                        loadAdapterListener.onSuccessLoad(rewardedAd);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (loadAdapterListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", loadAdError.getMessage());
                        bundle.putInt("network_error_code", loadAdError.getCode());
                        // Only the SDK's no-fill code maps to RESULT_NO_FILL. Every other load
                        // error becomes RESULT_COMMON_FAIL, and the raw message and code are
                        // always kept in the bundle.
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                        } else {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                        }
                        loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public FullScreenContentCallback getNetworkShowListener() {
        // Unlike the init and load listeners, a new show callback is built on each call. It reads
        // showAdapterListener when an event fires, not when it is created.
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Bundle bundle = new Bundle();
                bundle.putString("network_desc", adError.getMessage());
                bundle.putInt("network_error_code", adError.getCode());
                if (showAdapterListener != null) {
                    showAdapterListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, bundle);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (showAdapterListener != null) {
                    showAdapterListener.onAdOpened();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (showAdapterListener != null) {
                    showAdapterListener.onAdClosed();
                }
            }

            // Impressions are not forwarded to any adapter listener.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        };
    }

    @Override
    public OnUserEarnedRewardListener getNetworkRewardListener() {
        // Built fresh on each call. It wraps the SDK reward so that type and amount are read from
        // the SDK object whenever the wrapper is queried.
        return new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(final RewardItem rewardItem) {
                if (showAdapterListener != null) {
                    showAdapterListener.onRewarded(new com.fendabex.adiscope.reward.RewardItem() {
                        @Override
                        public String getType() {
                            return rewardItem.getType();
                        }

                        @Override
                        public long getAmount() {
                            return rewardItem.getAmount();
                        }
                    });
                }
            }
        };
    }
}
