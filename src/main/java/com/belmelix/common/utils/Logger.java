/*
 * Wraps android.util.Log so that every level writes only while AppConfig.debugMode is true, and
 * prefixes each message with the caller's file, line and method. The tag is the first optional
 * argument, or, when none is given, the caller's file name behind "@@@".
 */
package com.belmelix.common.utils;

import android.util.Log;

import com.belmelix.common.base.AppConfig;

/**
 * 日志工具类
 * 仅在 [AppConfig.debugMode] 为 true 时输出日志
 */
public class Logger {

	public Logger() {
	}

    public static void verbose(String logContent, String... tag) {
        if (AppConfig.debugMode) {
            Log.v(callerTag(tag), formatMessage(logContent));
    }
    }

    public static void debug(String logContent, String... tag) {
        if (AppConfig.debugMode) {
            Log.d(callerTag(tag), formatMessage(logContent));
        }
    }

    public static void info(String logContent, String... tag) {
        if (AppConfig.debugMode) {
            Log.i(callerTag(tag), formatMessage(logContent));
        }
    }

    public static void warn(String logContent, String... tag) {
        if (AppConfig.debugMode) {
            Log.w(callerTag(tag), formatMessage(logContent));
    }
    }

    public static void error(String logContent, String... tag) {
        if (AppConfig.debugMode) {
            Log.e(callerTag(tag), formatMessage(logContent));
    }
    }

    private static String callerTag(String... tag) {
        if (tag == null || tag.length == 0) {
            // Index 2 skips callerTag and the public level method and lands on the code that
            // called the logger; calling this from any other depth would name the wrong frame.
            return "@@@" + new Throwable().fillInStackTrace().getStackTrace()[2].getFileName();
        }
        return tag[0];
    }

    private static String formatMessage(String logContent) {
        Throwable tr = new Throwable();
        // Same depth as in callerTag: frame 0 is this method, frame 1 the level method, frame 2
        // its caller.
        StackTraceElement caller = tr.fillInStackTrace().getStackTrace()[2];
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(caller.getFileName()).append(":").append(caller.getLineNumber())
                .append(").").append(caller.getMethodName()).append("():").append(logContent);
        return sb.toString();
    }
}
