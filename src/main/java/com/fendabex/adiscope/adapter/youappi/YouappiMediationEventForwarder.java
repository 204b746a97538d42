/*
 * Bridges YouAPPi rewarded-video callbacks to the mediation listener. SDK load success and
 * failure, video start and end, reward and show failure map to the listener's load, open, close,
 * reward and failure calls. YouappiAdapter also calls the public forwarding methods directly for
 * initialization results and its own failures. Each forwarding method does nothing when the
 * listener is null and otherwise posts the call to the activity's UI thread. The unit id from
 * setUnitId goes with open, reward, close and show-failure calls; load and initialization calls
 * carry none.
 */
package com.fendabex.adiscope.adapter.youappi;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.ads.YARewardedVideoAd;

public class YouappiMediationEventForwarder implements YARewardedVideoAd.RewardedVideoAdListener {
    private MediationRewardedVideoAdListener listener;
    private Activity activity;
    private YouappiAdapter adapter;

    private String unitId;

    public YouappiMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, YouappiAdapter adapter) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;

        // Stays empty until setUnitId is called, so show-time callbacks before any showVideo
        // report "".
        this.unitId = "";
    }

    /**
     * Called from showVideo; there is one field, so after two shows every later callback carries
     * the second unit id.
     */
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void onRewarded(String s) {
        // Each reward is reported as amount 1 with an empty type; the SDK's string argument is not
        // used.
        onRewarded(adapter, new RewardItem() {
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

    @Override
    public void onAdStarted(String s) {
    }

    @Override
    public void onAdEnded(String s) {
    }

    @Override
    public void onVideoStart(String s) {
        // Video start and end become opened and closed; onAdStarted, onAdEnded, skip, card and
        // click events are not forwarded.
        onAdOpened(adapter);
    }

    @Override
    public void onVideoEnd(String s) {
        onAdClosed(adapter);
    }

    @Override
    public void onVideoSkipped(String s, int i) {

    }

    @Override
    public void onCardShow(String s) {

    }

    @Override
    public void onCardClose(String s) {

    }

    @Override
    public void onAdClick(String s) {
    }

    @Override
    public void onAdLeftApplication(String s) {

    }

    @Override
    public void onLoadSuccess(String s) {
        onAdLoaded(adapter);
    }

    @Override
    public void onLoadFailure(String s, YAErrorCode yaErrorCode, Exception e) {
        // Logged as a warning, then forwarded with a text built from the unit string, error code
        // and exception, e.g. "s:unitA,YAErrorCode:<code>,e:null".
        OpenLogger.logw("Youappi.RewardVideoListener.onLoadFailure : " + s + ",YAErrorCode : " + yaErrorCode + ",e : " + e);
        onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR, "s:" + s + ",YAErrorCode:" + yaErrorCode + ",e:" + e);
    }

    @Override
    public void onShowFailure(String s, YAErrorCode yaErrorCode, Exception e) {
        OpenLogger.logw("Youappi.RewardVideoListener.onShowFailure : " + s + ",YAErrorCode : " + yaErrorCode + ",e : " + e);
        onAdFailedToShow(adapter, AdiscopeError.MEDIATION_ERROR, "s:" + s + ",YAErrorCode:" + yaErrorCode + ",e:" + e);
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and queues it otherwise,
     * so the listener is always called on the UI thread.
     */
    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationSucceeded(adapter);
                }
            });

        }
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailed(adapter, error);
                }
            });
        }
    }

    /**
     * The parameter hides the adapter field; YouappiAdapter passes itself, and the SDK callbacks
     * above pass the field.
     */
    public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(adapter);
                }
            });
        }
    }

    /**
     * errBody may be null, since loadAd passes null when no unit id is configured.
     */
    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error, final String errBody) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(adapter, error, errBody);
                }
            });
        }
    }

    /**
     * unitId is read inside run(), so the callback carries the value set when the task runs, not
     * when the event fired.
     */
    public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(unitId, adapter);
                }
            });
        }
    }

    public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(unitId, adapter, rewardItem);
                }
            });
        }
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(unitId, adapter);
                }
            });
        }
    }

    /**
     * Also reached from showVideo when the unit was never loaded, with errBody "not containsKey".
     */
    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error, final String errBody) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adapter, error, errBody);
                }
            });
        }
    }
}
