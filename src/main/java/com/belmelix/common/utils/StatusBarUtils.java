/*
 * Switches the status bar icons and text between dark and light, and sets the status bar colour.
 * detectType probes the MIUI helper, then the Meizu reflection path, then the other helper, and
 * returns a type code. setDarkMode and clearDarkMode pass that code to applyDarkMode.
 * setStatusBarAlpha darkens a colour with blendColor and hands it to setStatusBarColor, which
 * picks the path by API level.
 */
package com.belmelix.common.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 状态栏工具类
 * 
 * <pre>
 * 设置状态栏文字颜色 + 颜色透明：需要用到 {@link #setDarkMode(Activity, int)}
 * 仅设置状态栏颜色 + 颜色透明：{@link #setStatusBarAlpha(Activity, int, int)}
 * 取消深色模式：{@link #clearDarkMode(Activity, int)}
 * </pre>
 * 
 * 目前仅支持MIUI、Flyme、API19+下的颜色透明
 */
public class StatusBarUtils {
    /**
     * applyDarkMode acts only on 1, 2 and 3, so the 0 that detectType returns when nothing matches
     * does nothing there.
     */
    public static final int TYPE_NONE = -1;// 未知
    public static final int TYPE_MIUI = 1;// 小米
    public static final int TYPE_FLYME = 2;// 魅族
    public static final int TYPE_OTHER = 3;// 其它rom

    public StatusBarUtils() {
    }

    /**
     * 魅族状态栏深色图标设置
     */
    public boolean setMeizuDarkStatusBar(Activity activity, boolean dark) {
        boolean result = false;

        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These fields exist only on some builds; when one is missing the exception is
                // caught and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is static, so it is read with a null receiver, while meizuFlags is read
                // from this window's params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    // This clears only the dark bit, e.g. value 0b0110 with bit 0b0010 gives
                    // 0b0100.
                    value = ~bit & value;
                }
                meizuFlags.setInt(lp, value);
                // The changed params take effect only once they are written back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** 检测当前手机类型，都不支持时返回0 */
    public static int detectType(Activity activity) {
        // Each probe really turns dark mode on, and the first one that succeeds decides the type;
        // below KitKat nothing is probed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 检测MIUI的状态栏图标切换
            if (new MiuiStatusBarHelper().setDarkStatusBar(activity, true)) {
                return TYPE_MIUI;
            } else if (new StatusBarUtils().setMeizuDarkStatusBar(activity,
                    true)) {// 检测Flyme的状态栏图标切换
                return TYPE_FLYME;
            } else if (new OtherStatusBarHelper().setDarkStatusBar(activity, true)) {// 检测状态栏文字颜色切换
                return TYPE_OTHER;
            }
        }
        return 0;
    }

    /** 设置深色模式：文字颜色为黑色 */
    public static void setDarkMode(Activity activity, int type) {
        applyDarkMode(activity, type, true);
    }

    /** 清除深色模式：文字颜色变回白色 */
    public static void clearDarkMode(Activity activity, int type) {
        applyDarkMode(activity, type, false);
    }

    /** 设置 */
    private static void applyDarkMode(Activity activity, int type,
            boolean darkmode) {
        if (type == TYPE_MIUI) {
            new MiuiStatusBarHelper().setDarkStatusBar(activity, darkmode);
        } else if (type == TYPE_FLYME) {
            new StatusBarUtils().setMeizuDarkStatusBar(activity, darkmode);
        } else if (type == TYPE_OTHER) {
            new OtherStatusBarHelper().setDarkStatusBar(activity, darkmode);
        }
    }

    static private int blendColor(int color, int overlay) {
        // Scales each RGB channel toward black by overlay/255 and drops the input alpha. For
        // example, color 0xFF8040 with overlay 51 gives a factor of 0.8 and the result 0xFFCC6633;
        // overlay 0 keeps the colour and 255 gives black.
        float src_factor = 1.0f - (float) overlay / 255;
        int a = 0xff;
        int r = (int) (src_factor * ((color >> 16) & 0xff) + 0.5);
        int g = (int) (src_factor * ((color >> 8) & 0xff) + 0.5);
        int b = (int) (src_factor * (color & 0xff) + 0.5);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** 设置状态栏+透明度的颜色 */
    public static void setStatusBarAlpha(@NonNull Activity activity,
            @ColorInt int color, int alpha) {
        // alpha is the amount of darkening, not the transparency of the result.
        setStatusBarColor(activity, blendColor(color, alpha));
    }

    /**
     * 设置状态栏颜色，版本要求
     */
    public static void setStatusBarColor(@NonNull Activity activity,
            @ColorInt int color) {
        // Below KitKat this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上
            LollipopStatusBar.setStatusBarColor(activity, color);// 5.0 Build.VERSION_CODES.LOLLIPOP
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4 以上
            KitKatStatusBar.setStatusBarColor(activity, color);
        }
    }

}
