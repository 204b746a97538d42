/*
 * Holds the SDK's base state. initialize resolves the application from the given context, sets up
 * the shared data cache, and registers this object for activity lifecycle events once. Resumed and
 * paused events then toggle a single foreground flag that isAppForeground reports, so the flag
 * reads false until some activity resumes after initialize. getAppContext returns null until
 * initialize has run.
 */
package com.brareno.base.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;

public class PPBaseImpl implements PPBase, Application.ActivityLifecycleCallbacks {

    private Application application;

    @Override
    public synchronized void initialize(Context context) {
        // Precondition: the context, or its application context when one exists, must be an
        // Application, or this cast throws ClassCastException.
        this.application = (Application) getApplicationContext(context);
        PPDataCacheManager.initialize(context);
        setActivityCallback();
    }

    private void setActivityCallback() {
        // Guards repeat initialize calls so this object is registered once; a second registration
        // would deliver every lifecycle event twice.
        if (this.activityCallback != null) {
            return;
        }
        this.activityCallback = this;
        this.application.registerActivityLifecycleCallbacks(activityCallback);
    }

    private Context getApplicationContext(Context context) {
        // Falls back to the given context itself when it has no application context.
        Context app = context.getApplicationContext();
        if (app != null) {
            return app;
        }
        return context;
    }

    @Override
    public String getSdkVersion() {
        return "1.9 260210";
    }

    @Override
    public Context getAppContext() {
        return application;
    }

    private boolean appForeground;
    private Application.ActivityLifecycleCallbacks activityCallback;

    @Override
    public boolean isAppForeground() {
        return appForeground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
