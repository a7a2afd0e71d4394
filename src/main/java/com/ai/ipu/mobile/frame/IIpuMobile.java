/*
 * Contract for a framework window that hosts web views. It gives plugins the activity, page stack,
 * current web view, plugin manager and client, plus a hook to intercept plugin errors.
 */
package com.ai.ipu.mobile.frame;

import android.app.Activity;

import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

import org.json.JSONArray;

/**
 * 框架窗口：承载WebView并为插件提供运行环境
 */
public interface IIpuMobile {

	Activity getActivity();

	FlipperLayout getFlipperLayout();

	IpuWebView getCurrentWebView();

	PluginManager getPluginManager() throws Exception;

	IpuMobileClient getIpuMobileClient();

	/**
	 * 插件执行出错时的扩展点
	 * 
	 * @return 是否已处理，未处理时错误回传给页面
	 */
	boolean pluginError(Throwable e, String action, JSONArray args);
}
