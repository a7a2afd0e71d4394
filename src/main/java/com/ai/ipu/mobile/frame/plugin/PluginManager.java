/*
 * Creates plugins by reflection, caches single-instance ones per class, and keeps a list of
 * handed-out plugins, each tied to the window it was last bound to. getPlugin rebinds a cached
 * plugin to the current window and moves it to the end of the list; getPlugins and removePlugins
 * select plugins by that window. execute runs an action through PluginExecute and turns any
 * Throwable into a page callback unless the window's pluginError reports that it handled it.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;

import com.ai.ipu.mobile.frame.IIpuBasicApplication;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 插件管理：创建和缓存插件实例，执行页面调用的动作
 */
public class PluginManager {

	private static final String TAG = PluginManager.class.getSimpleName();

	private IIpuBasicApplication application;

	/**
	 * Keyed by plugin class; only plugins requested with singleInstance true are kept here.
	 */
	private Map<Class<?>, Plugin> singleInstances = new HashMap<Class<?>, Plugin>();

	/**
	 * Holds every plugin handed out, single or not; a cached plugin appears at most once because
	 * it is removed before being added again.
	 */
	private List<Plugin> plugins = new ArrayList<Plugin>();

	public PluginManager(IIpuBasicApplication application) {
		this.application = application;
	}

	/**
	 * 当前窗口
	 */
	public Activity getContext() {
		return application.getCurrentIpuMobile().getActivity();
	}

	@SuppressWarnings("unchecked")
	public <T> T getPlugin(Class<T> clazz) throws Exception {
		return (T) getPlugin(clazz, true);
	}

	/**
	 * 取插件实例，单实例的插件绑定到当前窗口
	 */
	public Object getPlugin(Class<?> clazz, boolean singleInstance) throws Exception {
		IIpuMobile ipumobile = application.getCurrentIpuMobile();
		Plugin plugin = singleInstance ? singleInstances.get(clazz) : null;
		if (plugin == null) {
			// Each plugin class needs a public constructor taking IIpuMobile; otherwise
			// getConstructor throws NoSuchMethodException.
			plugin = (Plugin) clazz.getConstructor(IIpuMobile.class).newInstance(ipumobile);
			if (singleInstance) {
				singleInstances.put(clazz, plugin);
			}
		} else {
			// A reused plugin is rebound to the current window, so its context and callback target
			// follow the latest caller.
			plugin.setIpuMobile(ipumobile);
			plugins.remove(plugin);
		}
		plugins.add(plugin);
		return plugin;
	}

	/**
	 * 动作方法：参数为JSONArray的同名方法
	 */
	public Method getMethod(Class<?> clazz, String methodName) throws Exception {
		try {
			// Only public methods, inherited ones included, with exactly one JSONArray parameter
			// match; any other signature yields null.
			return clazz.getMethod(methodName, JSONArray.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * 执行动作，出错时先交给窗口处理，未处理则回传页面
	 */
	public void execute(String action, String callback, JSONArray args) {
		try {
			new PluginExecute(this).execute(action, callback, args);
		} catch (Throwable e) {
			IIpuMobile ipumobile = application.getCurrentIpuMobile();
			if (!ipumobile.pluginError(e, action, args)) {
				error(callback, IpuMobileUtility.getBottomMessage(e));
			}
		}
	}

	/**
	 * 把错误信息回传页面的回调函数
	 */
	public void error(String callback, String message) {
		IpuMobileLog.e(TAG, message);
		String js = Plugin.callbackScript(callback, message);
		IpuWebView webView = application.getCurrentIpuMobile().getCurrentWebView();
		if (js != null && webView != null) {
			webView.executeJs(js);
		}
	}

	/**
	 * 绑定在窗口上的插件
	 */
	public List<IPlugin> getPlugins(IIpuMobile ipumobile) {
		List<IPlugin> result = new ArrayList<IPlugin>();
		for (Plugin plugin : plugins) {
			// Identity comparison: a plugin belongs to the window object it was last bound to.
			if (plugin.ipumobile == ipumobile) {
				result.add(plugin);
			}
		}
		return result;
	}

	public void removePlugins(IIpuMobile ipumobile) {
		// The loop runs over the separate list built by getPlugins, so removing from plugins
		// inside it does not disturb the iteration.
		for (IPlugin plugin : getPlugins(ipumobile)) {
			plugins.remove(plugin);
		}
	}
}
