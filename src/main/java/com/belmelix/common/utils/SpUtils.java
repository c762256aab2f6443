/*
 * Stores and reads simple values in one private SharedPreferences file named PREF_NAME, using the
 * context copied into appContext. Writes go through EditorCompat, which looks up Editor.apply once
 * and falls back to a synchronous commit when that method is missing or its call fails. Only clear
 * takes a context argument instead of using appContext.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 对存入SharedPreferences对象中的数据进行工具类封装
 */
public class SpUtils {

	public final static String PREF_NAME = "PreferLocal";

	private static class EditorCompat {
		/**
		 * Resolved once, when EditorCompat is first used; null means the platform has no apply
		 * method.
		 */
		private static final Method APPLY_METHOD = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				return Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}
			return null;
		}

		public static void apply(Editor editor) {
			try {
				if (APPLY_METHOD != null) {
					APPLY_METHOD.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Reached only when apply was not found or threw, so each edit is still written.
			editor.commit();
		}
	}

	/**
	 * Copied once when SpUtils is initialised. If AppContext.context is still null at that
	 * moment, this field stays null.
	 */
	public static Context appContext = AppContext.context;

	/** put */
	public static <T> void put(String key, T value) {
		Editor editor = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();

		// Dispatch matches the exact runtime class, and any other type throws before anything is
		// written. A null value goes to putString, which removes the key.
		if (value == null)
			editor.putString(key, null);
		else if (value.getClass() == Boolean.class)
			editor.putBoolean(key, (Boolean) value);
		else if (value.getClass() == Float.class)
			editor.putFloat(key, (Float) value);
		else if (value.getClass() == Integer.class)
			editor.putInt(key, (Integer) value);
		else if (value.getClass() == Long.class)
			editor.putLong(key, (Long) value);
		else if (value.getClass() == String.class)
			editor.putString(key, (String) value);
		else
			throw new RuntimeException("the put value type can't support.");

		EditorCompat.apply(editor);
	}

	/** get String */
	public static String getString(String key, String defaultValue) {
		// Reading a key stored under another type throws ClassCastException from
		// SharedPreferences.
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key,
				defaultValue);
	}

	/** get Boolean */
	public static boolean getBoolean(String key, boolean defaultValue) {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key,
				defaultValue);
	}

	/** get Float */
	public static float getFloat(String key, float defaultValue) {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getFloat(key,
				defaultValue);
	}

	/** get Int */
	public static int getInt(String key, int defaultValue) {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key,
				defaultValue);
	}

	/** get Long */
	public static long getLong(String key, long defaultValue) {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key,
				defaultValue);
	}

	/** 删除key */
	public static void remove(String key) {
		Editor editor = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		EditorCompat.apply(editor);
	}

	public static void clear(Context context) {
		// Clears every key in the file and writes through the same apply-or-commit path.
		Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		EditorCompat.apply(editor);
	}
}
