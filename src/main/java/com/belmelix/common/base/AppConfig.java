package com.belmelix.common.base;

import android.app.Activity;

import rx.Subscription;

/**
 * Process-wide mutable settings with no synchronisation; appName and version stay null until
 * assigned, and both are read when building requests.
 */
public class AppConfig {

    public static String defaultAppName = "SampleNet";
    public static String appId = "";
    public static String appName;
    /**
     * Upload address (profile changes, avatar upload): the same server root as appName, set
     * together with it at start.
     */
    public static String SERVER_URL;
    public static String serverToken = "";
    public static String userId = "";
    public static String mobile = "";
    public static String version ;
    public static int titleBarHeight;
    public static Class<? extends Activity> homeActivityClass;
    public static Class<? extends Activity> loginActivityClass;
    public static boolean debugMode;
    public static Subscription subscription;
    public static String address = "";
}
