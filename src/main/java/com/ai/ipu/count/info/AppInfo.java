/*
 * Singleton that reads the host app's label, version name and package name through the
 * PackageManager. getAppInfo joins these three with ### for the device report. getInstance
 * refreshes the shared instance's context from IpuCount.getContext on every call, so IpuCount must
 * hold a context before any getter runs.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ai.ipu.count.IpuCount;

/**
 * 获取目标app相关信息.<br>
 * 用于产生埋点详细信息<br>
 */
public class AppInfo{
	private static class InstanceHolder{
		private static AppInfo instance = new AppInfo();
	}
	private AppInfo(){}
	
	public static AppInfo getInstance(){
		AppInfo info = InstanceHolder.instance;
		// Overwrites the context on every call, so a context set through setContext lasts only
		// until the next getInstance call.
		info.context=IpuCount.getContext();
		return info;
	}
	
	private Context context;
	protected final String TAG = getClass().getSimpleName();
	/**
	 * 当前运行的容器，供给下面的方法使用
	 * @param context
	 */
	public static void setContext(Context context){
		AppInfo appInfo = AppInfo.getInstance();
		appInfo.context = context;
	}

	/**
	 * 获得目标APP名字
	 * @return app名字
	 * @throws PackageManager.NameNotFoundException
	 */
	public String getAppName() throws PackageManager.NameNotFoundException{
		// NameNotFoundException propagates to the caller here, unlike getAppVersion, which falls
		// back to a default.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.getPackageName(), 0);    
		return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
	}
	
	public String getPackageName(){
		return context.getApplicationInfo().packageName;
	}
	
	/**
	 * 获得appname appversion还有包名
	 * @return 以###分隔的app信息
	 * @throws PackageManager.NameNotFoundException
	 */
	public String getAppInfo() throws PackageManager.NameNotFoundException{
		StringBuilder sf = new StringBuilder();
		// Example result: "Demo###2.1###com.example.demo". A failed app-name lookup throws before
		// anything is returned.
		sf.append(this.getAppName()).append("###");
		sf.append(this.getAppVersion()).append("###");
		sf.append(this.getPackageName());
		return sf.toString();
	}
	
	/**
	 * 获取app的版本号
	 * @return 版本号，获取不到时为1.0
	 */
	public String getAppVersion() {
		// Returned unchanged when the package lookup throws NameNotFoundException.
		String verName = "1.0";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (IpuCount.isLoggingEnable()) {	
				Log.i(TAG, "No app version found");
			}
			
		}
		return verName;
	}

	
}
