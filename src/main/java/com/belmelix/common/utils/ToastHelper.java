package com.belmelix.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类，缓存的方法复用同一个 Toast，避免连续调用时一直显示
 */
public class ToastHelper {

	private Context context;
	/**
	 * One Toast is shared by all the cached methods. Each short or long call sets its duration
	 * again, so a reused Toast shows for the time that call asks for.
	 */
	private Toast toast;

	/**
	 * @param context
	 *            内部会取ApplicationContext，避免内存泄露
	 */
	public ToastHelper(Context context) {
		// Only the application context is kept, so the helper never holds the passed-in Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 获取 Toast，duration short，缓存toast，避免显示太频繁
	 */
	public Toast shortToastCached(int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			// The text and duration are replaced. The existing Toast is returned, so showing it
			// again updates the message in place.
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		return toast;
	}

	/**
	 * 获取 Toast，duration short，缓存toast，避免显示太频繁
	 */
	public Toast shortToastCachedText(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		return toast;
	}

	/**
	 * 获取 Toast，duration long，缓存toast，避免显示太频繁
	 */
	public Toast longToastCached(int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		return toast;
	}

	/**
	 * 获取 Toast，duration long，缓存toast，避免显示太频繁
	 */
	public Toast longToastCachedText(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		return toast;
	}

	/**
	 * 新建 Toast，duration short
	 */
	public Toast createShortToast(int resId) {
		// The create methods never touch the cached Toast, so new toasts can stack with it.
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * 新建 Toast，duration short
	 */
	public Toast createShortToastText(String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 新建 Toast，duration long
	 */
	public Toast createLongToast(int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_LONG);
	}

	/**
	 * 新建 Toast，duration long
	 */
	public Toast createLongToastText(String text) {
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	public void showShort(int resId) {
		shortToastCached(resId).show();
	}

	public void showShortText(String text) {
		shortToastCachedText(text).show();
	}

	public void showLong(int resId) {
		longToastCached(resId).show();
	}

	public void showLongText(String text) {
		longToastCachedText(text).show();
	}

	public void showNewShort(int resId) {
		createShortToast(resId).show();
	}

	public void showNewShortText(String text) {
		createShortToastText(text).show();
	}

	public void showNewLong(int resId) {
		createLongToast(resId).show();
	}

	public void showNewLongText(String text) {
		createLongToastText(text).show();
	}

}
