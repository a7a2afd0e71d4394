package com.ai.ipu.mobile.frame.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;

/**
 * 插件接口<br>
 * 内部的业务插件的父接口，所有插件必须实现此接口
 * 
 * 
 */
public interface IPlugin {

	/**
	 * 回调处理
	 * 
	 * @param data
	 */
	void callback(String data) throws Exception;

	/**
	 * 设置回调函数
	 * 
	 * @param callback
	 */
	void setCallback(String callback);

	/**
	 * 设置IpuMobile
	 * 
	 * @param ipuMobile
	 */
	void setIpuMobile(IIpuMobile ipuMobile);

	/**
	 * Lifecycle hooks, forwarded from the hosting page.
	 */
	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	/**
	 * 统一处理带返回结果的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	void onActivityResult(int requestCode, int resultCode, Intent intent);
}
