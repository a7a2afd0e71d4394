/*
 * Maps action names to a plugin class, method and singleInstance flag read from mobile-action.xml.
 * The file is parsed once, on the first lookup, and the three public getters read fields of the
 * same cached entry. Names are stored uppercased, so a lookup only matches when callers pass the
 * action name in uppercase.
 */
package com.ai.ipu.mobile.frame.config;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 插件动作配置，读取assets/mobile-action.xml，动作名按大写保存
 */
public class MobileActionConfig {
	/**
	 * Looked up on the classpath first, then as a file at the same relative path.
	 */
	private static String ACTION_FILE = "assets/mobile-action.xml";
	private static String TAG_ELEMENT = "action";
	private static String ATTR_NAME = "name";
	private static String ATTR_CLASS = "class";
	private static String ATTR_METHOD = "method";
	private static String ATTR_SINGLE_INSTANCE = "singleInstance";

	/** 动作名(大写) -> {class, method, singleInstance} */
	private static Map<String, String[]> actionMap = null;

	private static void parse() throws Exception {
		XmlPullParser parser = Xml.newPullParser();

		InputStream inputStream = MobileActionConfig.class.getClassLoader().getResourceAsStream(ACTION_FILE);
		if (inputStream == null) {
			inputStream = new FileInputStream(new File(ACTION_FILE));
		}
		Map<String, String[]> map = new HashMap<String, String[]>();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && TAG_ELEMENT.equals(parser.getName())) {
					// An action element without a name attribute throws NullPointerException; a
					// repeated name keeps the last entry.
					map.put(parser.getAttributeValue(null, ATTR_NAME).toUpperCase(), new String[] {
							parser.getAttributeValue(null, ATTR_CLASS),
							parser.getAttributeValue(null, ATTR_METHOD),
							parser.getAttributeValue(null, ATTR_SINGLE_INSTANCE) });
				}
				eventType = parser.next();
			}
		} finally {
			inputStream.close();
		}
		// The map is assigned only after a full parse, so a failed parse leaves actionMap null and
		// the next lookup tries again.
		actionMap = map;
	}

	private static String[] getAction(String action) throws Exception {
		if (actionMap == null) {
			// The second null check keeps two threads that both saw null from parsing twice.
			synchronized (MobileActionConfig.class) {
				if (actionMap == null) {
					parse();
				}
			}
		}
		return actionMap.get(action);
	}

	/** 动作对应的插件类名，没有配置时返回null */
	public static String getActionClass(String action) throws Exception {
		String[] config = getAction(action);
		return config == null ? null : config[0];
	}

	public static String getActionMethod(String action) throws Exception {
		String[] config = getAction(action);
		return config == null ? null : config[1];
	}

	/** 插件是否单例，默认true */
	public static boolean isActionSingleInstance(String action) throws Exception {
		String[] config = getAction(action);
		// A missing action or a missing attribute counts as single instance; only the exact string
		// "false" turns it off.
		return config == null || !"false".equals(config[2]);
	}
}
