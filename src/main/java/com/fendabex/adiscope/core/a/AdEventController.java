/*
 * Runs one ad event at a time: show validates a unit id with the server, then opens
 * AdEventActivity and reports open, close and failure to a listener and to ReportLogQueue.
 * startShow sets the running flag and remembers the activity and unitId. requestValidation posts
 * an asynchronous request whose callback either launches the activity or calls notifyFailed. The
 * running flag is cleared by notifyFailed, or by the lifecycle callback when AdEventActivity is
 * destroyed, so a new show is refused until one of those happens. Listener callbacks run on the UI
 * thread through the stored activity, or through the main looper when notifyFailed finds the
 * activity gone.
 */
package com.fendabex.adiscope.core.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.adevent.AdEvent;
import com.fendabex.adiscope.adevent.AdEventListener;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.adevent.act.AdEventActivity;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.device.ExceptionReporter;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.PackageChecker;
import com.fendabex.adiscope.core.model.AdEventInfo;
import com.fendabex.adiscope.core.model.request.AdEventValidationRequest;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.lang.ref.WeakReference;
import java.util.Locale;

@SuppressWarnings("all")
public class AdEventController implements AdEvent {
    /**
     * Replaces a null listener so that callbacks still run without doing anything; listener itself
     * is null only if setAdEventListener has never been called.
     */
    private AdEventListener emptyListener = new AdEventListener() {
        @Override
        public void onAdEventOpened(String s) {

        }

        @Override
        public void onAdEventClosed(String s) {

        }

        @Override
        public void onAdEventFailedToShow(String s, AdiscopeError adiscopeError) {

        }
    };

    /**
     * Cached by getInstance after CoreController reports it is initialized.
     */
    private static AdEventController instance;

    /**
     * Held weakly so that a pending server request does not keep the caller's activity alive; each
     * later use must allow get() to return null.
     */
    private WeakReference activityRef;
    private AdEventListener listener;
    private AdEventInfo info;
    /**
     * Single-run guard: set in startShow and not cleared on success until AdEventActivity is
     * destroyed.
     */
    private boolean running = false;
    private String unitId;

