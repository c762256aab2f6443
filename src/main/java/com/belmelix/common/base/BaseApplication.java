/*
 * Fills the shared AppContext fields (context, resources, inflater) once at process start, logs
 * connectivity, and registers the callbacks behind ActivityLifecycleTracker's foreground checks.
 */
package com.belmelix.common.base;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.ConnectivityMonitor;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.context = getApplicationContext();
        AppContext.resources = AppContext.context.getResources();
        AppContext.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConnectivityMonitor.logState();
        // Registered here so counting starts before the first activity is created.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

}
