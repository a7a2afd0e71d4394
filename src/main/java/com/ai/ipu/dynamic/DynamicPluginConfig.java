/*
 * Reads an XML plugin registry into a class-wide map from plugin name to DynamicPlugin, built
 * lazily on first request. getAllCountConfig parses only while the map is still null, rechecking
 * under a class lock, and getCountConfig wraps it so any parse or I/O error becomes a null result.
 * The registry is looked up first as a class-loader resource and then as a plain file path.
 */
package com.ai.ipu.dynamic;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 插件注册文件的解析
 */
public class DynamicPluginConfig {

	private static String DYNAMIC_PLUGIN_FILE = "";
	private static String TAG_ELEMENT = "plugin";
	private static String ATTR_NAME = "name";
	private static String ATTR_DESC = "desc";
	private static String ATTR_PATH = "path";
	private static String ATTR_CLASS = "class";
	private static String ATTR_METHOD = "method";
	private static String ATTR_VERSION = "version";
	/**
	 * Name-to-plugin map. It stays null until parsing reaches START_DOCUMENT, and
	 * getAllCountConfig tests this null to decide whether to parse.
	 */
	private static HashMap<String, DynamicPlugin> countConfigMap = null;
	
	/**
	 * 解析PLUGIN XML
	 * @throws Exception
	 */
	private static void parse() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// The class-loader resource wins; the file-system path is tried only when no resource by
		// that name is found.
		InputStream in = DynamicPluginConfig.class.getClassLoader().getResourceAsStream(DYNAMIC_PLUGIN_FILE);
		if(in == null) {
			in = new FileInputStream(new File(DYNAMIC_PLUGIN_FILE));
		}
		parser.setInput(in, "UTF-8");
		// Holds the plugin element currently open. It is created at the element's start tag and
		// stored at the matching end tag, so attributes are only ever read from start tags.
		DynamicPlugin config = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				countConfigMap = new HashMap<String, DynamicPlugin>();
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if (TAG_ELEMENT.equals(tag)) {
					String name = parser.getAttributeValue(null, ATTR_NAME);
					String desc = parser.getAttributeValue(null, ATTR_DESC);
					String path = parser.getAttributeValue(null, ATTR_PATH);
					String clas = parser.getAttributeValue(null, ATTR_CLASS);
					String method = parser.getAttributeValue(null, ATTR_METHOD);
					String version = parser.getAttributeValue(null, ATTR_VERSION);
					config = new DynamicPlugin(name, desc,path, clas, method, version);
				}
				break;
			case XmlPullParser.END_TAG:
				String endTAG = parser.getName();
				if (TAG_ELEMENT.equals(endTAG)) {
					if (config != null) {
						// Keyed by the name attribute, so a later element with the same name
						// replaces an earlier one. An element without a name attribute is stored
						// under a null key.
						countConfigMap.put(config.getName(), config);
					}
					config = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * 获取所有终端定义的plugin
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String, DynamicPlugin> getAllCountConfig()
			throws Exception {
		if (countConfigMap == null) {
			synchronized(DynamicPluginConfig.class) {
				// Checked again inside the lock so that two threads which both saw null do not
				// both parse.
				if (countConfigMap == null) {
					parse();
				}
			}
		}
		return countConfigMap;
	}

	/**
	 * 根据插件名获取对应的配置对象
	 * @param pluginName 插件名
	 * @return
	 */
	public static DynamicPlugin getCountConfig(String pluginName) {
		DynamicPlugin plugin = null;
		try {
			plugin = getAllCountConfig().get(pluginName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plugin;
	}

}
