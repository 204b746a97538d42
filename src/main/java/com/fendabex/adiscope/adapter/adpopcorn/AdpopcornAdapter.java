/*
 * Adapts the Adpopcorn offerwall SDK to the mediation offerwall interface. initialize must run
 * first: it stores the activity and callback tag, builds the offerwall style from the host app's
 * "nps_bgcolor" color resource, registers the user with the SDK as "userId|callbackTag" and
 * installs a close listener that only logs. The host then calls getOfferWallView to create the
 * layout and loadOfferWallView to attach it and record impressions. onResume, onPause and
 * onDestroy drive the SDK session and the same layout held in apOfferWallLayout.
 */
package com.fendabex.adiscope.adapter.adpopcorn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.style.ApStyleManager;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.HashMap;

public class AdpopcornAdapter implements MediationOfferwallAdAdapter {
    private Activity activity;
    private boolean initialized;
    private String userId = "";
    private String callbackTag = "";
    private ApOfferWallLayout apOfferWallLayout;
    private Drawable iconDrawable = null;
    /**
     * getRequiredPermissions returns this array itself, not a copy, so a caller that changes it
     * changes what later calls return.
     */
    private String[] dangerousPrmissions = {
            "android.permission.GET_ACCOUNTS",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, Object... params) {
        this.activity = activity;
        this.userId = userId;
        this.callbackTag = callbackTag;

        // getIdentifier returns 0 when no such resource exists, so the host app must define this
        // color for the getColor calls below to resolve it.
        int resId = this.activity.getResources().getIdentifier("nps_bgcolor", "color", activity.getPackageName());

        int selectedColor;
        // Context.getColor only exists from API 23 (M); older devices use the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedColor = activity.getColor(resId);
        } else {
            selectedColor = activity.getResources().getColor(resId);
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("OFFERWALL_THEME_COLOR", selectedColor);
        map.put("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR", Color.parseColor("#ffffff"));
        ApStyleManager.setCustomOfferwallStyle(map);

        // The SDK receives the user id and callback tag joined by "|", e.g. "u42" and "tagA" give
        // "u42|tagA"; setUserId builds the same form.
        IgawCommon.setUserId(this.activity, userId + "|" + callbackTag);
        IgawAdpopcorn.setEventListener(this.activity, new IAdPOPcornEventListener() {
            @Override
            public void OnClosedOfferWallPage() {
                OpenLogger.log("OnClosed");
            }
        });
        // Set only after the style and listener are in place, so isInitialized reports true only
        // once every step above has run without throwing.
        this.initialized = true;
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
        // Combines the new id with the tag stored by initialize and uses its activity, so
        // initialize must have run; the userId field keeps its old value.
        IgawCommon.setUserId(this.activity, userId + "|" + callbackTag);
    }

    @Override
    public View getOfferWallView(Activity activity) {
        // Replaced on every call; loadOfferWallView, onResume and onDestroy act on the most recent
        // layout.
        apOfferWallLayout = new ApOfferWallLayout(activity);
        return apOfferWallLayout;
    }

    @Override
    public void loadOfferWallView(Activity activity) {
        // Relies on getOfferWallView having created apOfferWallLayout beforehand.
        IgawAdpopcornExtension.setCustomOfferwallLayout(activity, apOfferWallLayout, true);
        IgawAdpopcornExtension.setOfferwallImpressions(activity);
    }

    @Override
    public Drawable getIconDrawable() {
        // Resolved on the first call and cached afterwards; uses the activity stored by
        // initialize.
        if (iconDrawable == null) {
            int resId = this.activity.getResources().getIdentifier("nps_tab_adpopcorn", "drawable", activity.getPackageName());
            // Context.getDrawable only exists from API 21 (Lollipop).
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
        // Only the theme color is passed here, whereas initialize also sets the dialog button text
        // color.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("OFFERWALL_THEME_COLOR", color);
        ApStyleManager.setCustomOfferwallStyle(map);
    }

    @Override
    public void onDestroy() {
        if (apOfferWallLayout != null) {
            apOfferWallLayout.destroy();
        }
    }

    @Override
    public void onPause() {
        // Ends the session that onResume starts, so the two calls pair up with the host's
        // lifecycle.
        IgawCommon.endSession();
    }

    @Override
    public void onResume() {
        IgawCommon.startSession(activity);
        // Null until getOfferWallView has run, so resuming before the view exists only restarts
        // the session.
        if (apOfferWallLayout != null) {
            apOfferWallLayout.resume();
        }
    }
}
