/*
 * Throttles named tasks by storing each task's last run time in a private SharedPreferences file
 * named after the runtime class, and reporting whether enough time has passed. tryRun compares the
 * current time with the stored time and can record the run at once, or the caller can record it
 * later with markRun once the task succeeds.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 时间间隔守卫者，记录任务上次执行的时间戳，用于限制两次执行的最小时间间隔
 */
public class IntervalGuard {

	private static final String NAME = "TasksWithInterval";

	private final SharedPreferences prefs;

	protected IntervalGuard() {
		this.prefs = AppContext.context.getSharedPreferences(this.getClass().getName(),
				Context.MODE_PRIVATE);
	}

	private static IntervalGuard INSTANCE = null;

	public synchronized static IntervalGuard getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new IntervalGuard();
		}
		return INSTANCE;
	}

	/**
	 * 判断是否满足时间间隔，如果时间间隔没超过intervalMillis，则返回false
	 * 
	 * @param key
	 *            任务标识
	 * @param intervalMillis
	 *            限定两次访问间隔的时间毫秒值
	 * @param markIfOk
	 *            如果允许通过返回true，是否同时markRun，更新lastRunTimestamp
	 * @return 是否满足时间间隔
	 */
	public boolean tryRun(String key, long intervalMillis, boolean markIfOk) {
		boolean rst = false;
		long now = System.currentTimeMillis();
		long lastRunMillis;

		final String lastRunTimestampKey = TimestampKey.LAST_RUN_TIMESTAMP.name() + key;
		// An unseen key reads as 0, so the first call passes for any interval up to the current
		// epoch time. Example: stored 10000, now 50000 and interval 60000 give 40000 < 60000, so
		// it returns false.
		lastRunMillis = prefs.getLong(lastRunTimestampKey, 0);

		if (now - lastRunMillis >= intervalMillis) {
			// 满足间隔时，按需记录本次执行时间
			if (markIfOk) {
				markRun(key);
			}
			rst = true;
		} else {
			Logger.debug("tryRun " + key + " , NOT run, not enough interval, now = "
					+ formatTime(now) + ", lastRunTime = " + formatTime(lastRunMillis));
		}
		return rst;
	}

	public void markRun(String key) {
		long now = System.currentTimeMillis();
		final String lastRunTimestampKey = TimestampKey.LAST_RUN_TIMESTAMP.name() + key;
		Logger.debug("tryRun " + key + ", onSuccess");
		prefs.edit().putLong(lastRunTimestampKey, now).commit();
	}

	private static String formatTime(long time) {
		return FormatUtils.formatDateTime(time);
	}

	private enum TimestampKey {
		/**
		 * 最后一次执行时间
		 */
		LAST_RUN_TIMESTAMP
		;
	}

}
