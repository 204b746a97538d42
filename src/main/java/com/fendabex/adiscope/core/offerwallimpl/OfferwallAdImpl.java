/*
 * Runs the first-generation offerwall show flow, and hands every public call to the offerwall2
 * singleton instead whenever the session reports offerwall V2. A show marks the object busy, syncs
 * the tracking id and fetches unit info from the service. It then starts the offerwall activity
 * directly, or after a permission screen whose result arrives by broadcast. The showing flag, the
 * caller's activity, the pending sponsorship id and the fetched unit info are shared across these
 * asynchronous steps. Results reach the listener only through the notify methods, and a lifecycle
 * callback registered in the constructor reports the close when the offerwall activity is
 * destroyed.
 */
package com.fendabex.adiscope.core.offerwallimpl;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.core.deeplink.OfferwallUrlHandler;
import com.fendabex.adiscope.core.device.ExceptionReporter;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.PermissionChecker2;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.offerwall.PermissionMgmtActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.session.InitializeCallback;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class OfferwallAdImpl implements OfferwallAd {

    /**
     * Cached by getInstance and filled from CoreController, not by this class's constructor.
     */
    private static OfferwallAdImpl instance;
    /**
     * The caller's activity from the latest show, used to start activities, register the receiver
     * and post listener callbacks; the notify methods deliver nothing while it is null.
     */
    private Activity activity;
    /**
     * True from the start of a show until a failure or close notification clears it. Launching the
     * offerwall leaves it set, so a new show is refused while the offerwall is open.
     */
    private boolean showing = false;
    /**
     * Unit id of the last launched offerwall, read by the close log in onActivityDestroyed.
     */
    private String unitId;

    /**
     * Cleared and refilled on each show from the array passed as permissions, then sent to the
     * offerwall activity as the exclude list.
     */
    private ArrayList<String> excludedAdTypes = new ArrayList<>();
    private UnitReceiver receiver = new UnitReceiver();
    /**
     * Set only after the server response passes every check in loadUnitInfo; launchActivity reads
     * it, so it must be set before launch.
     */
    private OfferwallUnitInfo unitInfo;
    /**
     * Launch timestamp in milliseconds, subtracted from the destroy time to get the logged
     * runtime.
     */
    private long openedTime;
    /**
     * The permission set that both permission checks test before launch; the show arguments do not
     * change it.
     */
    private String[] permissions = new String[0];

    /**
     * -1 means no sponsorship detail. Any other value is sent once with the next launch and then
     * reset.
     */
    private int sponsorshipId = -1;

    /**
     * One-shot receiver for the permission screen's broadcast: it unregisters itself first, then
     * continues the launch with the unit id carried in the intent.
     */
    public class UnitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver();

            if (activity == null) {
                return;
            }

            String unitId = intent.getStringExtra("BUNDLE_UNIT_ID");
            // launchActivity checks permissions again, so a permission screen that ends without
            // grants leads to NO_FILL.
            launchActivity(unitId);
        }
    }

    /**
     * Only the lifecycle callbacks are registered here; the activity is not kept, and each show
     * supplies its own.
     */
    public OfferwallAdImpl(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void setOfferwallAdListener(OfferwallAdListener listener) {
        // A null listener is replaced with the no-op default. Until this is first called, listener
        // is null and the notify methods skip delivery.
        if (AdiscopeSession.getInstance().isOfferwallV2()) {
            com.fendabex.adiscope.core.offerwall2.OfferwallAdImpl.Companion.getInstance().setOfferwallAdListener(listener);
            return;
        }

        Logger2.d("input.setOfferwallAdListener");
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = defaultListener;
        }
    }

    @Override
    public boolean show(Activity activity, String unitId, String[] permissions) {
        Logger2.d("input.offerwall.show : " + unitId);

        if (AdiscopeSession.getInstance().isOfferwallV2()) {
            return com.fendabex.adiscope.core.offerwall2.OfferwallAdImpl.Companion.getInstance().show(activity, unitId, permissions);
        } else {
            // The returned value only says whether the attempt started; the outcome reaches the
            // listener later.
            return lockedShow(activity, unitId, permissions);
        }
    }

    @Override
    public boolean showDetail(Activity activity, String unitId, String[] permissions, int sponsorshipId) {
        if (AdiscopeSession.getInstance().isOfferwallV2()) {
            return com.fendabex.adiscope.core.offerwall2.OfferwallAdImpl.Companion.getInstance().showDetail(activity, unitId, permissions, sponsorshipId);
        } else {
            // While a show is in progress, the stored sponsorship id belongs to that show and is
            // kept; show then returns false for this call.
            if (!showing) {
                this.sponsorshipId = sponsorshipId;
            }
            return show(activity, unitId, permissions);
        }
    }

    @Override
    public boolean showDetail(Activity activity, String link) {
        if (AdiscopeSession.getInstance().isOfferwallV2()) {
            return com.fendabex.adiscope.core.offerwall2.OfferwallAdImpl.Companion.getInstance().showDetail(activity, link);
        } else {
            Uri deeplinkUri = Uri.parse(link);

            String path = deeplinkUri.getPath();

            // Strips the leading slash and splits the path, e.g. "/a/U1/3/42" gives
            // ["a","U1","3","42"]: unit id U1, URL handler index 3, sponsorship id 42.
            String[] values = path == null ? new String[0] : path.replaceFirst("/", "").split("/");

            if (values.length < 2) {
                // showing and activity are set first because notifyFailed delivers only while
                // activity is non-null and showing is true.
                showing = true;
                this.activity = activity;
                notifyFailed(null, AdiscopeError.INVALID_REQUEST);
                return false;
            }

            String unitId = values[1];

            ArrayList<String> excludeList = new ArrayList<>();
            // A missing or non-numeric third segment is ignored and leaves the exclude list empty.
            try {
                int indexNeedHandleUrl = Integer.parseInt(values[2]);
                excludeList.addAll(OfferwallUrlHandler.getInstance().getExcludedAdTypes(indexNeedHandleUrl));
            } catch (Exception e) {
            }

            int sponsorshipId = -1;

            // Unlike the index, the sponsorship id segment is required; if it is missing or not a
            // number, the request fails.
            try {
                sponsorshipId = Integer.parseInt(values[3]);
            } catch (Exception e) {
                showing = true;
                this.activity = activity;
                notifyFailed(unitId, AdiscopeError.INVALID_REQUEST);
                return false;
            }

            // The link must also resolve to an activity on the device through ACTION_VIEW, or the
            // request fails.
            Intent intent = new Intent(Intent.ACTION_VIEW, deeplinkUri);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                showing = true;
                this.activity = activity;
                notifyFailed(unitId, AdiscopeError.INVALID_REQUEST);
                return false;
            }

            // Clears the state that was set only for failure delivery, so the four-argument
            // overload records the sponsorship id and lockedShow does not reject the call.
            showing = false;
            this.activity = null;
            return showDetail(activity, unitId, excludeList.toArray(new String[]{}), sponsorshipId);
        }
    }

    private boolean lockedShow(Activity activity, final String unitId, String[] permissions) {
        // The showing flag limits this to one show at a time. A rejection while showing leaves
        // sponsorshipId to the show already in progress.
        if (showing) {
            return false;
        }

        // A null activity is reported to the exception reporter and refused with no listener
        // callback, since there is nothing to post it on.
        if (activity == null) {
            Logger2.e("activity is null");
            ExceptionReporter.getInstance(Thread.getDefaultUncaughtExceptionHandler()).report(Thread.currentThread(), new Exception("OfferwallAdImpl.lockedShow : activity is null"));
            return false;
        }
        // Set before the unit id check so notifyFailed can deliver that failure.
        this.activity = activity;
        showing = true;

        excludedAdTypes.clear();
        // Collections.addAll iterates the array, so permissions must be non-null.
        Collections.addAll(excludedAdTypes, permissions);

        // 선행조건 : 유닛아이디를 체크한다.
        if (TextUtils.isEmpty(unitId)) {
            // Each failure path resets sponsorshipId so a later show does not inherit this
            // request's id.
            sponsorshipId = -1;
            notifyFailed(unitId, AdiscopeError.INVALID_REQUEST);
            return false;
        }

        CoreController.getInstance().syncTrackingId(new InitializeCallback() {
            @Override
            public void onComplete() {
                // Once the session is initialized, only proxy mode "NO" may continue, and any
                // other mode fails with GOOGLE_FAMILY_ERROR. If the session is not initialized,
                // the unit info is loaded regardless.
                if (AdiscopeSession.getInstance().isInitialized()
                        && "NO".equals(CoreController.getInstance().getProxyMode()) == false) {
                    sponsorshipId = -1;
                    notifyFailed(unitId, AdiscopeError.GOOGLE_FAMILY_ERROR);
                } else {
                    loadUnitInfo(unitId);
                }
            }
        });

        // true only means the asynchronous flow has started.
        return true;
    }

    private void loadUnitInfo(final String unitId) {
        String encodedUserId = CoreController.getInstance().getEncodedFullUserId(unitId);
        Executor<OfferwallUnitInfo> e = AdiscopeSession.getAdiscopeServiceInstance()
                .getOfferwallUnitInfo(unitId, CoreController.getInstance().getProxyMode(), encodedUserId);

        // Failures map to errors in this order: transport failure to NETWORK_ERROR, an
        // unsuccessful or empty response to INTERNAL_ERROR, an inactive unit to
        // SERVER_SETTING_ERROR, and a disallowed family policy to GOOGLE_FAMILY_ERROR.
        AdiscopeSession.getInstance().request(e, new Callback() {
            @Override
            public void onFailure(Executor exe, Throwable t) {
                sponsorshipId = -1;
                notifyFailed(unitId, AdiscopeError.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Executor exe, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    sponsorshipId = -1;
                    notifyFailed(unitId, AdiscopeError.INTERNAL_ERROR);
                    return;
                }

                OfferwallUnitInfo offerwallUnitInfo = (OfferwallUnitInfo) response.body();

                if (!offerwallUnitInfo.isUnitActive()) {
                    sponsorshipId = -1;
                    notifyFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                    return;
                }

                if (!offerwallUnitInfo.isAllowedFamilyPolicy()) {
                    sponsorshipId = -1;
                    notifyFailed(unitId, AdiscopeError.GOOGLE_FAMILY_ERROR);
                    return;
                }

                // The unit's guid becomes the CDN domain and its theme type is applied before the
                // offerwall opens, so the launched activity sees both.
                unitInfo = (OfferwallUnitInfo) response.body();
                CoreController.getInstance().setCdnDomain(unitInfo.getGuid());
                ThemeResolver.setThemeType(unitInfo.getApiOfferwallThemeType());
                openUnit(unitId);
            }
        });
    }

    private void openUnit(final String unitId) {
        checkPermissionsAndOpen(unitId);
    }

    private void checkPermissionsAndOpen(final String unitId) {
        // If the permissions are already granted, the permission screen is skipped; otherwise the
        // launch resumes from UnitReceiver.
        if (PermissionChecker2.hasPermissions(activity, permissions)) {
            launchActivity(unitId);
        } else {
            startPermissionActivity(unitId, new ArrayList<String>(Arrays.asList(permissions)));
        }
    }

    private void launchActivity(String unitId) {
        if (PermissionChecker2.hasPermissions(activity, permissions)) {
            Intent intent = new Intent(activity, AdvancedOfferwallActivity.class);
            intent.putExtra("BUNDLE_OFFERWALL_UNIT_INFO", unitInfo);
            intent.putExtra("BUNDLE_UNIT_ID", unitId);
            intent.putExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST", excludedAdTypes);
            // The sponsorship id is consumed here, so it applies to this one launch only.
            if (sponsorshipId != -1) {
                intent.putExtra("BUNDLE_SPONSORSHIP_ID", sponsorshipId);
                sponsorshipId = -1;
            }

            // The rv config extra is added only when the unit has one.
            if (unitInfo.getRvConfig() != null) {
                intent.putExtra("BUNDLE_OFFERWALL_RV_CONFIG", unitInfo.getRvConfig());
            }
            activity.startActivity(intent);
            // showing stays true after opening; notifyClosed clears it when the offerwall activity
            // is destroyed.
            notifyOpened(unitId);
            openedTime = System.currentTimeMillis();
            this.unitId = unitId;
        } else {
            notifyFailed(unitId, AdiscopeError.NO_FILL);
        }
    }


    public static OfferwallAdImpl getInstance() {
        // Returns null until CoreController is initialized. After that, the first call caches the
        // object that CoreController returns for its current activity.
        if(!CoreController.getInstance().isInitialized()) {
            return null;
        }
        if (instance == null) {
            instance = (OfferwallAdImpl) CoreController.getInstance().getOfferwallAd(CoreController.getInstance().getActivity());
        }
        return instance;
    }

    private void startPermissionActivity(String unitId, ArrayList<String> permissions) {
        // Registered before the permission screen starts so its broadcast is not missed;
        // UnitReceiver removes the registration on receipt.
        registerReceiver();
        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", permissions);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        // The launch continues from the broadcast, not from an activity result for request code 0.
        activity.startActivityForResult(intent, 0);
    }

    private OfferwallAdListener listener;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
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
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the destruction of the offerwall activity counts as a close; other activities
            // are ignored.
            if (activity.getClass() == AdvancedOfferwallActivity.class) {
                // Runtime is the time since launch: opened at 1,000 ms and destroyed at 61,000 ms
                // logs 60,000. Logging errors are swallowed so the close notification still runs.
                try {
                    Bundle extra = new Bundle();
                    extra.putString("userId", CoreController.getInstance().getEncodedUserId());
                    extra.putLong("offerwallRuntime", System.currentTimeMillis() - openedTime);
                    extra.putString("unitId", unitId);
                    ReportLogQueue.getInstance().logEvent("offerwallViewClose", extra);
                } catch (Exception e) {
                }

                if (activity.getIntent() == null || activity.getIntent().getExtras() == null) {
                    return;
                }

                // The close reports the unit id stored in the destroyed activity's own intent, not
                // the unitId field.
                String unitId = activity.getIntent().getStringExtra("BUNDLE_UNIT_ID");
                if (!TextUtils.isEmpty(unitId)) {
                    notifyClosed(unitId);
                }
            }
        }
    };

    /**
     * No-op listener used when null is passed to setOfferwallAdListener.
     */
    private OfferwallAdListener defaultListener = new OfferwallAdListener() {
        @Override
        public void onOfferwallAdOpened(String unitId) {

        }

        @Override
        public void onOfferwallAdClosed(String unitId) {

        }

        @Override
        public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) {

        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action is this class's full name, and a broadcast must carry it to reach
        // UnitReceiver.
        intentFilter.addAction(OfferwallAdImpl.class.getName());
        // From API 33 a receiver of the app's own broadcast is registered as not exported; from
        // targetSdk 34 a registration without the flag throws.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        // Uses the activity field, so it must still hold the activity that registered the
        // receiver.
        activity.unregisterReceiver(receiver);
    }

    /**
     * Does not touch showing, unlike the failure and close notifications.
     */
    public void notifyOpened(final String unitId) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Logger2.d("output.onOfferwallAdOpened : " + unitId);
                    listener.onOfferwallAdOpened(unitId);
                }
            }
        });
    }

    public void notifyFailed(final String unitId, final AdiscopeError error) {

        // The error is logged even when activity is null; in that case nothing is delivered and
        // showing keeps its value.
        Logger2.e("fireOfferwallAdFailedToShow. error:" + error);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread when the runnable runs, so only the first failure or
                // close of a show reaches the listener before the flag is cleared.
                if (showing) {
                    if (listener != null) {
                        Logger2.d("output.onOfferwallAdFailedToShow : " + unitId + ", " + String.valueOf(error));
                        listener.onOfferwallAdFailedToShow(unitId, error);
                    }

                    showing = false;
                }
            }
        });
    }

    public void notifyClosed(final String unitId) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Like notifyFailed, fires only while a show is active, then frees the object for
                // the next show.
                if (showing) {
                    if (listener != null) {
                        Logger2.d("output.onOfferwallAdClosed : " + unitId);
                        listener.onOfferwallAdClosed(unitId);
                    }

                    showing = false;
                }
            }
        });
    }

}
