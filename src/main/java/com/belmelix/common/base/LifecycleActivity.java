/*
 * Tracks resume and pause state per activity, plus two process-wide references: currentActivity,
 * the last screen to resume, and latestActivity, the last one created. Each reference is cleared
 * only when the activity it points to is destroyed, so either can be null. onFirstResume is a hook
 * that runs once per instance, on its first onResume.
 */
package com.belmelix.common.base;

import android.os.Bundle;

public class LifecycleActivity extends android.support.v7.app.AppCompatActivity {
    protected boolean notResumed = true;

    private static LifecycleActivity currentActivity;
    private static LifecycleActivity latestActivity;

    private boolean initialized;
    private boolean paused;
    private boolean resumed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latestActivity = this;
        // A new screen becomes current here only if none is set or the set one is finishing;
        // otherwise it takes over at its onResume.
        if (currentActivity == null || currentActivity.isFinishing())
            currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        notResumed = false;
        paused = false;
        resumed = true;
        currentActivity = this;
        if (!initialized) {
            initialized = true;
            onFirstResume();
        }
    }

    protected void onFirstResume() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this)
            currentActivity = null;
        if (latestActivity == this)
            latestActivity = null;
    }

    public boolean isPaused() {
        return paused;
    }

    public static LifecycleActivity getCurrentActivity() {
        return currentActivity;
    }

    public static LifecycleActivity getLatestActivity() {
        return latestActivity;
    }


    public boolean isActivityResumed() {
        return resumed;
    }
}
