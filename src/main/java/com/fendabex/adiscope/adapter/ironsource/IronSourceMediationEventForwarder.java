package com.fendabex.adiscope.adapter.ironsource;

import android.app.Activity;
import android.os.Bundle;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

/**
 * The load and show listener types are Void because ironSource delivers load, show and reward
 * events through the one RewardedVideoManualListener.
 */
public class IronSourceMediationEventForwarder extends AbsMediationEventForwarder<InitializationListener, Void, Void, RewardedVideoManualListener> {
    /**
     * Set when a video opens and cleared when it closes. onRewardedVideoAdReady reads it.
     */
    private boolean isVideoOpened = false;

    // 아이언소스는 sdk init 후 isRewarderVideoAvailable() true, false 에 따라 Adapter.isLoaded()결과 변경되야 함
    private boolean isSDKInitSuccess = false;

    public IronSourceMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public InitializationListener getNetworkInitListener() {
        if (networkInitListener == null) {
            networkInitListener = new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    // The flag is set before notifying, so isSDKInitialized already returns true
                    // while the result is being handled. initAdapterListener is not null-checked,
                    // so it must be set before init completes.
                    isSDKInitSuccess = true;
                    initAdapterListener.onResultInit(true);
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public RewardedVideoManualListener getNetworkRewardListener() {
        if (networkRewardListener == null) {
            networkRewardListener = new RewardedVideoManualListener() {
                @Override
                public void onRewardedVideoAdReady() {
                    OpenLogger.logw("Ironsource.onRewardedVideoAdReady");
                    if (loadAdapterListener != null) {
                        if (!isVideoOpened) {
                            loadAdapterListener.onSuccessLoad();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                            bundle.putString("desc", AdiscopeDescription.IRONSOURCE_LOAD_FAILED);
                            loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
                    if (loadAdapterListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", ironSourceError.getErrorMessage());
                        bundle.putInt("network_error_code", ironSourceError.getErrorCode());
                        // Error codes 1058 and 509 are treated as no fill. Every other code is a
                        // common failure, and the raw message and code are always kept in the
                        // bundle.
                        if (ironSourceError.getErrorCode() == 1058 ||
                                ironSourceError.getErrorCode() == 509) {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);
                        } else {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                        }
                        loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // Tracks whether a video is currently open for the ready handler.
                    isVideoOpened = true;
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdOpened();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    isVideoOpened = false;
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(final boolean b) {
                    // UNUSED
                }

                @Override
                public void onRewardedVideoAdStarted() {
                    // UNUSED
                }

                @Override
                public void onRewardedVideoAdEnded() {
                    // UNUSED
                }

                @Override
                public void onRewardedVideoAdRewarded(final Placement placement) {
                    if (showAdapterListener != null) {
                        // The reward name and amount are read from the placement whenever they are
                        // queried.
                        showAdapterListener.onRewarded(new RewardItem() {
                            @Override
                            public String getType() {
                                return placement.getRewardName();
                            }

                            @Override
                            public long getAmount() {
                                return placement.getRewardAmount();
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    // The combined description is logged first, and then the raw message and code
                    // are forwarded.
                    OpenLogger.logw("Ironsource.onRewardedVideoAdShowFailed : " +
                            AdiscopeDescription.getNetworkDescription(ironSourceError.getErrorMessage(), String.valueOf(ironSourceError.getErrorCode())));
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", ironSourceError.getErrorMessage());
                    bundle.putInt("network_error_code", ironSourceError.getErrorCode());
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(final Placement placement) {
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdClick();
                    }
                }
            };
        }
        return networkRewardListener;
    }

    /**
     * Package-private, for IronSourceAdapter.isSDKInitialized. It stays false until the init
     * callback fires and is never reset.
     */
    boolean getSDKInit() {
        return isSDKInitSuccess;
    }
}
