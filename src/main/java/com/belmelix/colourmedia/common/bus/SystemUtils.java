/*
 * Static helpers used across the app: dp-to-pixel conversion, number parsing that returns 0
 * instead of throwing, a debounce check backed by shared static state, projection of a point onto
 * a line in plain latitude/longitude space, screen width, and version data read from
 * PackageManager.
 */
package com.belmelix.colourmedia.common.bus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.amap.api.maps.model.LatLng;

/**
 * 系统相关的小工具：尺寸换算、安全的数字解析、防重复点击、版本信息。
 */
public class SystemUtils {

    /** 两次调用之间少于这个间隔算作重复点击 */
    private static final long FREQUENT_INTERVAL = 800;
    /**
     * One value is shared by every caller of isFrequentCall, so a tap on one button can make a tap
     * on another count as frequent. It starts at 0, so the first call is never frequent.
     */
    private static long lastCallTime;

    public static int toPixels(Context context, int dp) {
        // The int dp widens to float and goes through the same rounding.
        return dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel; at density 1.5,
        // 15dp gives 22.5 + 0.5, which becomes 23.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** 解析失败时返回0 */
    public static double parseDoubleSafe(String text) {
        try {
            // Any Exception is caught, so null text (which throws from trim), "" and "abc" all
            // give 0.
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloatSafe(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 距上次调用不到 FREQUENT_INTERVAL 毫秒时返回true */
    public static synchronized boolean isFrequentCall() {
        // Synchronized so that the read, compare and write of lastCallTime happen as one step
        // across threads.
        long now = System.currentTimeMillis();
        boolean frequent = now - lastCallTime < FREQUENT_INTERVAL;
        // The time is updated even on a frequent call, so taps every 500 ms keep being reported as
        // frequent.
        lastCallTime = now;
        return frequent;
    }

    /** 点p在直线ab上的垂足 */
    public static LatLng projectPoint(LatLng a, LatLng b, LatLng p) {
        double dx = b.longitude - a.longitude;
        double dy = b.latitude - a.latitude;
        // Degrees are treated as flat x/y. t is the fraction along ab and is not clamped, so the
        // foot can fall beyond a or b. Example: a=(lat 0, lng 0), b=(lat 0, lng 2), p=(lat 1, lng
        // 1) gives dx=2, dy=0, len2=4, t=0.5, and the result is (lat 0, lng 1).
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            // When a and b coincide there is no direction, so a is returned instead of dividing by
            // zero.
            return a;
        }
        double t = ((p.longitude - a.longitude) * dx + (p.latitude - a.latitude) * dy) / len2;
        return new LatLng(a.latitude + t * dy, a.longitude + t * dx);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns "0" for the code and "" for the name when the package lookup fails.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
