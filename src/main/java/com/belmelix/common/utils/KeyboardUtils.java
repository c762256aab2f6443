/*
 * Hides the soft keyboard of the window that holds a view.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyboardUtils {

    /** 收起view所在窗口的软键盘 */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Uses the view's window token. A null view, or a missing input service, makes this do
            // nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
