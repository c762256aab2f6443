/*
 * Sets the status bar colour directly through the window on Lollipop and later.
 */
package com.belmelix.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 5.0 以上：系统直接支持设置状态栏颜色
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopStatusBar {

    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // A translucent-status flag left over from the KitKat path would stop setStatusBarColor
        // from taking effect, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window draws its own system bar backgrounds only with this flag, and
        // setStatusBarColor needs that.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }
}
