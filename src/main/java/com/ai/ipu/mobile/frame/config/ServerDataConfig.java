package com.ai.ipu.mobile.frame.config;

import android.util.Xml;

import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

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

	private Map<String, String> classes = new HashMap<String, String>();
	private Map<String, String> methods = new HashMap<String, String>();

	private ServerDataConfig(String basePath) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		InputStream inputStream = ServerConfig.openResource(basePath, DATA_FILE);
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && TAG_ELEMENT.equals(parser.getName())) {
					String name = parser.getAttributeValue(null, ATTR_NAME);
					classes.put(name, parser.getAttributeValue(null, ATTR_CLASS));
					methods.put(name, parser.getAttributeValue(null, ATTR_METHOD));
				}
				eventType = parser.next();
			}
		} finally {
			inputStream.close();
		}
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
