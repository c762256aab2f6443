/*
 * Counts activity lifecycle callbacks for the whole process in static fields, so any code can ask
 * whether the app has a started or resumed activity without holding a tracker instance. The
 * counters only grow, and state is read from their difference: 3 starts and 2 stops means one
 * activity is still started, so isInForeground returns true.
 */
package com.belmelix.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static int resumeCount;
    private static int pauseCount;
    private static int startCount;
    private static int stopCount;


    public static boolean isInForeground() {
        return startCount > stopCount;
    }

    public static boolean hasResumedActivity() {
        return resumeCount > pauseCount;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    @Override
    public void onActivityResumed(Activity activity) {
        resumeCount++;
    }
    @Override
    public void onActivityPaused(Activity activity) {
        pauseCount++;
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
        startCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopCount++;
    }

}
