/*
 * Stores and reads single string values by key in a named, app-private SharedPreferences file.
 */
package com.ai.mobile.im.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 推送数据的SharedPreferences存取
 */
public class PushSharedPrefHelper {

	public static void put(ContextWrapper context, String file, String key, String value) {
		// commit writes at once and blocks until the value is saved; its success flag is dropped.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 取值，没有时为null
	 */
	public static String get(ContextWrapper context, String file, String key) {
		return get(context, file, key, null);
	}

	public static String get(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
