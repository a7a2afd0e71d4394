/*
 * Maps page names to a template path and an optional data action, read from server-page.xml in the
 * current resource directory. Instances are cached per base path. getConfig returns the cached one
 * or falls through to getInstance, which always parses the file again and replaces the cache
 * entry, so getInstance also serves as a forced reload. The template and data lookups share one
 * parsed instance.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面配置，读取资源目录下的server-page.xml：页面名 -> 模板路径和数据动作
 */
public class ServerPageConfig {
	private static String PAGE_FILE = "server-page.xml";
	private static String TAG_ELEMENT = "page";
	private static String ATTR_NAME = "name";
	private static String ATTR_TEMPLATE = "template";
	private static String ATTR_DATA = "data";

	/** 按资源目录缓存 */
	private static Map<String, ServerPageConfig> configs = new HashMap<String, ServerPageConfig>();

	private Map<String, String> templates = new HashMap<String, String>();
	private Map<String, String> datas = new HashMap<String, String>();

	private ServerPageConfig(String basePath) throws Exception {
		for (Map<String, String> element : ServerConfig.readElements(basePath, PAGE_FILE, TAG_ELEMENT)) {
			String name = element.get(ATTR_NAME);
			templates.put(name, element.get(ATTR_TEMPLATE));
			// The null stored for an empty data attribute matches what the map returns for a page
			// that is not listed, so getData callers only need to test for null.
			String data = element.get(ATTR_DATA);
			// data=""表示页面没有数据动作
			datas.put(name, "".equals(data) ? null : data);
		}
	}

	/**
	 * 从当前资源目录重新读取页面配置(资源下载后调用以强制刷新)
	 */
	public static synchronized ServerPageConfig getInstance() throws Exception {
		String basePath = TemplateManager.getBasePath();
		ServerPageConfig config = new ServerPageConfig(basePath);
		configs.put(basePath, config);
		return config;
	}

	private static synchronized ServerPageConfig getConfig() throws Exception {
		ServerPageConfig config = configs.get(TemplateManager.getBasePath());
		// getInstance takes the same class lock, so this nested call is reentrant and the
		// check-then-load step stays atomic.
		return config == null ? getInstance() : config;
	}

	/** 页面的模板路径(相对资源目录) */
	public static String getTemplate(String page) throws Exception {
		return getConfig().templates.get(page);
	}

	/** 页面的数据动作，没有时返回null */
	public static String getData(String page) throws Exception {
		return getConfig().datas.get(page);
	}
}
