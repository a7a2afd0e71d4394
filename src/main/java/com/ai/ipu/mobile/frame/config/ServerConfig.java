package com.ai.ipu.mobile.frame.config;

import android.util.Xml;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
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
		XmlPullParser parser = Xml.newPullParser();
		InputStream inputStream = openResource(basePath, CONFIG_FILE);
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && TAG_ELEMENT.equals(parser.getName())) {
					values.put(parser.getAttributeValue(null, ATTR_NAME), parser.getAttributeValue(null, ATTR_VALUE));
				}
				eventType = parser.next();
			}
		} finally {
			inputStream.close();
		}
	}

	/**
	 * 获取当前资源目录的配置
	 */
	public static synchronized ServerConfig getInstance() throws Exception {
		String basePath = TemplateManager.getBasePath();
		ServerConfig config = configs.get(basePath);
		if (config == null) {
			config = new ServerConfig(basePath);
			configs.put(basePath, config);
		}
		return config;
	}

	public String getValue(String name) {
		return values.get(name);
	}

	/**
	 * 打开资源目录下的文件：目录以assets开头时从classpath读取，否则读取文件
	 */
	static InputStream openResource(String basePath, String name) throws Exception {
		String path = FileUtil.connectFilePath(basePath, name);
		if (basePath != null && basePath.startsWith("assets")) {
			InputStream inputStream = ServerConfig.class.getClassLoader().getResourceAsStream(path);
			if (inputStream == null) {
				throw new FileNotFoundException(path);
			}
			return inputStream;
		}
		return new FileInputStream(path);
	}
}
