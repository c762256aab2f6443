/*
 * Switches the status bar text and icons between dark and light on windows that expose the
 * extra-flag API, by reading the flag constant and calling setExtraFlags through reflection. It
 * returns true only when the call went through; a null window or any reflection failure gives
 * false.
 */
package com.belmelix.common.utils;

import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 该类封装了小米 MIUI 反射修改状态栏文字和图标颜色的方法
 */
public class MiuiStatusBarHelper {

    public boolean setDarkStatusBar(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class,
                        int.class);
                if (dark) {
                    // 状态栏黑色字体
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    // Value 0 under the flag's mask clears just that bit, which turns dark mode
                    // off and leaves the other extra flags alone.
                    method.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
