/*
 * Headless fragment that asks for runtime permissions and ends its host activity with the outcome.
 * Arguments hold the required and optional permission arrays plus a first-try flag; onCreate
 * checks both arrays, finishes with RESULT_OK at once if nothing is denied, and otherwise requests
 * the denied ones through the Activity Result API. Each answer re-checks only the required
 * permissions: if any remain denied, an explanation dialog offers the app's settings screen, and
 * returning from there re-checks again. Declining the dialog ends with RESULT_CANCELED and a
 * PPPermissionException extra.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPPermissionExplainDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PPPermissionFragment extends Fragment {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPPermissionFragment.class);
    /**
     * Stored under "isOnce"; true means the permission prompt has not yet been launched for this
     * request.
     */
    private static final String IS_FIRST_TRY_KEY = "isOnce";
    private ActivityResultLauncher<Intent> appSettingsLauncher;
    private boolean isFirstTry;
    private String[] requiredPermissions;
    private String[] optionalPermissions;

    private static class BundleKey {
        public static final String REQUIRED_PERMISSIONS = "requiredPermissions";
        public static final String OPTIONAL_PERMISSIONS = "optionalPermissions";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is written back into the arguments bundle rather than outState, because onCreate
        // reads it from the arguments after recreation.
        requireArguments().putStringArray(BundleKey.REQUIRED_PERMISSIONS, requiredPermissions);
        requireArguments().putStringArray(BundleKey.OPTIONAL_PERMISSIONS, optionalPermissions);
        // Saving false after the first launch keeps a recreated fragment from showing the system
        // prompt a second time.
        requireArguments().putBoolean(IS_FIRST_TRY_KEY, isFirstTry);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requiredPermissions = requireArguments().getStringArray(BundleKey.REQUIRED_PERMISSIONS);
        optionalPermissions = requireArguments().getStringArray(BundleKey.OPTIONAL_PERMISSIONS);
        // Defaults to true when the caller did not set the flag, so a fresh request prompts once.
        isFirstTry = requireArguments().getBoolean(IS_FIRST_TRY_KEY, true);

        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(
                requireActivity(),
                new LinkedList<>(Arrays.asList(requiredPermissions))
        );
        // Optional permissions count only for this first check and request; every later check
        // looks at required permissions alone.
        deniedPermissions.addAll(
                PPPermissionManager.getDeniedPermissions(
                        requireActivity(),
                        new LinkedList<>(Arrays.asList(optionalPermissions))
                )
        );
        // With nothing denied, no launcher is registered and the activity finishes with RESULT_OK.
        if (deniedPermissions.isEmpty()) {
            onSuccess();
            return;
        }

        // Launchers are registered during creation, as the Activity Result API requires; returning
        // from any settings screen re-checks the required permissions.
        appSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> checkPermissions(requiredPermissions));

        // The grants map is ignored; only required permissions are re-queried, so denied optional
        // ones do not block success. Registered on recreation too, so an answer to a prompt that
        // was showing still arrives.
        ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grants -> {
            logger.d("after requestPermission, onRequestPermissionsResult");

            checkPermissions(requiredPermissions);
        });
        if (isFirstTry) {
            isFirstTry = false;
            // Only the denied subset from both arrays is requested; e.g. required {CAMERA} and
            // optional {ACCESS_FINE_LOCATION} with only CAMERA denied requests just CAMERA.
            requestMultiplePermissionsLauncher.launch(deniedPermissions.toArray(new String[0]));
        }
    }

    /**
     * Shared by the prompt result and the settings return, so the explanation dialog can reappear
     * after each settings visit until the required permissions are granted or the user declines.
     */
    private void checkPermissions(String[] requiredPermissions) {
        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(
                requireActivity(),
                new LinkedList<>(Arrays.asList(requiredPermissions))
        );

        if (deniedPermissions.isEmpty()) {
            onSuccess();
        } else {
            openPermissionExplainDialog(deniedPermissions);
        }
    }

    private void openPermissionExplainDialog(List<String> deniedPermissions) {
        logger.d("openPermissionExplainDialog");

        new PPPermissionExplainDialog(requireContext(), deniedPermissions, new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                openApplicationDetailSetting();
            }

            @Override
            public void onFail(PPException e) {
                // Declining reports the permissions still denied at this check, which are required
                // ones only.
                PPPermissionFragment.this.onFail(deniedPermissions);
            }
        }).show();
    }

    private void openApplicationDetailSetting() {
        // The package name is taken from the application context, falling back to the fragment's
        // context if that is null.
        Context applicationContext = requireContext().getApplicationContext();
        if (applicationContext == null) {
            applicationContext = requireContext();
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + applicationContext.getPackageName()));
            appSettingsLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            logger.e("openApplicationDetailSetting", e);

            // When no activity handles the app details screen, the general applications list opens
            // instead, through the same launcher so its return also triggers a re-check.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            appSettingsLauncher.launch(intent);
        }
    }

    private void onSuccess() {
        // The result is set on the host activity before finish so the caller receives RESULT_OK.
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }

    private void onFail(List<String> deniedPermissions) {
        Intent intent = new Intent();
        // Uses RESULT_CANCELED with the exception under "exception", unlike PPFragment.onFail,
        // which pairs that extra with RESULT_OK.
        intent.putExtra("exception", new PPPermissionException(deniedPermissions));
        requireActivity().setResult(Activity.RESULT_CANCELED, intent);
        requireActivity().finish();
    }

}
