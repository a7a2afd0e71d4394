/*
 * Global static state for sub-application mode: the on/off flag, the current app id, the main
 * app's base path, and a registry of configs keyed by app id. The getCurr helpers look up the
 * config for the current app id, so setCurrAppId and putAppConfig for that id must be called
 * first.
 */
package com.ai.ipu.mobile.frame.multiple;

import java.util.HashMap;
import java.util.Map;

/**
 * 子应用管理：是否处于子应用模式、当前子应用及各子应用的配置
 */
public class MultipleManager {
	private static boolean multiple;
	private static String currAppId;
	/** 打开子应用前主应用的资源目录 */
	private static String multBasePath;
	private static Map<String, MultipleAppConfig> appConfigs = new HashMap<String, MultipleAppConfig>();

	public static boolean isMultiple() {
		return multiple;
	}

	public static void setMultiple(boolean multiple) {
		MultipleManager.multiple = multiple;
	}

	public static String getCurrAppId() {
		return currAppId;
	}

	public static void setCurrAppId(String currAppId) {
		MultipleManager.currAppId = currAppId;
	}

	public static void setMultBasePath(String multBasePath) {
		MultipleManager.multBasePath = multBasePath;
	}

	public static MultipleAppConfig getAppConfig(String appId) {
		return appConfigs.get(appId);
	}

	public static void putAppConfig(String appId, MultipleAppConfig config) {
		appConfigs.put(appId, config);
	}

	public static String getCurrRequestHost() {
		// Throws NullPointerException when no config is registered for currAppId, including when
		// currAppId is null.
		return getAppConfig(currAppId).getRequestHost();
	}

	public static String getCurrRequestPath() {
		return getAppConfig(currAppId).getRequestPath();
	}

	public static String getCurrRequestServlet() {
		return getAppConfig(currAppId).getRequestServlet();
	}
}
