/*
 * Contract a plugin implements so the framework can inject its callback name and mobile instance,
 * forward Activity lifecycle and result events to it, and deliver a result string through
 * callback.
 */
package com.sylaza.mobile.frame.plugin;

import android.content.Intent;

import com.sylaza.mobile.frame.IWadeMobile;

/**
 * 插件的接口
 */
public interface IPlugin {
	
	/**
	 * 回调方法
	  */
	public void callback(String result) throws Exception;
	
	public void onPause();
	
	public void onResume();
	
	public void onDestroy();

	public void onStop();
	
	/** 回调,处理Activity返回的结果 */  
    public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * 设置回调函数
	 */
	public void setCallback(String callback);
	
	/**
	 * 设置IWadeMobile实例
	  */
	public void setWademobile(IWadeMobile wm);
}
