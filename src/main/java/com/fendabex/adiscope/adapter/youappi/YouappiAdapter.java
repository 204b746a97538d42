/*
 * Adapts the YouAPPi rewarded-video SDK to the mediation rewarded-video interface. initialize
 * creates a YouappiMediationEventForwarder that relays outcomes to the mediation listener and
 * starts the SDK with the access token from the server parameters. loadAd reads one or more unit
 * ids, keeps one ad object per unit in yaRewardedVideoAds and starts loading each with the
 * forwarder as its listener. showVideo and isLoaded look ads up in that map by the "unit_id"
 * server parameter, and showVideo first tells the forwarder which unit id to attach to the
 * callbacks that follow.
 */
package com.fendabex.adiscope.adapter.youappi;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAAdRequest;
import com.youappi.sdk.ads.YARewardedVideoAd;

import java.util.HashMap;
import java.util.Iterator;

public class YouappiAdapter implements MediationRewardedVideoAdAdapter {
    /**
     * Keys read from the server parameter Bundle, plus the separator for the unit id list.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String UNIT_IDS = "unit_ids";
    private static final String UNIT_ID = "unit_id";
    private static final String DELIMITER = ";";

    private Activity activity;
    private YouappiMediationEventForwarder forwarder;
    private boolean initialized;
    private String userId;
    private String callbackTag;
    /**
     * Holds one ad object per unit id, filled by getAdInstance and never cleared, so repeated
     * loadAd calls reuse the same objects.
     */
    private HashMap<String, YARewardedVideoAd> yaRewardedVideoAds = new HashMap<>();

    private String[] dangerousPrmissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters) {
        // Below API 16 (Jelly Bean) failure is reported at once and the SDK is never started; only
        // the forwarder is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            forwarder = new YouappiMediationEventForwarder(activity, mediationRewardedVideoAdListener, this);
            forwarder.onInitializationFailed(this, AdiscopeError.INITIALIZE_ERROR);
        } else {
            this.activity = activity;
            this.userId = userId;
            this.callbackTag = callbackTag;
            // Created before any outcome is reported, since every result below goes through it.
            forwarder = new YouappiMediationEventForwarder(this.activity, mediationRewardedVideoAdListener, this);
            final String accessToken = serverParameters.getString(ACCESS_TOKEN);
            // A missing or empty token reports a server-setting error and leaves initialized
            // false.
            if (TextUtils.isEmpty(accessToken)) {
                forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
            } else {
                YouAPPi.init(this.activity, accessToken, true);
                this.initialized = true;
                // Success is reported only after YouAPPi.init has returned.
                forwarder.onInitializationSucceeded(this);
            }
        }
    }

    @Override
    public void loadAd(Bundle serverParameters) {
        String[] unitIds = null;
        // unit_ids takes precedence over unit_id. Trailing empty entries are dropped, so
        // "a;b;" becomes ["a", "b"].
        String unitIdStr = serverParameters.getString(UNIT_IDS);
        if (!TextUtils.isEmpty(unitIdStr)) {
            unitIds = unitIdStr.split(DELIMITER);
        } else {
            String unitId = serverParameters.getString(UNIT_ID);
            if (!TextUtils.isEmpty(unitId)) {
                unitIds = new String[1];
                unitIds[0] = unitId;
            }
        }

        // Reached when neither key yields an id; e.g. unit_ids ";" splits to an empty array.
        if (unitIds == null || unitIds.length == 0) {
            forwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR, null);
            return;
        }

        // Each unit loads on its own, so the listener gets a separate load success or failure for
        // each one.
        for (String adUnitId : unitIds) {
            YARewardedVideoAd youAppiAd = getAdInstance(adUnitId);
            youAppiAd.setRewardedVideoAdListener(forwarder);
            // Each load gets a new request object.
            YAAdRequest adRequest = new YAAdRequest();
            youAppiAd.setAdRequest(adRequest);
            youAppiAd.load();
        }
    }

    @Override
    public void showVideo(String adunit, Bundle serverParameters) {
        // The map lookup uses the "unit_id" parameter, while the adunit argument goes into the
        // dynamic user id and the forwarder's callbacks.
        String ADUNIT = serverParameters.getString("unit_id");

        // Set before showing, in the order user id, ad unit, tag; e.g. "u42|unitA|tagA".
        YouAPPi.getInstance().setDynamicUserId(this.userId + "|" + adunit + "|" + this.callbackTag);

        if (yaRewardedVideoAds.containsKey(ADUNIT)) {
            // Set before show() so the opened, rewarded, closed and failed-to-show callbacks carry
            // this unit.
            forwarder.setUnitId(adunit);
            yaRewardedVideoAds.get(ADUNIT).show();
        } else {
            // Reached when loadAd never handled this unit id; the reported unit is whatever
            // setUnitId last stored.
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "not containsKey");
        }
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPrmissions;
    }

    @Override
    public boolean isLoaded() {
        // True as soon as any cached unit has an ad available; an empty map gives false.
        boolean isLoaded = false;
        Iterator iterator = yaRewardedVideoAds.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            YARewardedVideoAd youAppiAd = yaRewardedVideoAds.get(key);
            if (youAppiAd.isAvailable()) {
                isLoaded = true;
                break;
            }
        }

        return isLoaded;
    }

    @Override
    public boolean isLoaded(String adunit, Bundle serverParameters) {
        String ADUNIT = serverParameters.getString("unit_id");

        YARewardedVideoAd youAppiAd = null;
        // Null when loadAd never handled this unit id, which counts as not loaded.
        if (yaRewardedVideoAds.get(ADUNIT) != null) {
            youAppiAd = yaRewardedVideoAds.get(ADUNIT);
            return youAppiAd.isAvailable();
        } else {
            return false;
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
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

    /**
     * Returns the cached ad for a unit, creating and caching one from the SDK on first request, so
     * each unit id maps to one object.
     */
    private YARewardedVideoAd getAdInstance(String adUnitId) {
        if (yaRewardedVideoAds.containsKey(adUnitId)) {
            return yaRewardedVideoAds.get(adUnitId);
        } else {
            YARewardedVideoAd adInstance = YouAPPi.getInstance().rewardedVideoAd(adUnitId);
            yaRewardedVideoAds.put(adUnitId, adInstance);
            return adInstance;
        }
    }

    @Override
    public String getName() {
        return "youappi";
    }
}
