/*
 * Adapts the Tnk offerwall SDK to the mediation offerwall interface. initialize records the
 * activity and tag, starts the SDK session once per adapter instance, and registers
 * "userId|callbackTag" as the user name on every call. getOfferWallView builds an ad list view
 * with its header hidden and this adapter as its listener, and loadOfferWallView asks that view to
 * load. The listener callbacks only log.
 */
package com.fendabex.adiscope.adapter.tnk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;
import com.fendabex.adiscope.util.OpenLogger;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.TnkStyle;

public class TnkAdapter implements MediationOfferwallAdAdapter,TnkAdListener {
    private Activity activity;
    private String userId = "";
    private String callbackTag = "";
    private Drawable iconDrawable = null;
    private boolean initialzed = false;
    private AdListView adListView;
    private String[] dangerousPrmissions = {
            "android.permission.READ_PHONE_STATE",
    };

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, Object... params) {
        this.activity = activity;
        this.userId = userId;
        this.callbackTag = callbackTag;

        // applicationStarted runs only on the first initialize; later calls just refresh the user
        // name.
        if (!initialzed) {
            TnkSession.applicationStarted(this.activity);
            initialzed = true;
        }
        TnkSession.setUserName(this.activity, userId + "|" + callbackTag);
    }

    @Override
    public boolean isInitialized() {
        return initialzed;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPrmissions;
    }

    @Override
    public void setUserId(String userId) {
        // Uses the tag kept from initialize; the userId field itself is not updated.
        TnkSession.setUserName(this.activity, userId + "|" + callbackTag);
    }

    @Override
    public View getOfferWallView(Activity activity) {
        // Assigned through the style class, so it is shared rather than set per view, and it is
        // set before createAdListView builds the view.
        TnkStyle.AdWall.Header.height = 0;
        adListView = TnkSession.createAdListView(activity, false);
        // Routes onLoad, onShow, onClose and onFailure of this view to the methods below.
        adListView.setListener(this);
        return adListView;
    }

    @Override
    public void loadOfferWallView(Activity activity) {
        // Needs getOfferWallView to have created adListView first.
        adListView.loadAdList();
    }

    @Override
    public Drawable getIconDrawable() {
        // Resolved from the "nps_tab_tnk" resource on the first call and cached; needs the
        // activity set by initialize.
        if (iconDrawable == null) {
            int resId = this.activity.getResources().getIdentifier("nps_tab_tnk", "drawable", activity.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconDrawable = this.activity.getDrawable(resId);
            } else {
                iconDrawable = this.activity.getResources().getDrawable(resId);
            }
        }
        return iconDrawable;
    }

    @Override
    public void setTitleColor(int color) {

    }

    @Override
    public void setButtonColor(int color) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onClose(int i) {
        OpenLogger.log(" onClose");
    }

    @Override
    public void onShow() {
        OpenLogger.log("onShow");
    }

    @Override
    public void onFailure(int i) {

    }

    @Override
    public void onLoad() {
        OpenLogger.log("onLoad");
    }
}
