/*
 * Records a resource version string for the current app ID. The setter writes it both to a static
 * in-memory map and to shared preferences, and the getter reads the map first and falls back to
 * preferences.
 */
package com.sylaza.mobile.frame.multiple;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * app的版本号记录类，按当前应用ID记录资源版本号
 */

public class MultipleAppRecord {
	
 	private static Map<String,String> resVersions = new HashMap<String,String>();
	private static final String MULTIPLE_APP_RECORD = "MULTIPLE_APP_RECORD";
	
	
	/**
 	 * 描述：设置当前版本号
	 */
	public static void setResVersion(ContextWrapper ctx,String resVersion){
 		resVersions.put(MultipleManager.getCurrAppId(), resVersion);
		SharedPrefUtil.put(MULTIPLE_APP_RECORD, MultipleManager.getCurrAppId(), resVersion);
 	}
	
	/**
 	 * 描述：获取版本号，内存中没有时从SharedPreferences读取
 	 * @return String    返回类型
	 */
	public static String getResVersion(ContextWrapper ctx){
 		String resVersion = resVersions.get(MultipleManager.getCurrAppId());
		if (resVersion==null) {
 			// A value found in preferences is not put back into the map, so each later miss reads
 			// preferences again; when nothing is stored, the empty default is returned.
 			resVersion = SharedPrefUtil.get(MULTIPLE_APP_RECORD, MultipleManager.getCurrAppId(),"");
		}
		return resVersion;
 	}
	
}
