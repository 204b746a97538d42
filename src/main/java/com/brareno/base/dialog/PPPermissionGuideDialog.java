/*
 * Full-screen guide that tells the user which permission groups were denied and waits for the
 * single allow button before reporting completion. onCreate first lets the window extend into the
 * display cutout and past the screen limits. It then inflates the layout, disables back-key and
 * outside-touch dismissal, and fills in the text and rows. Next it hides the navigation bar, and
 * finally it sets the cutout mode according to orientation. The callback receives only onComplete.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;

import java.util.List;

public class PPPermissionGuideDialog extends Dialog {

    private final Context context;
    private final List<String> deniedPermissions;
    private final PPCallback<Void> callback;

    public PPPermissionGuideDialog(Context context, List<String> deniedPermissions, PPCallback<Void> callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.deniedPermissions = deniedPermissions;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This block is guarded to API 28 and higher because layoutInDisplayCutoutMode was added
        // at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (getWindow() != null) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

        setContentView(R.layout.pp_dialog_permission_guide);
        PPDialogUtil.disableBackKey(this);
        setCanceledOnTouchOutside(false);

        onInitUI();
        onInitListener();

        Window window = getWindow();
        if(window != null) {

            // WindowInsetsController arrived in API 30; older versions fall back to the system UI
            // visibility flag to hide the navigation bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController windowInsetsController = getWindow().getInsetsController();
                if(windowInsetsController != null) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
                }
            } else {
                window.getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        );
            }

        }

        // Runs after the content is set and replaces the earlier SHORT_EDGES choice: in portrait
        // the window stays out of the cutout, and in landscape it keeps drawing into the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (getWindow() != null) {
                if (getContext().getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                } else {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
        }
    }

    private void onInitUI() {
        // The app name is substituted into both the title detail string and the bottom detail
        // string.
        String appName = PPApp.getAppName();
        ((TextView) findViewById(R.id.pp_tv_title_detail)).setText(context.getString(R.string.pp_permission_guide_title_detail, appName));
        ((TextView) findViewById(R.id.pp_tv_bottom_detail)).setText(context.getString(R.string.pp_permission_guide_bottom_detail, appName));

        // Rows are matched by searching the grouped text for each localized group name, so a row
        // appears only when converterGroup's output contains that exact string. Rows for other
        // groups keep the visibility set in the layout.
        String denied = PPPermissionManager.converterGroup(getContext(), deniedPermissions);
        if (denied.contains(context.getString(R.string.pp_permission_contacts))) {
            findViewById(R.id.pp_contact).setVisibility(View.VISIBLE);
        }
        if (denied.contains(context.getString(R.string.pp_permission_phone))) {
            findViewById(R.id.pp_call).setVisibility(View.VISIBLE);
        }
        if (denied.contains(context.getString(R.string.pp_permission_storage))) {
            findViewById(R.id.pp_storage).setVisibility(View.VISIBLE);
        }
    }

    private void onInitListener() {
        findViewById(R.id.pp_btn_allow).setOnClickListener(view -> {
            onComplete();
        });
    }

    /**
     * Dismisses first and then notifies, so the callback runs after the dismissal has been
     * requested.
     */
    private void onComplete() {
        dismiss();
        callback.onComplete();
    }

}
