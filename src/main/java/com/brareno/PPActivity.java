package com.brareno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.fragment.PPFragment;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.util.PPFragmentUtil;
import com.brareno.base.widget.PPBarTitle;
import com.brareno.device.util.PPDeviceUtil;

/**
 * The host of every SDK screen: shows the fragment named by the extra "content" with the
 * arguments of the extra "bundle" under the bar title, in the orientation of the extra
 * "orientation". Back goes to the fragment first, then the web history, then the back stack; at
 * the bottom the screen closes with RESULT_CANCELED. With the extra "appKill" set when it closes,
 * the app quits.
 */
public class PPActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPActivity.class);

    private PPBarTitle barTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // the screens show in the application language (PPDevice.setApplicationLanguage)
        super.attachBaseContext(PPDeviceUtil.updateActivityContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_activity);

        doRotateScreen(getIntent().getIntExtra("orientation", PPScreenConfig.getOrientation()));

        barTitle = findViewById(R.id.pp_bar_title);
        barTitle.setPrevButtonListener(v -> handleOnBackPressed());
        barTitle.setPrevImageListener(v -> handleOnBackPressed());

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (savedInstanceState == null) {
            Fragment fragment = PPFragmentUtil.instantiate(this, getIntent());
            if (fragment == null) {
                logger.e("no content to show : %s", getIntent().getStringExtra("content"));
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.pp_content, fragment).commitNow();
        }
        onBackStackChanged();
    }

    public PPBarTitle getBarTitle() {
        return barTitle;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (barTitle != null && title != null) {
            barTitle.setTitle(title);
        }
    }

    /**
     * Shows that fragment in place of the current one.
     */
    public void setContent(String fragmentClass, Bundle bundle) {
        Fragment fragment = PPFragmentUtil.instantiate(this, fragmentClass, bundle == null ? new Bundle() : bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.pp_content, fragment).commit();
    }

    /**
     * Shows that fragment over the current one; back returns to it.
     */
    public void addContent(String fragmentClass, Bundle bundle) {
        Fragment fragment = PPFragmentUtil.instantiate(this, fragmentClass, bundle == null ? new Bundle() : bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.pp_content, fragment).addToBackStack(fragmentClass).commit();
    }

    @Override
    public void onBackStackChanged() {
        Fragment fragment = getContent();
        boolean closeVisible = fragment instanceof PPFragment && ((PPFragment) fragment).isCloseButtonVisible();
        View.OnClickListener closeListener = closeVisible ? v -> closeContent() : null;
        barTitle.setCloseButtonListener(closeListener);
        barTitle.setCloseImageListener(closeListener);
    }

    @Override
    public void onBackPressed() {
        handleOnBackPressed();
    }

    public void handleOnBackPressed() {
        Fragment fragment = getContent();
        if (fragment instanceof PPFragment && !((PPFragment) fragment).isBackPressed()) {
            return;
        }
        if (fragment instanceof PPWebFragment && ((PPWebFragment) fragment).canGoBack()) {
            ((PPWebFragment) fragment).setGoBack();
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        closeContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!PPCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && getIntent().getBooleanExtra("appKill", false)) {
            logger.d("Quit application by 'appKill'");
            finishAffinity();
            Process.killProcess(Process.myPid());
        }
    }

    protected void doRotateScreen(int orientation) {
        setRequestedOrientation(orientation);
    }

    private Fragment getContent() {
        return getSupportFragmentManager().findFragmentById(R.id.pp_content);
    }

    private void closeContent() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
