/*
 * Implements the same facade calls by launching PPUnityActivity instead of calling the SDK here.
 * Each method takes the Unity activity from PPUnityReflection and builds an explicit Intent with a
 * "command" constant and the requestKey under "request_id". It then adds that call's own arguments
 * as extras and starts the activity. No result is produced in this class: the work and the reply
 * to Unity are left to PPUnityActivity, which has to read the same extra key strings. Those keys
 * are plain literals repeated in each method, so renaming one means changing both sides.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.brareno.unity.PPUnityReflection;

public class PPFacadeWrapper extends PPFacade {
    @Override
    void login(String requestKey) {
        logger.d("login");
        // The activity is looked up on every call and serves as both the Intent's context and the
        // launcher, so the new screen starts from Unity's activity.
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        // "command" selects the action and "request_id" carries requestKey. Every method in this
        // class sets both keys under these exact names.
        intent.putExtra("command", PPUnityActivity.COMMAND_LOGIN);
        intent.putExtra("request_id", requestKey);
        // Returns as soon as the launch is requested, and nothing is reported back from this
        // method.
        unityActivity.startActivity(intent);
    }

    @Override
    void openMergeToPmangID(String requestKey) {
        logger.d("openMergeToPmangID");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_MERGE);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void logout(String requestKey) {
        logger.d("logout");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_LOGOUT);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void unregisterAnonymousUser(String requestKey) {
        logger.d("unregisterAnonymousUser");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_UNREGISTER_ANONYMOUS);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void unregister(String requestKey) {
        logger.d("unregister");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_UNREGISTER);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void certifyValidAccount(String eventCode, String requestKey) {
        logger.d("certifyValidAccount");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_CERTIFY_VALID_ACCOUNT);
        intent.putExtra("request_id", requestKey);
        intent.putExtra("eventCode", eventCode);
        unityActivity.startActivity(intent);
    }

    @Override
    void checkMaintenanceBanner(String requestKey) {
        logger.d("checkMaintenanceBanner");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_MAINTENANCE);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void openPromotionBanner(String requestKey, String payload) {
        logger.d("openPromotionBanner");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_BANNER);
        intent.putExtra("request_id", requestKey);
        // payload is stored as given under "payload"; a null payload becomes a null extra.
        intent.putExtra("payload", payload);
        unityActivity.startActivity(intent);
    }

    @Override
    void checkPublisherPolicy(String requestKey) {
        logger.d("checkPublisherPolicy");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_CHECK_PUBLISHER_POLICY);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void openTermsAndPolicy(String requestKey) {
        logger.d("openTermsAndPolicy");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_TERMS_AND_POLICY);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void openTermsAndPolicyWithType(String requestKey, String type) {
        logger.d("openTermsAndPolicy: " + type);
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        // A separate command constant from the untyped call, so the receiver can tell the two
        // apart; the type travels under "type".
        intent.putExtra("command", PPUnityActivity.COMMAND_TERMS_AND_POLICY_WITH_TYPE);
        intent.putExtra("request_id", requestKey);
        intent.putExtra("type", type);
        unityActivity.startActivity(intent);
    }

    @Override
    void openPersonCert(String requestKey, String eventCode) {
        logger.d("openPersonCert");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        // request_id is put before command here, but extras form a key map, so the order has no
        // effect.
        intent.putExtra("request_id", requestKey);
        intent.putExtra("command", PPUnityActivity.COMMAND_PERSON_CERT);
        intent.putExtra("eventCode", eventCode);
        unityActivity.startActivity(intent);
    }

    @Override
    void openDashboard(String requestKey) {
        logger.d("openDashboard");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_DASHBOARD);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void shareInvitation(boolean isReview, String requestKey) {
        logger.d("shareInvitation");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_SHARE_INVITATION);
        intent.putExtra("request_id", requestKey);
        // isReview is stored as a boolean extra, so it has to be read back with a boolean getter
        // under "isReview".
        intent.putExtra("isReview", isReview);
        unityActivity.startActivity(intent);
    }

    @Override
    void openProfile(String profileType, String requestKey) {
        logger.d("openProfile:" + profileType);
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_OPEN_PROFILE);
        intent.putExtra("request_id", requestKey);
        intent.putExtra("profileType", profileType);
        unityActivity.startActivity(intent);
    }

    @Override
    void openCustomerCenter(String category, String requestKey) {
        logger.d("openCustomerCenter");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_CUSTOMER_CENTER);
        intent.putExtra("request_id", requestKey);
        // category is passed as given under "category".
        intent.putExtra("category", category);
        unityActivity.startActivity(intent);
    }

    @Override
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String requestKey) {
        logger.d("purchase");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_PURCHASE);
        intent.putExtra("request_id", requestKey);
        intent.putExtra("storeInAppId", storeInAppId);
        // isFirstPay is a boolean extra and userPayload a string extra; the receiver reads each by
        // its exact key.
        intent.putExtra("isFirstPay", isFirstPay);
        intent.putExtra("userPayload", userPayload);
        unityActivity.startActivity(intent);
    }

    @Override
    void purchase(String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate, String requestKey) {
        logger.d("purchase ci");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_PURCHASE_CI);
        intent.putExtra("request_id", requestKey);
        intent.putExtra("storeInAppId", storeInAppId);
        intent.putExtra("isFirstPay", isFirstPay);
        intent.putExtra("userPayload", userPayload);
        intent.putExtra("ci", ci);
        intent.putExtra("ciIssueDate", ciIssueDate);
        unityActivity.startActivity(intent);
    }

    @Override
    void requestPermissionsWithGuideIfDenied(String requestKey, String requiredPermission, String optionalPermission) {
        logger.d("requestPermissionsWithGuideIfDenied");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_REQUEST_PERMISSION_WITH_GUIDE);
        intent.putExtra("request_id", requestKey);
        // The permission lists stay as one colon-separated string, such as "A:B"; unlike the
        // direct facade, nothing is split in this class.
        intent.putExtra("requiredPermission", requiredPermission);
        intent.putExtra("optionalPermission", optionalPermission);
        unityActivity.startActivity(intent);
    }

    @Override
    void requestPermissionsIfDenied(String requestKey, String requiredPermission, String optionalPermission) {
        logger.d("requestPermissionsIfDenied");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_REQUEST_DENIED_PERMISSION);
        intent.putExtra("request_id", requestKey);
        intent.putExtra("requiredPermission", requiredPermission);
        intent.putExtra("optionalPermission", optionalPermission);
        unityActivity.startActivity(intent);
    }

    @Override
    void openNotificationSetting(String requestKey) {
        logger.d("openNotificationSetting");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_OPEN_NOTIFICATION_SETTING);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }

    @Override
    void globalLogin(String provider, String requestKey) {
        logger.d("globalLogin");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        intent.putExtra("command", PPUnityActivity.COMMAND_LOGIN_GLOBAL);
        intent.putExtra("request_id", requestKey);
        // provider is sent as given, with no upper-casing or enum lookup here, so an unknown name
        // does not fail at this point.
        intent.putExtra("provider", provider);
        unityActivity.startActivity(intent);
    }

    @Override
    void loginAsGuestForTest(String requestKey) {
        logger.d("loginAsGuestForTest");
        Activity unityActivity = PPUnityReflection.getUnityActivity();
        Intent intent = new Intent(unityActivity, PPUnityActivity.class);
        // The whole guest-login sequence is left to the started activity under its own command.
        intent.putExtra("command", PPUnityActivity.COMMAND_LOGIN_GUEST_TEST);
        intent.putExtra("request_id", requestKey);
        unityActivity.startActivity(intent);
    }
}
