/*
 * Fragment host that picks one screen from the integer BUNDLE_TYPE extra. Type 102 adds an inquiry
 * fragment fed by a done campaign and two serialized lists, 103 the offerwall detail fragment and
 * 104 the sponsorship detail fragment. Any other value, including a missing extra read as 0,
 * closes the activity. Hosted fragments call showTitle to reveal a title bar with a back arrow,
 * and setLoading to show a loading overlay that also blocks the back key. The status bar is drawn
 * white with dark icons.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.cache.ClickListener;
import com.fendabex.adiscope.core.detail.InquiryFragment;
import com.fendabex.adiscope.core.detail.OfferwallDetailFragment;
import com.fendabex.adiscope.core.detail.SponsorshipDetailFragment;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;

public class CommonActivity extends FragmentActivity {
    private View loadingView;
    private boolean loading = false; // 로딩 중에는 뒤로가기 차단

    private int activityType;

    @Override
    public void onBackPressed() {
        if (loading ) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved from names through ResId, so these strings must match
        // the resource names exactly; a typo fails at runtime, not at compile time.
        setContentView(ResId.getLayoutId(CommonActivity.this,"nps_activity_common"));
        loadingView = findViewById(ResId.getId(CommonActivity.this, "layout_loading"));

        // finish does not stop onCreate, so the return is needed to skip reading extras and adding
        // a fragment.
        if (!CoreController.getInstance().hasActivity()) {
            finish();
            return;
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            activityType = getIntent().getIntExtra("BUNDLE_TYPE", 0);
        }

        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // added earlier, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            showContentForType();
        }

        setTransparentStatusBar(CommonActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Does not call super, so the framework's saved view state is not restored into views;
     * fragments are still restored through super.onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect; the
        // light status bar flag then turns the icons dark so they stay visible on white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void showContentForType() {
        switch (activityType) {
            case 102:
                // The extras are cast without checks; any missing extra reaches
                // InquiryFragment.newInstance as null, and a value of another type would throw
                // ClassCastException here.
                addFragment(InquiryFragment.newInstance((CampaignDone) getIntent().getSerializableExtra("BUNDLE_INQUIRY_DONE_ITEM"),
                        (ArrayList) getIntent().getSerializableExtra("BUNDLE_INQUIRY_ONGOING_LIST"),
                        (ArrayList) getIntent().getSerializableExtra("BUNDLE_INQUIRY_COMPLETE_LIST")));
                break;
            case 103:
                addFragment(OfferwallDetailFragment.newInstance());
                break;
            case 104:
                addFragment(SponsorshipDetailFragment.newInstance());
                break;
            default:
                finish();
                break;
        }
    }
    private void addFragment(Fragment f) {
        // Adds rather than replaces, so each call stacks another fragment in layout_content;
        // commit is asynchronous, so the fragment is not attached when this method returns.
        getSupportFragmentManager().beginTransaction().add(ResId.getId(CommonActivity.this, "layout_content"), f).commit();
    }

    public void showTitle(String message) {
        findViewById(ResId.getId(CommonActivity.this, "layout_activity_title")).setVisibility(View.VISIBLE);
        ((TextView)findViewById(ResId.getId(CommonActivity.this, "tv_activity_title"))).setText(message);

        // The back arrow calls finish directly, which skips onBackPressed and therefore also its
        // loading check, so the arrow still closes the screen while loading.
        findViewById(ResId.getId(CommonActivity.this, "iv_activity_back_arrow")).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                CommonActivity.this.finish();
            }
        });
    }

    /**
     * Sets both the overlay's visibility and the flag that onBackPressed reads, so back presses
     * are ignored exactly while the overlay is shown; it relies on loadingView having been found
     * in onCreate.
     */
    public void setLoading(boolean onOff) {
        loading = onOff;
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        }  else{
            loadingView.setVisibility(View.GONE);
        }
    }
}
