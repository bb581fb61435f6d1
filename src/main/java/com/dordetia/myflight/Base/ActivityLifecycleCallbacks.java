package com.dordetia.myflight.Base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by HKIAApplication: counts the app's live and started activities, so the push
 * receivers can tell whether the app is in front.
 */
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ActivityState {

    private int created;
    private int started;
    private Activity current;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;
        if (current == activity) {
            current = null;
        }
    }

    @Override
    public int count() {
        return created;
    }

    @Override
    public Activity current() {
        return current;
    }

    /**
     * True while at least one of the app's activities is started, i.e. visible.
     */
    @Override
    public boolean isFront() {
        return started > 0;
    }
}
