/*
 * Base activity for framework windows. onCreate initializes the application, marks this window as
 * current and registers an exit receiver. It then runs initialize, then createContentView, then
 * styles the current web view, so webviewSetting exists before any subclass view is built.
 * Lifecycle callbacks are forwarded to each plugin the plugin manager holds for this window.
 * onDestroy also drops those plugins and unregisters the receiver. A plugin set through
 * setCallbackPlugin receives activity results.
 */
package com.ai.ipu.mobile.frame.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuBasicApplication;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IpuMobileClient;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.plugin.IPlugin;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.util.Collections;

import org.json.JSONArray;

/**
 * 框架窗口的公共父类：登记为当前窗口，建立视图和WebView设置，向插件转发结果和生命周期
 */
public abstract class IpuMobileActivity extends Activity implements IIpuMobile {

	/**
	 * An instance field, so log tags name the concrete subclass rather than this base class.
	 */
	protected String TAG = getClass().getSimpleName();

	protected ViewGroup mainLayout;

	protected WebviewSetting webviewSetting;

	private IpuMobileClient ipuMobileClient;

	private Plugin callbackPlugin;

	private BroadcastReceiver exitReceiver;

	/**
	 * 动态插件执行期间所在的插件包
	 */
	protected DLPluginPackage dlPluginPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationManager.initApplication(getApplication());
		// Registered here and again in onResume, so the application points at the window that was
		// created or resumed last.
		getIpuApplication().setCurrentIpuMobile(this);
		// The returned receiver is kept so onDestroy can unregister it.
		exitReceiver = MobileOperation.registerExitReceiver(this);
		initialize();
		setContentView(createContentView());
		// Layouts that have no current web view yet skip styling here.
		if (getCurrentWebView() != null) {
			webviewSetting.setWebViewStyle(getCurrentWebView());
		}
	}

	/**
	 * 视图创建前的初始化，默认使用WebviewSetting
	 */
	protected void initialize() {
		// An override that skips this call leaves webviewSetting null, and onCreate dereferences
		// it whenever a current web view exists.
		webviewSetting = new WebviewSetting(this);
	}

	protected abstract ViewGroup createContentView();

	protected void error(Exception e) {
		IpuMobileLog.e(TAG, e.getMessage(), e);
	}

	protected IIpuBasicApplication getIpuApplication() {
		return (IIpuBasicApplication) getApplication();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() throws Exception {
		return getIpuApplication().getPluginManager();
	}

	@Override
	public IpuMobileClient getIpuMobileClient() {
		if (ipuMobileClient == null) {
			ipuMobileClient = new IpuMobileClient(this);
		}
		return ipuMobileClient;
	}

	@Override
	public boolean pluginError(Throwable e, String action, JSONArray args) {
		return false;
	}

	public DLPluginPackage getDLPluginPackage() {
		return dlPluginPackage;
	}

	/**
	 * 设置接收startActivityForResult结果的插件
	 */
	public void setCallbackPlugin(Plugin plugin) {
		this.callbackPlugin = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackPlugin != null) {
			// 单实例插件可能已被其他窗口取用，结果回到启动它的本窗口
			callbackPlugin.setIpuMobile(this);
			callbackPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming makes this window current again after another window was on top of it.
		getIpuApplication().setCurrentIpuMobile(this);
		for (IPlugin plugin : getPlugins()) {
			plugin.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IPlugin plugin : getPlugins()) {
			plugin.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IPlugin plugin : getPlugins()) {
			plugin.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		// Plugins are notified before they are removed from the manager and before super.onDestroy
		// runs.
		for (IPlugin plugin : getPlugins()) {
			plugin.onDestroy();
		}
		try {
			getPluginManager().removePlugins(this);
		} catch (Exception e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	private Iterable<IPlugin> getPlugins() {
		// Plugin manager failures yield an empty list, so a missing plugin manager does not break
		// the lifecycle callbacks.
		try {
			return getPluginManager().getPlugins(this);
		} catch (Exception e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
			return Collections.<IPlugin>emptyList();
		}
	}
}
