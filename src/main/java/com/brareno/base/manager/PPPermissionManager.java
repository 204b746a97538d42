/*
 * Static helpers for runtime permissions and notification settings. Permission requests first
 * clean their lists (removeNullOrEmptyElement, then modifyPermissionsByVersion) and check them
 * with getDeniedPermissions. If anything is denied, they start PPActivity hosting
 * PPPermissionFragment for a result, under a request code from PPCallbackManager.registerCallback.
 * When it returns, PermissionResult is rebuilt from the current grant state. The guide variant
 * first shows PPPermissionGuideDialog and then calls requestPermissionsIfDenied. Notification
 * helpers read the app-level and channel-level switches, and open the system settings screen,
 * re-reading the status when it returns.
 */
package com.brareno.base.manager;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPPermissionGuideDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPPermissionFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 사용자의 권한 설정 및 권한 요청과 관련된 기능을 제공합니다.
 */
public class PPPermissionManager {
    /**
     * Shared by all static methods; it is used to trace when the permission guide dialog
     * completes.
     */
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPermissionManager.class);

    /**
     * 권한 요청 결과입니다.
     */
    public static class PermissionResult {
        /**
         * Entries of the checked list that are currently granted, in the list's order.
         */
        private final List<String> grantedPermissions;
        /**
         * Entries that failed hasPermission at the moment the result was built.
         */
        private final List<String> deniedPermissions;

        private PermissionResult(List<String> grantedPermissions, List<String> deniedPermissions) {
            this.grantedPermissions = grantedPermissions;
            this.deniedPermissions = deniedPermissions;
        }

        /**
         * Granted is a copy of the list with every denied entry removed, since removeAll drops all
         * occurrences. Example: [CAMERA, RECORD_AUDIO] with audio denied gives granted [CAMERA]
         * and denied [RECORD_AUDIO].
         */
        static PermissionResult makePermissionResult(Activity activity, List<String> permissionList) {
            PPPermissionManager.removeNullOrEmptyElement(permissionList);
            List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(activity, permissionList);
            List<String> grantedPermissions = new LinkedList<>(permissionList);
            grantedPermissions.removeAll(deniedPermissions);
            return new PPPermissionManager.PermissionResult(grantedPermissions, deniedPermissions);
        }

        /**
         * 권한이 없는 항목을 반환합니다.
         */
        public List<String> getDeniedPermissions() {
            return deniedPermissions;
        }

        /**
         * 권한이 있는 항목을 반환합니다.
         */
        public List<String> getGrantedPermissions() {
            return grantedPermissions;
        }
    }

    /**
     * Result of getNotificationStatus, checked from the coarsest switch to the finest.
     */
    public enum NotificationStatus{
        NOTIFICATION_ENABLED, //알림 설정 허용
        NOTIFICATION_CHANNEL_DISABLED, //알림 허용, 알림 채널 비활성화
        NOTIFICATION_DISABLED //알림 설정 불가
    }

    /**
     * Only static members, so no instances are allowed.
     */
    private PPPermissionManager() {
    }

    /**
     * Returns a new list and leaves the argument untouched, keeping order and duplicates of the
     * non-empty entries.
     */
    private static LinkedList<String> removeNullOrEmptyElement(List<String> permissionList) {
        LinkedList<String> result = new LinkedList<>();
        for (String permission : permissionList) {
            if (!TextUtils.isEmpty(permission))
                result.add(permission);
        }
        return result;
    }

    /**
     * Works on a copy. List.remove drops only the first match, so a duplicated entry still appears
     * once afterwards.
     */
    private static LinkedList<String> modifyPermissionsByVersion(List<String> permissionList) {
        LinkedList<String>  result = new LinkedList<>(permissionList);

        // Storage 변경 대응
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            // From Android 11 (R) on, this permission is removed before checking or requesting.
            result.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // O 버전 전화번호 권한 대응
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            // This permission only exists from API 26 (O), so it is dropped on older devices.
            result.remove(Manifest.permission.READ_PHONE_NUMBERS);
        }
        return result;
    }

    /**
     * 필수 권한과 선택 권한을 요청 받고 없는 권한이 있으면 이를 요청합니다.
     * 요청 결과를 받아 callback 으로 전달합니다.
     *
     * @param activity 권한 요청 대화상자를 표시할 활동입니다.
     * @param requiredPermissionList 필수로 검사할 권한 목록입니다.
     * @param optionalPermissionList 선택적으로 검사할 권한 목록입니다.
     * @param callback 권한 요청 결과를 반환받을 콜백입니다.
     */
    public static void requestPermissionsIfDenied(final Activity activity, List<String> requiredPermissionList, List<String> optionalPermissionList, final PPCallback<PPPermissionManager.PermissionResult> callback) {
        // Both lists are cleaned and version-adjusted before any check, so the fragment never
        // receives empty or removed entries.
        final LinkedList<String> requiredPermissions = modifyPermissionsByVersion(removeNullOrEmptyElement(requiredPermissionList));
        final LinkedList<String> optionalPermissions = modifyPermissionsByVersion(removeNullOrEmptyElement(optionalPermissionList));

        // When nothing is denied, no screen is shown and the callback fires synchronously on the
        // caller's thread.
        if (getDeniedPermissions(activity, requiredPermissions).isEmpty() && getDeniedPermissions(activity, optionalPermissions).isEmpty()) {
            LinkedList<String> permissions = new LinkedList<>(requiredPermissions);
            permissions.addAll(optionalPermissions);
            callback.onSuccess(PPPermissionManager.PermissionResult.makePermissionResult(activity, permissions));
        }
        else {
            // The two arrays travel as extras to the hosted fragment under these keys, keeping
            // required and optional apart.
            Bundle bundle = new Bundle();
            bundle.putStringArray("requiredPermissions", requiredPermissions.toArray(new String[0]));
            bundle.putStringArray("optionalPermissions", optionalPermissions.toArray(new String[0]));

            // PPActivity picks the fragment to host from the class name in the "content" extra and
            // passes "bundle" along.
            Intent intent = new Intent(activity, PPActivity.class);
            intent.putExtra("content", PPPermissionFragment.class.getName());
            intent.putExtra("bundle", bundle);

            // The registered wrapper's request code ties the activity result back to this
            // callback.
            activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<PermissionResult, Object>(callback) {
                @Override
                public void onSuccess(Object aVoid) {
                    // The returned object is ignored; the result is recomputed from the system's
                    // current grant state for both lists. That way it reflects whatever the user
                    // chose on the screen.
                    LinkedList<String> permissions = new LinkedList<>(requiredPermissions);
                    permissions.addAll(optionalPermissions);
                    mOriginal.onSuccess(PermissionResult.makePermissionResult(activity, permissions));
                }
            }));
        }
    }

    /**
     * 필수 권한과 선택 권한을 요청 받고 없는 권한이 있으면 이를 요청합니다.
     * 요청 결과를 받아 callback 으로 전달합니다.
     * 이때 기등록된 권한이 부족하다면 문제 해결을 위한 가이드 화면을 표시합니다.
     *
     * @param activity 권한 요청 대화상자를 표시할 활동입니다.
     * @param requiredPermissionList 필수로 검사할 권한 목록입니다.
     * @param optionalPermissionList 선택적으로 검사할 권한 목록입니다.
     * @param callback 권한 요청 결과를 반환받을 콜백입니다.
     */
    public static void requestPermissionsWithGuideIfDenied(final Activity activity, List<String> requiredPermissionList, List<String> optionalPermissionList, final PPCallback<PPPermissionManager.PermissionResult> callback) {
        final LinkedList<String> requiredPermissions = modifyPermissionsByVersion(removeNullOrEmptyElement(requiredPermissionList));
        final LinkedList<String> optionalPermissions = modifyPermissionsByVersion(removeNullOrEmptyElement(optionalPermissionList));

        // Both lists are checked up front. Only the required denials decide between the three
        // branches below.
        final List<String> deniedRequiredPermissions = getDeniedPermissions(activity, requiredPermissions);
        final List<String> deniedOptionalPermissions = getDeniedPermissions(activity, optionalPermissions);

        // Denied optional permissions do not block success here; they just appear in the result's
        // denied list.
        if (deniedRequiredPermissions.isEmpty()) {
            LinkedList<String> permissions = new LinkedList<>(requiredPermissions);
            permissions.addAll(optionalPermissions);
            callback.onSuccess(PPPermissionManager.PermissionResult.makePermissionResult(activity, permissions));
        }
        // READ_PHONE_NUMBERS 만 거부된 경우 가이드 화면 없이 바로 요청
        else if (deniedOptionalPermissions.isEmpty() && deniedRequiredPermissions.size() == 1 && deniedRequiredPermissions.get(0).equals(Manifest.permission.READ_PHONE_NUMBERS)) {
            // The follow-up request only receives the lists denied at entry, so the result covers
            // just those permissions.
            requestPermissionsIfDenied(activity, deniedRequiredPermissions, deniedOptionalPermissions, callback);
        }
        else {
            // The dialog lists the denied required permissions. The actual request starts only
            // when it reports onComplete, so the callback stays pending until then.
            new PPPermissionGuideDialog(activity, deniedRequiredPermissions, new PPCallback<Void>() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    logger.d("openPermissionGuide onComplete");
                    requestPermissionsIfDenied(activity, deniedRequiredPermissions, deniedOptionalPermissions, callback);
                }
            }).show();
        }
    }

    /**
     * 주어진 권한이 있는지 확인합니다.
     *
     * @param context 현재 실행 중인 애플리케이션의 대표 컨텍스트입니다.
     * @param permission 권한 확인을 위해 필요한 권한입니다.
     * @return 주어진 권한이 허용된 상태이면 {@code true}, 그렇지 않으면{@code false}를 반환합니다.
     */
    public static boolean hasPermission(Context context, String permission) {
        // PermissionChecker also returns PERMISSION_DENIED_APP_OP, which counts as not granted
        // here along with PERMISSION_DENIED.
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 주어진 권한 중에서 권한이 없는 항목들을 반환합니다.
     * 모든 권한이 있다면 빈 목록을 반환합니다.
     *
     * @param context 현재 실행 중인 애플리케이션의 대표 컨텍스트입니다.
     * @param permissions 권한 확인이 필요한 권한 목록입니다.
     * @return 권한이 없는 목록입니다.
     */
    public static List<String> getDeniedPermissions(Context context, List<String> permissions) {
        // Null or empty input yields a fresh empty list rather than null, so callers can call
        // isEmpty directly.
        if (permissions == null || permissions.isEmpty()) {
            return new LinkedList<>();
        }
        List<String> deniedPermissions = new LinkedList<>();
        // Order and duplicates of the input are kept in the output.
        for (String permission : permissions) {
            if (!hasPermission(context, permission))
                deniedPermissions.add(permission);
        }
        return deniedPermissions;
    }

    /**
     * Maps each permission, or permission group name, to a localized label and wraps it in
     * brackets. Example: [READ_CONTACTS, WRITE_CONTACTS, CAMERA] yields two labels, because the
     * set merges the two contacts entries.
     */
    public static String converterGroup(Context context, List<String> permissions) {
        Set<String> permissionGroups = new HashSet<>();
        for (String permission : permissions) {
            // A string that matches no case falls through unchanged, so its raw name is bracketed.
            switch (permission) {
                case Manifest.permission_group.PHONE:
                case Manifest.permission.ADD_VOICEMAIL:
                case Manifest.permission.ANSWER_PHONE_CALLS:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_PHONE_NUMBERS:
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.USE_SIP:
                    permission = context.getString(R.string.pp_permission_phone);
                    break;
                case Manifest.permission_group.CALENDAR:
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    permission = context.getString(R.string.pp_permission_calendar);
                    break;
                case Manifest.permission_group.CALL_LOG:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                    permission = context.getString(R.string.pp_permission_call_log);
                    break;
                case Manifest.permission_group.CONTACTS:
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    permission = context.getString(R.string.pp_permission_contacts);
                    break;
                case Manifest.permission_group.LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permission = context.getString(R.string.pp_permission_location);
                    break;
                case Manifest.permission_group.SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_MMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.SEND_SMS:
                    permission = context.getString(R.string.pp_permission_sms);
                    break;
                case Manifest.permission.CAMERA:
                    permission = context.getString(R.string.pp_permission_camera);
                    break;
                case Manifest.permission_group.MICROPHONE:
                case Manifest.permission.RECORD_AUDIO:
                    permission = context.getString(R.string.pp_permission_microphone);
                    break;
                case Manifest.permission_group.SENSORS:
                case Manifest.permission.BODY_SENSORS:
                    permission = context.getString(R.string.pp_permission_sensors);
                    break;
                case Manifest.permission_group.STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permission = context.getString(R.string.pp_permission_storage);
                    break;
            }
            permissionGroups.add("[" + permission + "]");
        }

        // Items come from a HashSet, so the order of the joined labels is not defined.
        return String.join(" ", permissionGroups);
    }

    /**
     * 사용자의 알림 설정값을 반환합니다.
     *
     * @param context 현재 실행 중인 애플리케이션의 대표 컨텍스트입니다.
     * @return 아래의 값을 가질 수 있습니다.
     *      푸시 알림 OFF : NOTIFICATION_DISABLED
     *      O 버전 이상에서 푸시 알림 카테고리 OFF : NOTIFICATION_CHANNEL_DISABLED
     *      푸시 알림과 카테고리 모두 ON : NOTIFICATION_ENABLED
     */
    public static NotificationStatus getNotificationStatus(Context context) {
        // The app-wide switch is checked first; when it is off, channel state is not consulted.
        if (!isNotificationEnabled(context))
            return NotificationStatus.NOTIFICATION_DISABLED;

        // Channels only exist from O on. The guard also keeps getNotificationChannels from being
        // called on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isNotificationChannelEnabled(context))
            return NotificationStatus.NOTIFICATION_CHANNEL_DISABLED;

        return NotificationStatus.NOTIFICATION_ENABLED;
    }

    /**
     * A single channel at IMPORTANCE_NONE makes the whole result false. An app with no channels
     * counts as enabled.
     */
    private static boolean isNotificationChannelEnabled(Context context) {
        boolean isEnabled = true;
        NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> NotificationChannelList = mNotificationManager.getNotificationChannels();
        for(NotificationChannel channel : NotificationChannelList){
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                isEnabled = false;
                break;
            }
        }
        return isEnabled;
    }

    private static boolean isNotificationEnabled(Context context){
        // From O on, the platform NotificationManager is queried directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        }

        // Below O, the androidx compat wrapper answers.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 알림 설정 페이지를 엽니다.
     *
     * @param activity 알림 설정 페이지를 띄울 활동입니다.
     * @param callback 알림 설정 결과를 반환받을 콜백입니다.
     */
    public static void openNotificationSetting(final Activity activity, final PPCallback<NotificationStatus> callback) {
        Intent intent;
        // From O on, the package goes in the standard EXTRA_APP_PACKAGE extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Before O, the same action is sent with "app_package" and "app_uid" extras instead.
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }

        // The result of the settings screen carries no data, so the wrapper re-reads the status
        // when control returns.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<NotificationStatus, Object>(callback) {
            @Override
            public void onSuccess(Object aVoid) {
                // Whatever the user toggled, the caller receives the freshly computed
                // NotificationStatus.
                callback.onSuccess(getNotificationStatus(activity));
            }

            @Override
            public void onFail(PPException e) {
                // A failure from the settings screen still reports the current status instead of
                // an error.
                onSuccess(null);
            }
        }));
    }
}
