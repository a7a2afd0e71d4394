/*
 * Tracks resource versions on both sides. The server side is a map from resource path to version,
 * fetched by a POST with action getResVersion. The local side is the downloaded version per path,
 * kept in SharedPreferences. In sub-application mode each side is kept per current app id: one
 * remote map per id and a preferences file whose name carries the id. isUpdateResource compares
 * the two sides and stores the number of differing paths in updateCount.
 */
package com.ai.ipu.mobile.frame.template;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ailk.common.data.impl.DataMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源版本管理：服务端资源版本(路径 -> md5)和本地已下载的版本
 */
public class ResVersionManager {
	private static final String RES_VERSION_RECORD = "RES_VERSION_RECORD";

	/** 主应用的服务端资源版本 */
	public static Map<String, ?> remoteResVersions;
	/** 子应用的服务端资源版本，按应用ID */
	public static Map<String, Map<String, ?>> multipleRemoteResVersions = new HashMap<String, Map<String, ?>>();
	/** 需要更新的资源数 */
	public static int updateCount;

	/**
	 * 从服务端取资源版本，并记下供下载使用
	 */
	public static Map<String, ?> getRemoteResVersions() throws Exception {
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "getResVersion");
		String encode = MobileConfig.getInstance().getEncode();
		String postData = HttpTool.urlEncode(HttpTool.toQueryString(param), encode);
		String result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), postData, "POST");
		// The response body is wrapped as a DataMap whose keys are resource paths.
		Map<String, ?> versions = new DataMap(result);
		// The map is stored where getRemoteResVersion looks it up, so the mode and the current app
		// id must not change between the fetch and the lookup.
		if (MultipleManager.isMultiple()) {
			multipleRemoteResVersions.put(MultipleManager.getCurrAppId(), versions);
		} else {
			remoteResVersions = versions;
		}
		return versions;
	}

	/**
	 * 统计服务端版本与本地版本不同的资源数，有则需要更新
	 */
	public static boolean isUpdateResource(Map<String, ?> versions) {
		int count = 0;
		for (Map.Entry<String, ?> entry : versions.entrySet()) {
			// Values are compared as strings. A path never downloaded has local version "", so it
			// always counts. For example, remote {a: v1, b: v2} with local a=v1 gives updateCount
			// 1.
			if (!String.valueOf(entry.getValue()).equals(getLocalResVersion(entry.getKey()))) {
				count++;
			}
		}
		updateCount = count;
		return updateCount > 0;
	}

	/** 服务端的资源版本，没有时返回"" */
	public static String getRemoteResVersion(String path) {
		Map<String, ?> versions = MultipleManager.isMultiple()
				? multipleRemoteResVersions.get(MultipleManager.getCurrAppId()) : remoteResVersions;
		// A map that was never fetched and a path missing from the map both give "".
		Object version = versions == null ? null : versions.get(path);
		return version == null ? "" : version.toString();
	}

	/** 本地的资源版本，没有时返回"" */
	public static String getLocalResVersion(String path) {
		return SharedPrefUtil.get(getRecordName(), path, "");
	}

	public static void setLocalResVersion(String path, String version) {
		SharedPrefUtil.put(getRecordName(), path, version);
	}

	/** 子应用各用一个SharedPreferences文件 */
	private static String getRecordName() {
		// For example, app id x1 uses the file RES_VERSION_RECORD_x1.
		return MultipleManager.isMultiple() ? RES_VERSION_RECORD + "_" + MultipleManager.getCurrAppId()
				: RES_VERSION_RECORD;
	}
}
