/*
 * Singleton view of the name/value pairs in mobile-config.xml, parsed once on the first
 * getInstance call. The getters read that map. The URL-related ones switch to the current
 * sub-app's settings from MultipleManager when multiple-app mode is on. getInstance must run
 * first, since configMap stays null until it parses.
 */
package com.ai.ipu.mobile.frame.config;

import android.util.Xml;

import com.ai.ipu.mobile.frame.multiple.MultipleAppConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 移动端配置，读取assets/mobile-config.xml
 */
public class MobileConfig {
	private static String CONFIG_FILE = "assets/mobile-config.xml";
	private static String TAG_ELEMENT = "config";
	private static String ATTR_NAME = "name";
	private static String ATTR_VALUE = "value";

	/**
	 * The instance holds no state; all values live in the static configMap.
	 */
	private static MobileConfig instance = new MobileConfig();
	private static Map<String, String> configMap = null;

	private MobileConfig() {
	}

	private static void parse() throws Exception {
		XmlPullParser parser = Xml.newPullParser();

		// Classpath first, then a file at the same relative path.
		InputStream inputStream = MobileConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (inputStream == null) {
			inputStream = new FileInputStream(new File(CONFIG_FILE));
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && TAG_ELEMENT.equals(parser.getName())) {
					// A repeated name keeps the last value, and an element without a value
					// attribute stores null.
					map.put(parser.getAttributeValue(null, ATTR_NAME), parser.getAttributeValue(null, ATTR_VALUE));
				}
				eventType = parser.next();
			}
		} finally {
			inputStream.close();
		}
		// Assigned only after parsing succeeds, so a failed read leaves configMap null and the
		// next getInstance tries again.
		configMap = map;
	}

	/**
	 * 获取配置对象，首次调用时解析配置文件
	 */
	public static MobileConfig getInstance() {
		if (configMap == null) {
			synchronized (MobileConfig.class) {
				if (configMap == null) {
					try {
						parse();
					} catch (Exception e) {
						// Parse failures become an unchecked exception, so getInstance callers
						// need not declare one.
						throw new IllegalStateException("读取" + CONFIG_FILE + "失败", e);
					}
				}
			}
		}
		return instance;
	}

	public String getConfigValue(String name) {
		return configMap.get(name);
	}

	public String getConfigValue(String name, String defValue) {
		// The default applies only when the key is absent or maps to null, not when the value is
		// empty.
		String value = configMap.get(name);
		return value == null ? defValue : value;
	}

	/** 请求地址：host+path+servlet，子应用模式取当前子应用的配置 */
	public String getRequestUrl() {
		if (MultipleManager.isMultiple()) {
			return MultipleManager.getCurrRequestHost() + MultipleManager.getCurrRequestPath()
					+ MultipleManager.getCurrRequestServlet();
		}
		return getRequestBaseUrl() + getConfigValue("request_servlet", "");
	}

	/** 请求根地址：host+path */
	public String getRequestBaseUrl() {
		if (MultipleManager.isMultiple()) {
			return MultipleManager.getCurrRequestHost() + MultipleManager.getCurrRequestPath();
		}
		return getConfigValue("request_host", "") + getConfigValue("request_path", "");
	}

	/** 资源下载地址 */
	public String getResUrl() {
		if (MultipleManager.isMultiple()) {
			return getCurrAppConfig().getResHost();
		}
		return getConfigValue("res_host");
	}

	/** 应用资源目录名，没有配置时返回"" */
	public String getAppPath() {
		String appPath = MultipleManager.isMultiple() ? getCurrAppConfig().getAppPath() : getConfigValue("app_path");
		// Null from either source becomes an empty string.
		return appPath == null ? "" : appPath;
	}

	public String getRemoteUrl() {
		return getConfigValue("remote_url");
	}

	public String getUpdateUrl() {
		return getConfigValue("update_url");
	}

	public boolean isForceUpdate() {
		// Only the exact lowercase "true" enables forced update.
		return "true".equals(getConfigValue("force_update"));
	}

	public String getEncode() {
		// Defaults to UTF-8; it is the charset used for request encoding and page loading.
		return getConfigValue("encode", "UTF-8");
	}

	/** 需要校验md5的文件后缀，如".js,.html" */
	public String getCheckMD5File() {
		return getConfigValue("check_md5_file");
	}

	public String getCountHost() {
		return getConfigValue("count_host");
	}

	public String getCountPort() {
		return getConfigValue("count_port");
	}

	/** 动态插件管理地址，没有配置时返回null */
	public String getPluginManagerUrl() {
		return getConfigValue("plugin_manager_url");
	}

	private MultipleAppConfig getCurrAppConfig() {
		return MultipleManager.getAppConfig(MultipleManager.getCurrAppId());
	}
}
