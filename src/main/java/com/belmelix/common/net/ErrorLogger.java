/*
 * Writes a throwable's full stack trace to the app logger under the tag "error". A null throwable
 * is ignored.
 */
package com.belmelix.common.net;

import android.support.annotation.Nullable;
import android.util.Log;

import com.belmelix.common.utils.Logger;

public class ErrorLogger {
    public static void logError(@Nullable Throwable throwable) {
        if (null != throwable) {
            Logger.error(Log.getStackTraceString(throwable), "error");
        }

    }
}
