/*
 * Per-directory cache of name/value pairs from server-config.xml. getInstance keys the cache by
 * TemplateManager's current base path, so a new base path yields a different instance, and refresh
 * drops only the current one. readElements and openResource are package-level helpers that read
 * any XML file under a base path. They read from the classpath when the path starts with assets
 * and from the file system otherwise. Both static cache methods synchronize on the class, which
 * guards the map.
 */
package com.ai.ipu.mobile.frame.config;

import android.util.Xml;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 模板资源的服务配置，读取资源目录下的server-config.xml
 */
public class ServerConfig {
	private static String CONFIG_FILE = "server-config.xml";
	private static String TAG_ELEMENT = "config";
	private static String ATTR_NAME = "name";
	private static String ATTR_VALUE = "value";

	/** 按资源目录缓存 */
	private static Map<String, ServerConfig> configs = new HashMap<String, ServerConfig>();

	private Map<String, String> values = new HashMap<String, String>();

	private ServerConfig(String basePath) throws Exception {
		for (Map<String, String> element : readElements(basePath, CONFIG_FILE, TAG_ELEMENT)) {
			// A repeated name keeps the last value; an element without a name attribute is stored
			// under the null key.
			values.put(element.get(ATTR_NAME), element.get(ATTR_VALUE));
		}
	}

	/**
	 * 资源下载后调用：当前资源目录的配置下次取用时重新读取
	 */
	public static synchronized void refresh() {
		// Only the current base path's entry is removed; the next getInstance rebuilds it from the
		// file.
		configs.remove(TemplateManager.getBasePath());
	}

	/**
	 * 获取当前资源目录的配置
	 */
	public static synchronized ServerConfig getInstance() throws Exception {
		String basePath = TemplateManager.getBasePath();
		ServerConfig config = configs.get(basePath);
		if (config == null) {
			// Construction reads the file, so a missing file throws here and nothing is cached;
			// the next call tries again.
			config = new ServerConfig(basePath);
			configs.put(basePath, config);
		}
		return config;
	}

	public String getValue(String name) {
		return values.get(name);
	}

	/**
	 * 读取资源目录下配置文件中每个tag元素的属性
	 */
	static List<Map<String, String>> readElements(String basePath, String name, String tag) throws Exception {
		List<Map<String, String>> elements = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		InputStream inputStream = openResource(basePath, name);
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					Map<String, String> attributes = new HashMap<String, String>();
					// Every attribute is kept by name, so callers pick whichever attributes their
					// tag uses.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					elements.add(attributes);
				}
				eventType = parser.next();
			}
		} finally {
			inputStream.close();
		}
		return elements;
	}

	/**
	 * 打开资源目录下的文件：目录以assets开头时从classpath读取，否则读取文件
	 */
	static InputStream openResource(String basePath, String name) throws Exception {
		String path = FileUtil.connectFilePath(basePath, name);
		// A null base path goes to the file system branch.
		if (basePath != null && basePath.startsWith("assets")) {
			InputStream inputStream = ServerConfig.class.getClassLoader().getResourceAsStream(path);
			// getResourceAsStream returns null for a missing resource; this turns that into
			// FileNotFoundException, matching the file branch.
			if (inputStream == null) {
				throw new FileNotFoundException(path);
			}
			return inputStream;
		}
		return new FileInputStream(path);
	}
}
