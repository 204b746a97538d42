/*
 * Stand-in for Unity's player view (the real one comes with the Unity export): an empty FrameLayout
 * in place of the engine's surface. Creating it makes its activity UnityPlayer.currentActivity, as
 * the engine does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayerForActivityOrService {
    public enum MemoryUsage { Low, Medium, High, Critical }

    private final FrameLayout frameLayout;

    public UnityPlayerForActivityOrService(Context context, IUnityPlayerLifecycleEvents events) {
        if (context instanceof Activity) {
            UnityPlayer.currentActivity = (Activity) context;
        }
        frameLayout = new FrameLayout(context);
        frameLayout.setFocusable(true);
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void destroy() {
    }

    public void onTrimMemory(MemoryUsage usage) {
    }

    public void newIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
