/*
 * Maps business action names to a class name and a method name read from server-data.xml in the
 * current resource directory. One parsed instance is cached per base path taken from
 * TemplateManager; getConfig builds it on first use, and refresh drops the entry for the current
 * path so the next lookup reads the file again. Both lookups go through the same synchronized
 * getConfig, so a class and its method always come from the same read of the file.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地业务动作配置，读取资源目录下的server-data.xml：动作名 -> 类和方法
 */
public class ServerDataConfig {
	private static String DATA_FILE = "server-data.xml";
	private static String TAG_ELEMENT = "action";
	private static String ATTR_NAME = "name";
	private static String ATTR_CLASS = "class";
	private static String ATTR_METHOD = "method";

	/** 按资源目录缓存 */
	private static Map<String, ServerDataConfig> configs = new HashMap<String, ServerDataConfig>();

	/**
	 * Both maps are keyed by the action name; if the file repeats a name, the last element's
	 * values win.
	 */
	private Map<String, String> classes = new HashMap<String, String>();
	private Map<String, String> methods = new HashMap<String, String>();

	private ServerDataConfig(String basePath) throws Exception {
		for (Map<String, String> element : ServerConfig.readElements(basePath, DATA_FILE, TAG_ELEMENT)) {
			String name = element.get(ATTR_NAME);
			classes.put(name, element.get(ATTR_CLASS));
			methods.put(name, element.get(ATTR_METHOD));
		}
	}

	/**
	 * 资源下载后调用：当前资源目录的配置下次取用时重新读取
	 */
	public static synchronized void refresh() {
		// Only the entry for the current base path is dropped; cached configs for other resource
		// directories stay in place.
		configs.remove(TemplateManager.getBasePath());
	}

	private static synchronized ServerDataConfig getConfig() throws Exception {
		String basePath = TemplateManager.getBasePath();
		ServerDataConfig config = configs.get(basePath);
		if (config == null) {
			config = new ServerDataConfig(basePath);
			configs.put(basePath, config);
		}
		return config;
	}

	/** 动作对应的类名，没有配置时返回null */
	public static String getActionClass(String action) throws Exception {
		return getConfig().classes.get(action);
	}

	public static String getActionMethod(String action) throws Exception {
		return getConfig().methods.get(action);
	}
}
