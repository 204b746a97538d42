package com.brareno.unity;

import android.app.Activity;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * Reaches the Unity player by reflection, so the SDK builds without Unity's classes.
 */
public final class PPUnityReflection {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPUnityReflection.class);

    private PPUnityReflection() {
    }

    /**
     * The activity hosting the Unity player (UnityPlayer.currentActivity), or null without Unity.
     */
    public static Activity getUnityActivity() {
        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            return (Activity) unityPlayer.getField("currentActivity").get(null);
        } catch (Exception e) {
            logger.e("UnityPlayer.currentActivity not found", e);
            return null;
        }
    }
}
