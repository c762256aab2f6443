/*
 * Keeps the map red-bag counters in SpUtils under three keys (chickens left on the map, chickens
 * produced, and the last release time), alongside two in-memory flags. markCurrentTime writes the
 * timestamp that both isToday and isHourPassed read, so a release should be marked before the next
 * check is made. randomOffset and getHourOfDay are stateless helpers that keep no data.
 */
package com.belmelix.colourmedia.common.bus;

import com.belmelix.common.utils.SpUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 地图红包（小鸡）的每日计数：地图上剩余的个数、当天已产生的个数和上次放出的时间，存在 SpUtils 里。
 */
public class ChickenCache {

    private static final String KEY_CHICKEN_COUNT = "chicken_count";
    private static final String KEY_PRODUCED_COUNT = "chicken_produced_count";
    private static final String KEY_MARK_TIME = "chicken_mark_time";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /** 选中线路后为true，放出一次红包后清除 */
    public static boolean mockEnabled;
    /** 当天还能产生红包 */
    public static boolean realTimeEnabled = true;

    private static final Random random = new Random();

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** 记下放出红包的时间 */
    public static void markCurrentTime() {
        SpUtils.put(KEY_MARK_TIME, currentTimeMillis());
    }

    /** 上次放出红包是在今天 */
    public static boolean isToday() {
        long mark = SpUtils.getLong(KEY_MARK_TIME, 0);
        // A stored 0 means no release has ever been marked, and that counts as not today.
        if (mark == 0) {
            return false;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(mark);
        Calendar now = Calendar.getInstance();
        // Both year and day of year must match, because day of year repeats every year; both are
        // read in the default time zone.
        return last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** 距上次放出红包已满一小时 */
    public static boolean isHourPassed() {
        // With no mark stored the read gives 0, so the difference is the whole current epoch time
        // and this returns true.
        return currentTimeMillis() - SpUtils.getLong(KEY_MARK_TIME, 0) >= HOUR;
    }

    public static int getChickenCount() {
        return SpUtils.getInt(KEY_CHICKEN_COUNT, 0);
    }

    public static void setChickenCount(int count) {
        SpUtils.put(KEY_CHICKEN_COUNT, count);
    }

    public static int getProducedCount() {
        return SpUtils.getInt(KEY_PRODUCED_COUNT, 0);
    }

    public static void setProducedCount(int count) {
        SpUtils.put(KEY_PRODUCED_COUNT, count);
    }

    /** 随机偏移，x 在 ±width/5 内，y 在 ±height/5 内 */
    public static int[] randomOffset(int width, int height) {
        // Example: width 500 gives w = 100, and nextInt(201) - 100 spans -100..100. For widths
        // under 5, Math.max keeps a ±1 range instead of a fixed 0.
        int w = Math.max(1, width / 5);
        int h = Math.max(1, height / 5);
        return new int[]{random.nextInt(2 * w + 1) - w, random.nextInt(2 * h + 1) - h};
    }

    /** 时间的小时数，null 时为 -100 */
    public static int getHourOfDay(Date date) {
        if (date == null) {
            // -100 lies outside 0..23, so a null date never compares equal to a real hour.
            return -100;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