    public AdEventController(Activity activity) {
        // Registers on the Application, so the callback sees every activity of the app; only the
        // destruction of AdEventActivity is acted on.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    if (activity != null && activity.getClass() == AdEventActivity.class) {
                        // With a listener set, notifyClosed logs adEventClose and clears running;
                        // without one, only running is cleared so that show works again.
                        if (listener != null) {
                            notifyClosed(unitId);
                        } else {
                            running = false;
                        }
                    }
                } catch (Throwable ignore) {
                    // Catching Throwable stops errors raised while closing from escaping the
                    // lifecycle callback.
                    Logger2.error("Error occurred when call adapter.onDestroy : " + ignore);
                }
            }
        });
    }

    private void notifyOpened(String unitId) {
        Bundle params = new Bundle();
        params.putInt("result", 1);
        ReportLogQueue.getInstance().logEvent("adEventShow", withCommonParams(params));
        ((Activity) activityRef.get()).runOnUiThread(() -> {
            if (listener != null) {
                listener.onAdEventOpened(unitId);
            }
        });
    }

    private void notifyClosed(String unitId) {
        running = false;
        ReportLogQueue.getInstance().logEvent("adEventClose", withCommonParams(null));
        ((Activity) activityRef.get()).runOnUiThread(() -> {
            if (listener != null) {
                listener.onAdEventClosed(unitId);
            }
        });
    }

    /**
     * The params are logged as given, so whether they include unitId and userId depends on whether
     * the caller passed them through withCommonParams.
     */
    private void notifyFailed(String unitId, AdiscopeError error, Bundle params) {
        running = false;
        ReportLogQueue.getInstance().logEvent("adEventFail", params);
        Activity activity = (Activity) activityRef.get();
        Runnable notify = () -> {
            if (listener != null) {
                listener.onAdEventFailedToShow(unitId, error);
            }
        };
        // The activity may have been collected while the request was pending; posting to the main
        // looper still delivers the failure on the main thread.
        if (activity != null) {
            activity.runOnUiThread(notify);
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    @Override
    public void setAdEventListener(AdEventListener adEventListener) {
        Logger2.debug("input.setRouletteAdListener");
        // A null argument stores emptyListener, so after any call listener is non-null and
        // notifyClosed runs when the activity is destroyed.
        if (adEventListener != null) {
            listener = adEventListener;
        } else {
            listener = emptyListener;
        }
    }

    @Override
    public boolean show(Activity activity, String s) {
        Logger2.debug("input.show : " + s);
        if (activity == null) {
            Logger2.warn("activity is null");
            ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler()).report(Thread.currentThread(), new Exception("AdEvent.show : activity is null"));
            return false;
        }

        return startShow(activity, s);
    }

    /**
     * Returns null until CoreController is initialized; afterwards it creates the instance once
     * from the core's current activity.
     */
    public static AdEventController getInstance() {
        if (!CoreController.getInstance().isInitialized()) {
            return null;
        }
        if (instance == null) {
            instance = (AdEventController) CoreController.getInstance().getAdEvent(CoreController.getInstance().getActivity());
        }

        return instance;
    }

    private boolean startShow(Activity activity, String s) {
        Bundle params = new Bundle();
        // A second show while one is running is refused, returns false and is logged as
        // adEventFail without any listener callback.
        if (running) {
            params.putString("desc", "AdEvent process is running");
            ReportLogQueue.getInstance().logEvent("adEventFail", withCommonParams(params));
            return false;
        } else {
            // unitId and activityRef are set before the request because the callbacks and
            // withCommonParams read these fields rather than parameters.
            activityRef = new WeakReference(activity);
            running = true;
            unitId = s;
            requestValidation(s);
        }
        return true;
    }

    private void requestValidation(String s) {
        // Cleared so that launchActivity only ever reads the response of the current request.
        info = null;
        AdEventValidationRequest request = new AdEventValidationRequest(
                CoreController.getInstance().buildFullUserIdWithExtra(s),
                s,
                Integer.parseInt(CoreController.getInstance().getMediaId()),
                PackageChecker.check((Context) activityRef.get()),
                AdiscopeSession.getInstance().getUdid(),
                AdiscopeSession.getInstance().getSignature(),
                Utils.getPackageName((Context) activityRef.get()),
                AdiscopeSession.getInstance().getTimestamp());

        Executor<AdEventInfo> executor = AdiscopeSession.getAdEventServiceInstance().postRouletteValidation(request);
        AdiscopeSession.getInstance().request(executor, new Callback<AdEventInfo>() {
            @Override
            public void onResponse(Executor<AdEventInfo> call, Response<AdEventInfo> response) {
                Bundle params = new Bundle();
                // Checks run in order: HTTP status, non-null body and data, resultCode 200,
                // isValid, a non-empty session id, and finally that the activity is still alive;
                // the first check that fails ends the run through notifyFailed.
                if (!response.isSuccessful()) {
                    params.putString("desc", String.format(Locale.getDefault(), "AdEvent validation response failure(%d)", response.code()));
                    notifyFailed(s, AdiscopeError.INTERNAL_ERROR, withCommonParams(params));
                    return;
                }
                if (response.body() != null && response.body().getData() != null) {
                    info = response.body();
                    if (info.getResultCode() != 200) {
                        params.putString("desc", String.format(Locale.getDefault(), "AdEvent validation response failure(%d)", info.getResultCode()));
                        notifyFailed(s, AdiscopeError.INTERNAL_ERROR, withCommonParams(params));
                        return;
                    }

                    if (!info.getData().isValid()) {
                        params.putString("desc", "AdEvent validation server isValid is false");
                        // This path, the missing-session path and onFailure log params without
                        // calling withCommonParams, so those events carry only desc.
                        notifyFailed(s, AdiscopeError.SERVER_SETTING_ERROR, params);
                        return;
                    }

                    if (TextUtils.isEmpty(info.getData().getSessionId())) {
                        params.putString("desc", "Not found session key");
                        notifyFailed(s, AdiscopeError.INTERNAL_ERROR, params);
                        return;
                    }

                    if (activityRef.get() == null) {
                        params.putString("desc", "activity is null");
                        notifyFailed(s, AdiscopeError.INTERNAL_ERROR, withCommonParams(params));
                        return;
                    }

                    // The session id is stored as ad event auth before the activity is started.
                    AdiscopeSession.getInstance().setAdEventAuth(info.getData().getSessionId());
                    launchActivity(s);
                } else {
                    params.putString("desc", "AdEvent validation server error");
                    notifyFailed(s, AdiscopeError.INTERNAL_ERROR, withCommonParams(params));
                }
            }

            @Override
            public void onFailure(Executor<AdEventInfo> call, Throwable t) {
                Bundle params = new Bundle();
                params.putString("desc", "AdEvent validation response failure - " + t.getLocalizedMessage());
                notifyFailed(s, AdiscopeError.NETWORK_ERROR, params);
            }
        });
    }

    /**
     * The extras keys "sid", "aei", "rui" and "landingUrl" carry the session id, the unit id,
     * getRvUnitId and the landing URL from the validated response.
     */
    private void launchActivity(String unitId) {
        Intent intent = new Intent((Context) activityRef.get(), AdEventActivity.class);
        intent.putExtra("sid", info.getData().getSessionId());
        intent.putExtra("aei", unitId);
        intent.putExtra("rui", info.getData().getRvUnitId());
        intent.putExtra("landingUrl", info.getData().getLandingUrl());
        ((Activity) activityRef.get()).startActivity(intent);
        // onAdEventOpened is reported right after startActivity is called, not when the new
        // activity is actually shown.
        notifyOpened(unitId);
    }

    /**
     * Adds unitId and userId to the given bundle, creating one if it is null, and returns that
     * same bundle.
     */
    private Bundle withCommonParams(Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        params.putString("unitId", unitId);
        params.putString("userId", CoreController.getInstance().getFullUserIdTag());
        return params;
    }
}
