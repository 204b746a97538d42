/*
 * Adapts the NASWall offerwall SDK to the mediation offerwall interface. initialize stores the
 * activity, user id and callback tag and starts the SDK with the application context, but on
 * Android 6.0 and later only once READ_PHONE_STATE is granted, so isInitialized can stay false
 * until initialize is called again after the grant. getOfferWallView creates an empty container,
 * and loadOfferWallView hands it to NASWall.embed with "userId|callbackTag". onResume forwards to
 * the SDK's embed resume hook.
 */
package com.fendabex.adiscope.adapter.appang;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.nextapps.naswall.NASWall;
import com.nextapps.naswall.NASWallAdInfo;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;
import com.fendabex.adiscope.util.OpenLogger;

public class AppangAdapter implements NASWall.OnAdDescriptionListener, MediationOfferwallAdAdapter {
    private Activity activity;
    private RelativeLayout appangOfferwall;
    private boolean initialized;
    private String userId = "";
    private String callbackTag = "";
    private Drawable iconDrawable = null;
    /**
     * Returned to the host to request; READ_PHONE_STATE is also what gates initialization in
     * initialize.
     */
    private String[] dangerousPrmissions = {
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_PHONE_STATE"
    };

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, Object... params) {
        this.activity = activity;
        this.userId = userId;
        this.callbackTag = callbackTag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission only exists from API 23 (M), where permissions are granted at
            // runtime.
            boolean canUsePhoneState = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (canUsePhoneState) {
                // Stops a second init when initialize is called again; the pre-M branch has no
                // such check and calls init on every call.
                if (!initialized) {
                    NASWall.init(this.activity.getApplicationContext(), false);
                    initialized = true;
                }
            }
        } else {
            NASWall.init(this.activity.getApplicationContext(), false);
            initialized = true;
        }

    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPrmissions;
    }

    @Override
    public void setUserId(String userId) {
        // Only stored here; it reaches the SDK on the next loadOfferWallView, which builds the
        // combined id string.
        this.userId = userId;
    }

    @Override
    public View getOfferWallView(Activity activity) {
        if (initialized) {
            // A fresh empty container on each call; the SDK fills it when loadOfferWallView embeds
            // into it.
            appangOfferwall = new RelativeLayout(activity);
            return appangOfferwall;
        } else {
            appangOfferwall = new RelativeLayout(activity);
            return appangOfferwall;
        }
    }

    @Override
    public void loadOfferWallView(Activity activity) {
        // Requires getOfferWallView to have run first; e.g. user "u42" and tag "tagA" embed with
        // "u42|tagA".
        NASWall.embed(activity, appangOfferwall, userId + "|" + callbackTag);
    }

    @Override
    public Drawable getIconDrawable() {
        // Resolved from the "nps_tab_appang" resource on the first call and cached; needs the
        // activity set by initialize.
        if (iconDrawable == null) {
            int resId = this.activity.getResources().getIdentifier("nps_tab_appang", "drawable", activity.getPackageName());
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
        NASWall.embedOnResume();
    }

    @Override
    public void OnSuccess(NASWallAdInfo nasWallAdInfo, String s) {
        // Only logs the ad key, title and price; the string argument is not used.
        OpenLogger.log(nasWallAdInfo.getAdKey() + " " + nasWallAdInfo.getTitle() + " " + nasWallAdInfo.getAdPrice());
    }

    @Override
    public void OnError(NASWallAdInfo nasWallAdInfo, int i) {
        // Logs the same fields as OnSuccess; the error code i is not used.
        OpenLogger.log(nasWallAdInfo.getAdKey() + " " + nasWallAdInfo.getTitle() + " " + nasWallAdInfo.getAdPrice());
    }
}
