/*
 * Keeps two app-wide strings in one preference group through SharedPrefUtil: a first-run flag and
 * a resource version.
 */
package com.ai.ipu.mobile.app;

import com.ai.ipu.mobile.data.SharedPrefUtil;

/**
 * 应用运行记录（首次运行标记、资源版本），保存在SharedPreferences
 */
public class AppRecord {

    private static final String APP_RECORD = "APP_RECORD";

    private static final String IS_FIRST = "IS_FIRST";

    private static final String RESOURCE_VERSION = "RESOURCE_VERSION";

    /**
     * 是否首次运行：调用dirtyFirst()之前为true
     */
    public static boolean isFirst() {
        // Only the stored string "false" means not the first run; an absent or any other value
        // counts as first.
        return !"false".equals(SharedPrefUtil.get(APP_RECORD, IS_FIRST));
    }

    /**
     * 标记已非首次运行
     */
    public static void dirtyFirst() {
        SharedPrefUtil.put(APP_RECORD, IS_FIRST, "false");
    }

    /**
     * 已同步的资源版本，未设置时为""
     */
    public static String getResourceVersion() {
        return SharedPrefUtil.get(APP_RECORD, RESOURCE_VERSION);
    }

    /**
     * 记录资源版本（资源同步后调用）
     */
    public static void setResourceVersion(String resourceVersion) {
        SharedPrefUtil.put(APP_RECORD, RESOURCE_VERSION, resourceVersion);
    }
}
