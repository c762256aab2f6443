/*
 * Holds process-wide Android handles in static fields and offers helpers that use them:
 * main-thread checks and posting, RxJava subscription cleanup, a broadcast close event, and
 * intents for dialing and opening a URL. The context, resources, inflater and current activity
 * fields start null, and this class never assigns them.
 */
package com.belmelix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.belmelix.common.event.ActivityCloseEvent;

import java.util.List;

import rx.Subscription;

/**
 * context
 */
public class AppContext {

	public static Context context = null;
	public static Resources resources = null;
	public static LayoutInflater layoutInflater = null;

	public static Activity currentActivity = null; // 当前Activity
	/**
	 * Bound to the main looper, so anything posted through it, as in postDelayed, runs on the UI
	 * thread.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());// 主线程handler

	/** 是不是在主线程 */
	public static boolean isMainThread() {
		// A thread without a looper gets null here, so it counts as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void postDelayed(Runnable runnable, int delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	/** 发送默认事件 */
	public static void sendDefaultEvent() {
		// A plain post: only subscribers registered at this moment receive this event.
		BusUtil.post(new ActivityCloseEvent(ActivityCloseEvent.HomeAction.ALL));
	}

	/** 取消订阅 */
	public static void unsubscribeAll(List<Subscription> subscriptions) {
		if (subscriptions != null) {
			for (Subscription subscription : subscriptions) {
				unsubscribe(subscription);
			}
			// Clearing after the loop leaves the caller's list empty, so the list must be mutable.
			subscriptions.clear();
		}
	}

	/** 取消订阅 */
	public static void unsubscribe(Subscription subscription) {
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	/** 安全拨打电话 */
	public static void dial(String phone) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
		ActivityStack.startActivityIntent(context, intent);
	}

	/** 打开浏览器 */
	public static void openUrl(PackageManager pm, Activity context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Checks that some activity can handle the VIEW intent before starting it, so a device
		// with no handler gets a toast instead of an ActivityNotFoundException.
		if (intent.resolveActivity(pm) != null) {
			context.startActivity(intent);
		} else {
			UiUtils.showLongToast("手机上未安装浏览器");
		}
	}

}
