/*
 * Colours the status bar on KitKat by making it translucent and drawing a coloured view of
 * status-bar height at the top of the decor view.
 */
package com.belmelix.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 4.4：状态栏设为透明，再在顶部放一个状态栏高度的色块
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatStatusBar {

    private static final String TAG_STATUS_BAR_VIEW = "KitKatStatusBar.view";

    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // With a translucent bar the window draws underneath it. The added view supplies the
        // colour there.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // 重复调用时只换颜色，不再添加色块
        View statusBarView = decorView.findViewWithTag(TAG_STATUS_BAR_VIEW);
        if (statusBarView == null) {
            statusBarView = new View(activity);
            statusBarView.setTag(TAG_STATUS_BAR_VIEW);
            // The height comes from the platform's status_bar_height dimension, or 0 if it is
            // missing, in which case the strip is invisible.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            decorView.addView(statusBarView, lp);
        }
        statusBarView.setBackgroundColor(statusColor);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, so any result of 0 or less
        // means the height is unknown.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
