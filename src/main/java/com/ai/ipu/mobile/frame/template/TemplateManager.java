/*
 * Keeps the resource base path and DES resource key as static state, either as single values or
 * per app id when MultipleManager reports multiple mode, so each getter answers for whichever app
 * is current at call time. It also holds the last started downloader; interrupteDownloadResource
 * and getDownloadCount depend on downloadResource having run first.
 */
package com.ai.ipu.mobile.frame.template;

import android.app.Activity;
import android.os.Handler;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

public class TemplateManager {
	
	/**
	 * Null until downloadResource runs, so interrupting or reading the count earlier throws
	 * NullPointerException.
	 */
	private static TemplateDownloader downloader;
	
	private static String basePath;
	private static Key resKey;
	/**
	 * Keyed by MultipleManager.getCurrAppId(); filled by initBasePath and initResKey while
	 * multiple mode is on.
	 */
	private static Map<String,String> multipleBasePaths = new HashMap<String,String>();
	private static Map<String,Key> multipleResKeys = new HashMap<String,Key>();
	
	public static void downloadResource(Activity context, Handler handler) throws Exception {
		// The completion callback is empty, so callers learn of progress only through the handler
		// passed in.
		downloader = new TemplateDownloader(context, handler) {
			protected void downloadComplete() {
			}
		};
		downloader.downloadResource();
	}
	
	public static void interrupteDownloadResource() {
		downloader.interrupt();
	}

	public static void initBasePath(String basePath) {
		if(MultipleManager.isMultiple()){
			multipleBasePaths.put(MultipleManager.getCurrAppId(), basePath);
		}else{
			TemplateManager.basePath = basePath;
		}
	}

	public static String getBasePath() {
		// In multiple mode this is null for any app id that never had initBasePath called while it
		// was current.
		return MultipleManager.isMultiple() ? multipleBasePaths.get(MultipleManager.getCurrAppId()) : basePath;
	}

	public static String getResBaseUrl() {
		String baseUrl = MobileConfig.getInstance().getResUrl();
		// An unset or empty resource URL falls back to the request base URL.
		if (null == baseUrl || baseUrl.isEmpty()) {
			baseUrl = MobileConfig.getInstance().getRequestBaseUrl();
		}
		return baseUrl;
	}

	public static void initResKey(String resKey) throws Exception {
		if(MultipleManager.isMultiple()){
			// If DES.getKey throws, nothing is stored and the previous key for that app stays.
			multipleResKeys.put(MultipleManager.getCurrAppId(), DES.getKey(resKey));
		}else{
			TemplateManager.resKey = DES.getKey(resKey);
		}
	}

	public static Key getResKey() {
		return  MultipleManager.isMultiple() ? multipleResKeys.get(MultipleManager.getCurrAppId()) : resKey;
	}
	
	public static int getDownloadCount() {
		return downloader.getDownloadCount();
	}

}
