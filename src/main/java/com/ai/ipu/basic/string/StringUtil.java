/*
 * Null-safe string tests: emptiness, and whether text parses as a JSON object or array with
 * org.json.
 */
package com.ai.ipu.basic.string;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Only null and "" count as empty; "  " does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否JSON对象文本
     */
    public static boolean isDataMap(String str) {
        // The prefix test, which ignores leading whitespace, rejects obvious non-JSON before the
        // parser is tried.
        if (str == null || !str.trim().startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 是否JSON数组文本
     */
    public static boolean isJSONArray(String str) {
        if (str == null || !str.trim().startsWith("[")) {
            return false;
        }
        try {
            new JSONArray(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
