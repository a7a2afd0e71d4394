/*
 * Parses plugin descriptions from an XML source into a map of DynamicPlugin keyed by name, built
 * lazily on first access. The source is first looked up on the class loader and then opened as a
 * file path. Each plugin element's name, desc, path, class, method and version attributes become
 * one entry, which is stored when the element's end tag arrives. getCountConfig turns any parse
 * failure into a printed stack trace and a null result.
 */
package com.ai.ipu.mobile.dynamic;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 动态插件解析类
 *
 *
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
	 * Stays null until parse first runs; getAllCountConfig treats null as "not yet parsed".
	 */
	private static HashMap<String, DynamicPlugin> countConfigMap = null;

	private static void parse() throws Exception {

		XmlPullParser parser = Xml.newPullParser();

		// A classpath resource takes priority. Only when it is not found is the same string opened
		// as a file, and a missing file makes FileInputStream throw FileNotFoundException.
		InputStream inputStream = DynamicPluginConfig.class.getClassLoader().getResourceAsStream(DYNAMIC_PLUGIN_FILE);
		if (inputStream == null) {
			inputStream = new FileInputStream(new File(DYNAMIC_PLUGIN_FILE));
		}

		parser.setInput(inputStream, "UTF-8");

		int eventType = parser.getEventType();
		DynamicPlugin config = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The map is created at document start, so its entries come only from this parse.
				countConfigMap = new HashMap<String, DynamicPlugin>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if (TAG_ELEMENT.equals(tagName)) {
					String name = parser.getAttributeValue(null, ATTR_NAME);
					String desc = parser.getAttributeValue(null, ATTR_DESC);
					String path = parser.getAttributeValue(null, ATTR_PATH);
					String clazz = parser.getAttributeValue(null, ATTR_CLASS);
					String method = parser.getAttributeValue(null,  ATTR_METHOD);
					String version =parser.getAttributeValue(null,  ATTR_VERSION);
					config = new DynamicPlugin(name, desc, path, clazz,method,version);
				}
				break;
			case XmlPullParser.END_TAG:
				String endTag = parser.getName();
				if (TAG_ELEMENT.equals(endTag)) {
					// A plugin is stored only on its matching end tag. A repeated name overwrites
					// the earlier entry, and resetting config stops a stray end tag from storing
					// anything.
					if (config != null) {
						countConfigMap.put(config.getName(), config);
					}
					config = null;
				}
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * 获取所有配置对象
	 * 
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String, DynamicPlugin> getAllCountConfig() throws Exception {
		// Double-checked locking: the outer test skips the lock once the map exists, and the inner
		// test stops a thread that waited on the lock from parsing a second time.
		if (countConfigMap == null) {
            synchronized (DynamicPluginConfig.class) {
                if (countConfigMap == null) {
                    parse();
                }
            }
		}

		return countConfigMap;
	}

	/**
	 * 获取某一个配置对象
	 * 
	 * @param countName
	 * @return
	 */
	public static DynamicPlugin getCountConfig(String countName) {
        DynamicPlugin result;
		try {
			result = getAllCountConfig().get(countName);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;           
		}     
       
		return result;
	}

}
