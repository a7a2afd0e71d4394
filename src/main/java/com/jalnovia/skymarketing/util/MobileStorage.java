/*
 * Gives one shared accessor for offline values kept in the "IPU_MOBILE_STORAGE" preferences. A key
 * is read either singly or, when it is a JSON array, as a batch.
 */
package com.jalnovia.skymarketing.util;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileStorage {

	private MobileStorage() {

	}

	public static final MobileStorage getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * A null or empty key returns null, not defValue. For an array key, defValue is ignored and
	 * the values come back as JSON object text. Any other key is read on its own, with defValue as
	 * the fallback.
	 */
	public String getOfflineCache(String key, String defValue) throws Exception {
		String value = null;
		if (key != null && !"".equals(key)) {
			if (StringUtil.isJSONArray(key)) {
				JSONArray keys = new JSONArray(key);
				JSONObject json = new JSONObject(SharedPrefUtil.get("IPU_MOBILE_STORAGE", keys));
				value = json.toString();
			} else {
				value = SharedPrefUtil.get("IPU_MOBILE_STORAGE", key, defValue);
			}
		}

		return value;
	}

	/**
	 * The holder class is loaded on the first getInstance call, so the JVM creates the single
	 * instance once at that point.
	 */
	private static class InstanceHolder {
		private static MobileStorage instance = new MobileStorage();
	}
}
