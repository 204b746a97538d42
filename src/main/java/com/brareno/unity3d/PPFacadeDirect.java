/*
 * Carries out each Unity-facing call directly against PPSdk and PPPermissionManager in this
 * process. Each call uses the activity returned by PPUnityReflection and wraps its requestKey in a
 * PPUnityCallback, so the result is routed back to that request. Most calls are posted to a
 * main-looper Handler so that the SDK's UI work runs on the Android main thread, and the rest run
 * on the caller's thread. openProfile and loginAsGuestForTest add their own callback handling
 * around the standard one.
 */
package com.brareno.unity3d;

import android.os.Handler;
import android.os.Looper;

import com.brareno.PPSdk;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.member.api.PPGLoginApi;
import com.brareno.sns.model.SnsProvider;
import com.brareno.unity.PPUnityReflection;
import com.brareno.unity.callback.PPUnityCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPFacadeDirect extends PPFacade {
    /**
     * The handler is bound to the main looper, so posted tasks run later on the main thread in the
     * order they were posted. The posting method returns before the SDK call starts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    void login(final String requestKey) {
        logger.d("login");
        // The activity is fetched inside run(), so the task uses the activity that is current when
        // it runs, not the one at post time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().login(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void openMergeToPmangID(final String requestKey) {
        logger.d("openMergeToPmangID");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().merge(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void logout(String requestKey) {
        logger.d("logout");
        // Called on the caller's thread, not posted through mHandler. The same applies to
        // unregisterAnonymousUser, unregister, certifyValidAccount and openNotificationSetting.
        PPSdk.Member().logout(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
    }

    @Override
    void unregisterAnonymousUser(String requestKey) {
        logger.d("unregisterAnonymousUser");
        PPSdk.Member().unregisterAnonymous(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
    }

    @Override
    void unregister(String requestKey) {
        logger.d("unregister");
        PPSdk.Member().unregister(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
    }

    @Override
    void certifyValidAccount(String eventCode, final String requestKey) {
        logger.d("certifyValidAccount");
        PPSdk.Member().certifyValidAccount(PPUnityReflection.getUnityActivity(), eventCode, new PPUnityCallback<>(requestKey));
    }

    @Override
    void checkMaintenanceBanner(final String requestKey) {
        // Posted like login; unlike the other methods here, nothing is logged first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Banner().checkMaintenanceBanner(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void openPromotionBanner(final String requestKey, final String payload) {
        logger.d("openPromotionBanner");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // payload is captured and handed to the banner call unchanged when the task runs.
                PPSdk.Banner().openPromotionBanner(PPUnityReflection.getUnityActivity(), payload, new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void checkPublisherPolicy(final String requestKey) {
        logger.d("checkPublisherPolicy");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Eula().checkPublisherPolicy(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void openTermsAndPolicy(final String requestKey) {
        logger.d("openTermsAndPolicy");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Eula().openTermsAndPolicy(PPUnityReflection.getUnityActivity(), new PPUnityCallback(requestKey));
            }
        });
    }

    @Override
    void openTermsAndPolicyWithType(String requestKey, String type) {
        logger.d("openTermsAndPolicy: " + type);
        // The same posted call as openTermsAndPolicy, with the extra type argument selecting the
        // other overload.
        mHandler.post(() -> PPSdk.Eula().openTermsAndPolicy(PPUnityReflection.getUnityActivity(), type, new PPUnityCallback(requestKey)));
    }

    @Override
    void openPersonCert(String requestKey, final String eventCode) {
        logger.d("openPersonCert");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Auth().openPersonCert(PPUnityReflection.getUnityActivity(), eventCode, new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void openDashboard(final String requestKey) {
        logger.d("openDashboard");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().openDashboard(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void shareInvitation(final boolean isReview, final String requestKey) {
        logger.d("shareInvitation");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().shareInvitation(PPUnityReflection.getUnityActivity(), isReview, new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void openProfile(final String profileType, final String requestKey) {
        logger.d("openProfile:" + profileType);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.Member().openProfile(PPUnityReflection.getUnityActivity(), profileType,
                        new PPUnityCallback<Map<String, String>>(requestKey) {
                            @Override
                            public void onSuccess(Map<String, String> stringStringMap) {
                                // The profile_type text is appended after the serialized map, so it
                                // lands beside "value": the map {"a":"b"} with profileType "x" sends
                                // {"response_code":0, "value": {"a":"b"}, "profile_type":"x"}.
                                sendSuccessMessage(PPGsonManager.getInstance().toJson(stringStringMap)
                                        + String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", profileType));
                            }
                        });
            }
        });
    }

    @Override
    void openCustomerCenter(final String category, final String requestKey) {
        logger.d("openCustomerCenter");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPSdk.CustomerCenter().openCustomerCenter(PPUnityReflection.getUnityActivity(), category, new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, final String requestKey) {
        logger.d("purchase");
        // Posted to the main thread: the purchase shows a loading dialog and starts the store's UI.
        mHandler.post(() -> PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), storeInAppId, isFirstPay, userPayload, new PPUnityCallback(requestKey)));
    }

    @Override
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate, final String requestKey) {
        logger.d("purchase ci");
        // Posted for the same reason as the plain purchase. The only difference is that ci and
        // ciIssueDate are passed through as well.
        mHandler.post(() -> PPSdk.Purchase().purchase(PPUnityReflection.getUnityActivity(), storeInAppId, isFirstPay, userPayload, ci, ciIssueDate, new PPUnityCallback(requestKey)));
    }

    @Override
    void requestPermissionsWithGuideIfDenied(String requestKey, String requiredPermission, String optionalPermission) {
        logger.d("requestPermissionsWithGuideIfDenied : " + requiredPermission);
        // The colon-separated string is split into names: "A:B" gives [A, B], an empty string
        // gives a list with one empty entry, and a null string throws here before anything is
        // posted. Copying into a LinkedList gives a list that can grow or shrink, unlike the
        // fixed-size view from Arrays.asList. Both lists are built on the calling thread.
        final List<String> requiredPermissions = new LinkedList<>(Arrays.asList(requiredPermission.split(":")));
        final List<String> optionalPermissions = new LinkedList<>(Arrays.asList(optionalPermission.split(":")));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPPermissionManager.requestPermissionsWithGuideIfDenied(PPUnityReflection.getUnityActivity(), requiredPermissions,
                        optionalPermissions, new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void requestPermissionsIfDenied(String requestKey, String requiredPermission, String optionalPermission) {
        logger.d("requestPermissionsIfDenied : required: " + requiredPermission + ", optional: " + optionalPermission);
        // Splits the same way as above. Both lists are built before the post, so the posted task
        // only reads them.
        final List<String> required = new LinkedList<>(Arrays.asList(requiredPermission.split(":")));
        final List<String> optional = new LinkedList<>(Arrays.asList(optionalPermission.split(":")));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PPPermissionManager.requestPermissionsIfDenied(PPUnityReflection.getUnityActivity(), required, optional, new PPUnityCallback<>(requestKey));
            }
        });
    }

    @Override
    void openNotificationSetting(final String requestKey) {
        logger.d("openNotificationSetting");
        PPPermissionManager.openNotificationSetting(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
    }

    @Override
    void globalLogin(final String provider, final String requestKey) {
        logger.d("globalLogin");
        // provider is upper-cased and matched by name against the SnsProvider constants, so a
        // lowercase name finds its upper-case constant. An unknown or null name throws inside the
        // posted task on the main thread. Because the arguments are evaluated left to right, the
        // throw happens before the PPUnityCallback is created, so no callback is made.
        mHandler.post(() -> PPSdk.MemberGlobal().login(PPUnityReflection.getUnityActivity(), SnsProvider.valueOf(provider.toUpperCase()), new PPUnityCallback<>(requestKey)));
    }

    @Override
    void loginAsGuestForTest(final String requestKey) {
        logger.d("loginAsGuestForTest");
        // Runs in two steps on the caller's thread: a guest login request first, then, only if it
        // succeeds, the normal member login with the Unity callback.
        PPGLoginApi.requestGuestLogin(PPUnityReflection.getUnityActivity(), new PPCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The guest LoginResult is not forwarded; Unity only sees the result of this
                // second member login.
                PPSdk.Member().login(PPUnityReflection.getUnityActivity(), new PPUnityCallback<>(requestKey));
            }

            // On failure this logs and sends the failure for requestKey.
            @Override
            public void onFail(PPException e) {
                logger.d("loginAsGuestForTest Failed.");
                // A fresh PPUnityCallback is created here only to forward the failure, because
                // none exists before the guest step fails.
                new PPUnityCallback<LoginResult>(requestKey).onFail(e);
            }
        });
    }
}
