/*
 * Forwards callbacks from the Vungle SDK to the mediation layer's adapter listeners, so init, load
 * and show results reach whichever listeners are set on the base forwarder. Each getter builds its
 * SDK callback on first use and returns that same instance on later calls. Adapter listeners are
 * read when an event fires, not when the callback is built, so they can be set after the callback
 * is handed to the SDK. An event that arrives while its listener is null is dropped. Failures are
 * packed into a Bundle holding the SDK's message and numeric code.
 */
package com.fendabex.adiscope.adapter.vungle;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

/**
 * The type arguments bind the base class to the three Vungle callback types, and the fourth slot
 * is Void, so it carries no value here.
 */
public class VungleMediationEventForwarder extends AbsMediationEventForwarder<InitCallback, LoadAdCallback, PlayAdCallback, Void> {

    public VungleMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public InitCallback getNetworkInitListener() {
        if (networkInitListener == null) {
            networkInitListener = new InitCallback() {
                @Override
                public void onSuccess() {
                    if (initAdapterListener != null) {
                        initAdapterListener.onResultInit(true);
                    }
                }

                @Override
                public void onError(VungleException exception) {
                    // Init failure reaches the adapter only as false, and the exception's message
                    // and code are not passed on.
                    if (initAdapterListener != null) {
                        initAdapterListener.onResultInit(false);
                    }
                }

                // Auto-cache availability is ignored, so nothing reaches the adapter for it.
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public LoadAdCallback getNetworkLoadListener() {
        if (networkLoadListener == null) {
            networkLoadListener = new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    if (loadAdapterListener != null) {
                        loadAdapterListener.onSuccessLoad(placementId);
                    }
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    if (loadAdapterListener != null) {
                        // The Bundle holds the SDK text, the raw code and a result category. Code
                        // 1 gives RESULT_NO_FILL, while any other code, for example 2, gives
                        // RESULT_COMMON_FAIL. Both cases report MEDIATION_ERROR, so the receiver
                        // tells them apart by the "result" key.
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", exception.getLocalizedMessage());        //실패에 대한 내용
                        bundle.putInt("network_error_code", exception.getExceptionCode());        //네트워크 에러 코드

                        //Error Code
                        if (exception.getExceptionCode() == 1) {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL);            //NO FILL 확인
                        } else {
                            bundle.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL);    //일반 에러
                        }

                        loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            };
        }

        return networkLoadListener;
    }

    @Override
    public PlayAdCallback getNetworkShowListener() {
        if (networkShowListener == null) {
            networkShowListener = new PlayAdCallback() {
                @Override
                public void onAdStart(String placementId) {
                    if (showAdapterListener != null) {
                        // The SDK's start event is reported to the adapter as the ad being opened.
                        showAdapterListener.onAdOpened();
                    }
                }

                // This three-argument overload forwards nothing, so closing is reported only from
                // the single-argument onAdEnd below.
                @Override
                public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                }

                @Override
                public void onAdEnd(String placementId) {
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdClosed();
                    }
                }

                @Override
                public void onAdClick(String placementId) {
                    if (showAdapterListener != null) {
                        showAdapterListener.onAdClick();
                    }
                }

                @Override
                public void onAdRewarded(String placementId) {
                    if (showAdapterListener != null) {
                        // Every rewarded callback grants a fixed amount of 1, and the placement id
                        // is not passed along.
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
                }

                // Leaving the app, creative id and viewed events are all ignored, and no adapter
                // call is made for them.
                @Override
                public void onAdLeftApplication(String placementId) {
                }

                @Override
                public void creativeId(String placementId) {
                }

                @Override
                public void onAdViewed(String placementId) {
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    if (showAdapterListener != null) {
                        Bundle bundle = new Bundle();
                        // Unlike a load failure, the show-failure Bundle has no "result" key, only
                        // the SDK message and code.
                        bundle.putString("network_desc", exception.getLocalizedMessage());
                        bundle.putInt("network_error_code", exception.getExceptionCode());
                        showAdapterListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            };
        }

        // Repeated calls return this cached instance, so the SDK and the caller share one callback
        // object.
        return networkShowListener;
    }
}
