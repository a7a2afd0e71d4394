/*
 * Records each plugin's local version both in an in-memory map and in the DYNAMIC_PLUGIN_VERSION
 * shared-preferences store, so versions survive restarts. Reads check memory first and fall back
 * to preferences, caching what they find.
 */
package com.ai.ipu.mobile.dynamic;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态插件版本管理器
 * 
 *  */
public class DynamicPluginVersionManager {

    /** 动态插件的版本 */
    private static final String DYNAMIC_PLUGIN_VERSION = "DYNAMIC_PLUGIN_VERSION";

    /** 动态插件的本地版本 */
    private static Map<String, String> localPluginVersions = new HashMap<String, String>();

    /**
     * 设置插件的本地版本
     * 
     * @param pluginName 插件名
     * @param version 插件版本
     */
    public static void setLocalVersion(String pluginName, String version) {
        // Memory is updated before preferences, so getLocalVersion sees the new value at once.
        localPluginVersions.put(pluginName, version);
        SharedPrefUtil.put(DYNAMIC_PLUGIN_VERSION, pluginName, version);
    }

    /**
     * 设置插件的本地版本
     * 
     * @param pluginVersions 插件名_版本
     */
    public static void setLocalVersions(Map<String, ?> pluginVersions) {
        // The given map itself becomes the cache, so later setLocalVersion calls write into the
        // caller's map.
        localPluginVersions = (Map<String, String>) pluginVersions;
        SharedPrefUtil.put(DYNAMIC_PLUGIN_VERSION, pluginVersions);
    }

    /**
     * 获取插件的本地版本
     * 
     * @param pluginName 插件名
     * @return 插件本地版本
     */
    public static String getLocalVersion(String pluginName) {
        String version = localPluginVersions.get(pluginName);
        if (version == null) {
            // A miss is filled from preferences, using the supplied default, and the result is
            // cached under this name.
            version = SharedPrefUtil.get(DYNAMIC_PLUGIN_VERSION, pluginName, "");
            localPluginVersions.put(pluginName, version);
        }
        return localPluginVersions.get(pluginName);
    }

}
