/*
 * Headless bridge activity that turns one launch intent into one SDK request. The caller puts an
 * integer command code and a request key into the intent extras. onCreate reads the code and calls
 * exactly one helper, passing along any other extras. Each helper starts an SDK, permission or
 * login flow with this activity as host and hands it a PPUnityWrapperCallback built from this
 * activity and the request key. The activity stays open while that flow runs. Activity results
 * come back through onActivityResult and are passed on to PPCallbackManager.
 */
package com.brareno.unity3d;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brareno.PPSdk;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.member.api.PPGLoginApi;
import com.brareno.sns.model.SnsProvider;
import com.brareno.unity.PPUnityReflection;
import com.brareno.unity.callback.PPUnityWrapperCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPUnityActivity extends FragmentActivity {
    /**
     * Extra names read from the launch intent: the command code and the key that ties a result to
     * the caller's request.
     */
    protected static final String KEY_COMMAND = "command";
    protected static final String KEY_REQUEST = "request_id";

    /**
     * Each code must equal the integer the launching side puts under KEY_COMMAND; only exact
     * matches in onCreate's switch start a flow.
     */
    protected static final int COMMAND_MAINTENANCE = 1;
    protected static final int COMMAND_LOGIN = 10;
    protected static final int COMMAND_LOGIN_GLOBAL = 11;
    protected static final int COMMAND_LOGIN_GUEST_TEST = 12;
    protected static final int COMMAND_MERGE = 20;
    protected static final int COMMAND_LOGOUT = 30;
    protected static final int COMMAND_UNREGISTER_ANONYMOUS = 40;
    protected static final int COMMAND_UNREGISTER = 41;
    protected static final int COMMAND_CERTIFY_VALID_ACCOUNT = 50;
    protected static final int COMMAND_CHECK_PUBLISHER_POLICY = 200;
    protected static final int COMMAND_TERMS_AND_POLICY = 210;
    protected static final int COMMAND_TERMS_AND_POLICY_WITH_TYPE = 211;
    protected static final int COMMAND_CUSTOMER_CENTER = 600;
    protected static final int COMMAND_PERSON_CERT = 300;
    protected static final int COMMAND_BANNER = 400;
    protected static final int COMMAND_DASHBOARD = 500;
    protected static final int COMMAND_SHARE_INVITATION = 510;
    protected static final int COMMAND_OPEN_PROFILE = 520;
    protected static final int COMMAND_PURCHASE = 700;
    protected static final int COMMAND_PURCHASE_CI = 710;
    protected static final int COMMAND_REQUEST_DENIED_PERMISSION = 900;
    protected static final int COMMAND_REQUEST_PERMISSION_WITH_GUIDE = 910;
    protected static final int COMMAND_OPEN_NOTIFICATION_SETTING = 920;

    /**
     * The locale adjustment has to wrap the base context here, before the activity's resources are
     * bound, so screens opened by the SDK flows use the context PPDeviceUtil returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(PPDeviceUtil.updateActivityContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // finish() does not stop execution, so the return keeps an intent without a command from
        // reaching the switch.
        if (intent == null || !intent.hasExtra(KEY_COMMAND)) {
            finish();
            return;
        }

        // A missing or unknown value, including the default 0, reaches the default branch, which
        // starts no request and closes at once.
        int command = intent.getIntExtra(KEY_COMMAND, 0);
        // Each case reads only the extras its flow needs; a missing string extra arrives as null
        // and is passed on unchanged, and a missing boolean extra reads as false.
        switch (command) {
            case COMMAND_MAINTENANCE:
                checkMaintenance(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_LOGIN:
                login(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_LOGIN_GLOBAL:
                // The provider name is upper-cased and looked up with SnsProvider.valueOf in
                // globalLogin, so it must be present and match a constant name ignoring case, or
                // valueOf throws.
                String snsName = intent.getStringExtra("provider");
                String requestId = intent.getStringExtra(KEY_REQUEST);
                globalLogin(snsName, requestId);
                break;
            case COMMAND_MERGE:
                openMergeToPmangId(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_LOGOUT:
                logout(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_UNREGISTER_ANONYMOUS:
                unregisterAnonymousUser(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_UNREGISTER:
                unregister(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_CERTIFY_VALID_ACCOUNT:
                String pennTesterAcceptEventCode = intent.getStringExtra("eventCode");
                certifyValidAccount(pennTesterAcceptEventCode, intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_CHECK_PUBLISHER_POLICY:
                checkPublisherPolicy(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_TERMS_AND_POLICY:
                openTermsAndPolicy(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_TERMS_AND_POLICY_WITH_TYPE:
                openTermsAndPolicy(intent.getStringExtra(KEY_REQUEST), intent.getStringExtra("type"));
                break;
            case COMMAND_CUSTOMER_CENTER:
                String directory = intent.getStringExtra("category");
                openCustomerCenter(directory, intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_PERSON_CERT:
                String requestKey = intent.getStringExtra(KEY_REQUEST);
                String eventCode = intent.getStringExtra("eventCode");
                openPersonCert(requestKey, eventCode);
                break;
            case COMMAND_DASHBOARD:
                openDashboard(intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_SHARE_INVITATION:
                // When the extra is absent, getBooleanExtra supplies false, so the invitation is
                // shared with isReview false.
                boolean isReview = intent.getBooleanExtra("isReview", false);

                shareInvitation(isReview, intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_OPEN_PROFILE:
                String profileType = intent.getStringExtra("profileType");
                openProfile(profileType, intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_PURCHASE:
                String storeInAppId = intent.getStringExtra("storeInAppId");
                boolean isFirstPay = intent.getBooleanExtra("isFirstPay", false);
                String userPayload = intent.getStringExtra("userPayload");
                purchase(storeInAppId, isFirstPay, userPayload, intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_PURCHASE_CI:
                String ci = intent.getStringExtra("ci");
                String ciIssueDate = intent.getStringExtra("ciIssueDate");
                // All cases share one switch scope, so the names already declared in the
                // COMMAND_PURCHASE case cannot be declared again; these suffixed names hold the
                // same extras.
                String storeInAppId2 = intent.getStringExtra("storeInAppId");
                boolean isFirstPay2 = intent.getBooleanExtra("isFirstPay", false);
                String userPayload2 = intent.getStringExtra("userPayload");
                purchase(storeInAppId2, isFirstPay2, userPayload2, ci, ciIssueDate, intent.getStringExtra(KEY_REQUEST));
                break;
            case COMMAND_BANNER:
                String templateId = intent.getStringExtra("payload");
                // requestKey was declared in the COMMAND_PERSON_CERT case and is in scope for
                // later cases, but it is not assigned on this path, so it is assigned here before
                // use.
                requestKey = intent.getStringExtra(KEY_REQUEST);
                openPromotionBanner(requestKey, templateId);
                break;
            case COMMAND_REQUEST_PERMISSION_WITH_GUIDE:
                requestKey = intent.getStringExtra(KEY_REQUEST);
                String strRequiredPermission = intent.getStringExtra("requiredPermission");
                String strOptionalPermission = intent.getStringExtra("optionalPermission");
                requestPermissionsWithGuideIfDenied(requestKey, strRequiredPermission, strOptionalPermission);
                break;
            case COMMAND_REQUEST_DENIED_PERMISSION:
                requestKey = intent.getStringExtra(KEY_REQUEST);
                // These names come from the COMMAND_REQUEST_PERMISSION_WITH_GUIDE case above and
                // are reassigned here for the same reason requestKey is.
                strRequiredPermission = intent.getStringExtra("requiredPermission");
                strOptionalPermission = intent.getStringExtra("optionalPermission");
                requestDeniedPermissions(requestKey, strRequiredPermission, strOptionalPermission);
                break;
            case COMMAND_OPEN_NOTIFICATION_SETTING:
                requestKey = intent.getStringExtra(KEY_REQUEST);
                openNotificationSetting(requestKey);
                break;
            // Every case ends in break, so the position of this case among the others does not
            // affect dispatch.
            case COMMAND_LOGIN_GUEST_TEST:
                requestKey = intent.getStringExtra(KEY_REQUEST);
                guestLoginTest(requestKey);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Each helper from here to openNotificationSetting makes one call. It passes this activity as
     * host and a fresh wrapper callback bound to the request key, so the flow's outcome is
     * reported under that key.
     */
    private void checkMaintenance(String requestKey) {
        PPSdk.Banner().checkMaintenanceBanner(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void login(String requestKey) {
        PPSdk.Member().login(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void openMergeToPmangId(String requestKey) {
        PPSdk.Member().merge(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void logout(String requestKey) {
        PPSdk.Member().logout(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    void unregisterAnonymousUser(String requestKey) {
        PPSdk.Member().unregisterAnonymous(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    void unregister(String requestKey) {
        PPSdk.Member().unregister(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    void certifyValidAccount(String pennTesterAcceptEventCode, String requestKey) {
        PPSdk.Member().certifyValidAccount(this, pennTesterAcceptEventCode, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void checkPublisherPolicy(String requestKey) {
        PPSdk.Eula().checkPublisherPolicy(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    void openTermsAndPolicy(String requestKey) {
        PPSdk.Eula().openTermsAndPolicy(this, new PPUnityWrapperCallback(this, requestKey));
    }

    void openTermsAndPolicy(String requestKey, String type) {
        PPSdk.Eula().openTermsAndPolicy(this, type, new PPUnityWrapperCallback(this, requestKey));
    }

    void openCustomerCenter(String directory, String requestKey) {
        PPSdk.CustomerCenter().openCustomerCenter(this, directory, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void openPersonCert(String requestKey, String eventCode) {
        PPSdk.Auth().openPersonCert(this, eventCode, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void openPromotionBanner(String requestKey, String templateId) {
        PPSdk.Banner().openPromotionBanner(this, templateId, new PPUnityWrapperCallback<>(this, requestKey));
    }

    void openDashboard(String requestKey) {
        PPSdk.Member().openDashboard(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    void shareInvitation(boolean isReview, String requestKey) {
        PPSdk.Member().shareInvitation(this, isReview, new PPUnityWrapperCallback<>(this, requestKey));
    }

    /**
     * profileType is final so the anonymous callback below can capture it for the success message.
     */
    void openProfile(final String profileType, String requestKey) {
        // This override takes over success handling: it finishes this activity itself and builds
        // its own message instead of sending the result map alone.
        PPSdk.Member().openProfile(this, profileType, new PPUnityWrapperCallback<Map<String, String>>(this, requestKey) {
            @Override
            public void onSuccess(Map<String, String> result) {
                PPUnityActivity.this.finish();

                // The map's JSON text is sent with this fragment appended directly after it; for
                // profileType "main" the appended text is , "profile_type":"main".
                // Locale.getDefault() does not change how %s formats a string.
                String body = String.format(Locale.getDefault(), ", \"profile_type\":\"%s\"", profileType);
                sendSuccessMessage(PPGsonManager.getInstance().toJson(result) + body);
            }
        });
    }

    void purchase(String productId, boolean isFirstPay, String platformPayload, String requestKey) {
        PPSdk.Purchase().purchase(this, productId, isFirstPay, platformPayload, new PPUnityWrapperCallback(this, requestKey));
    }

    /**
     * Same purchase as above, plus the ci and ciIssueDate extras, all passed through without
     * checks.
     */
    void purchase(String productId, boolean isFirstPay, String platformPayload, String ci, String ciIssueDate, String requestKey) {
        PPSdk.Purchase().purchase(this, productId, isFirstPay, platformPayload, ci, ciIssueDate, new PPUnityWrapperCallback(this, requestKey));
    }

    /**
     * Both strings must be non-null because split is called on them. Each is a colon-separated
     * permission list.
     */
    private void requestPermissionsWithGuideIfDenied(String requestKey, String strRequiredPermissions, String strOptionalPermissions) {
        String delimiter = ":";

        // Splitting "A:B" gives [A, B]. An empty string gives one empty element, and trailing
        // empty parts are dropped, so "A:" gives [A]. The LinkedList copy is resizable, unlike the
        // fixed-size list from Arrays.asList.
        List<String> requiredPermissions = new LinkedList<>(Arrays.asList(strRequiredPermissions.split(delimiter)));
        List<String> optionalPermissions = new LinkedList<>(Arrays.asList(strOptionalPermissions.split(delimiter)));

        PPPermissionManager.requestPermissionsWithGuideIfDenied(this, requiredPermissions, optionalPermissions, new PPUnityWrapperCallback<>(this, requestKey));
    }

    /**
     * Parses the lists exactly as requestPermissionsWithGuideIfDenied does, but calls
     * requestPermissionsIfDenied, which takes the same arguments.
     */
    private void requestDeniedPermissions(String requestKey, String strRequiredPermissions, String strOptionalPermissions) {
        String delimiter = ":";

        List<String> requiredPermissions = new LinkedList<>(Arrays.asList(strRequiredPermissions.split(delimiter)));
        List<String> optionalPermissions = new LinkedList<>(Arrays.asList(strOptionalPermissions.split(delimiter)));

        PPPermissionManager.requestPermissionsIfDenied(this, requiredPermissions, optionalPermissions, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void openNotificationSetting(String requestKey) {
        PPPermissionManager.openNotificationSetting(this, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void globalLogin(String snsName, String requestKey) {
        // toUpperCase uses the default locale before the enum lookup. For example, "abc" is looked
        // up as "ABC".
        SnsProvider provider = SnsProvider.valueOf(snsName.toUpperCase());
        PPSdk.MemberGlobal().login(this, provider, new PPUnityWrapperCallback<>(this, requestKey));
    }

    private void guestLoginTest(String requestKey) {
        // Only onSuccess is overridden, so the regular login starts only after the guest login
        // succeeds; a failed guest login goes to the wrapper callback, which answers and finishes.
        PPCallback<LoginResult> callback = new PPCallback<LoginResult>(new PPUnityWrapperCallback<>(this, requestKey)) {
            @Override
            public void onSuccess(LoginResult result) {
                // The follow-up login runs on the Unity activity from PPUnityReflection, not this
                // one. Its wrapper callback answers the request key and finishes this activity.
                PPSdk.Member().login(PPUnityReflection.getUnityActivity(), mCallback);
            }
        };
        // The guest login is started with the Unity activity rather than this one. This activity
        // only contributes the wrapper callback that settles the request key.
        PPGLoginApi.requestGuestLogin(PPUnityReflection.getUnityActivity(), callback);
    }

    /**
     * SDK flows started with this activity as host deliver their results here. After the
     * FragmentActivity handling in super, every result is passed unchanged to PPCallbackManager so
     * the pending callbacks can receive it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
