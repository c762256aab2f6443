package com.belmelix.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 其它 ROM（Android 6.0 以上）用系统的 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 切换状态栏文字颜色
 */
public class OtherStatusBarHelper {

    /**
     * Returns true when the system flag could be applied (API 23+), false otherwise; detectType
     * relies on that to tell whether the ROM supports dark status-bar text.
     */
    public boolean setDarkStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }
}
