/*
 * Turns URLs, dates, distances, floats and byte counts into display strings.
 */
package com.belmelix.common.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    private static final String SIZE_UNITS = "KMGTPE";

    /**
     * Joins with '&' when the URL already has a '?', and with '?' otherwise. For example, "a?x=1"
     * plus "y=2" gives "a?x=1&y=2".
     */
    public static String appendParam(String url, String param) {
        return url.contains("?") ? (url + "&" + param): (url + "?" + param);
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
     * English locale keeps month names and digits fixed.
     */
    private static SimpleDateFormat dateFormatter(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    public static String formatDateTime(long millis) {
        return dateFormatter("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    /**
     * Below 1000 the value is truncated to whole metres, so 999.9 gives "999m". From 1000 it is
     * shown in kilometres rounded half-up to one decimal, so 1250 gives "1.3km".
     */
    public static String formatDistance(float distance) {
        String text;
        if (distance < 1000.0f) {
            text = (int) distance + "m";
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            text = df.format(distance / 1000.0f) + "km";
        }
        return text;
    }

    /**
     * For example, 2.0f prints as "2.0" and becomes "2", while 2.5f stays "2.5".
     */
    public static String trimFloat(float value) {
        String string = "" + value;
        if (string.endsWith("0")) {
            string = (int) value + "";
        }
        return string;
    }

    public static String formatTime(Date date) {
        return date != null ? dateFormatter("HH:mm").format(date) : "";
    }

    /**
     * exp is the floor of log base 1024, and units are indexed from K. For example, 1536 bytes
     * gives exp 1 and "1.5 KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format("%.1f %cB", bytes / Math.pow(1024, exp), SIZE_UNITS.charAt(exp - 1));
    }

    /**
     * Both numbers use the unit of the larger one, so progress 1536 of max 3145728 gives exp 2 and
     * "0.0/3.0 MB". Progress below 1024 prints only the progress, in bytes.
     */
    public static String formatProgress(long progress, long max) {
        if (progress < 1024) {
            return progress + " B";
        }
        double scale = Math.max(progress, max);
        int exp = (int) (Math.log(scale) / Math.log(1024));
        double divider = Math.pow(1024, exp);
        return String.format("%.1f/%.1f %cB", progress / divider, max / divider, SIZE_UNITS.charAt(exp - 1));
    }
}
