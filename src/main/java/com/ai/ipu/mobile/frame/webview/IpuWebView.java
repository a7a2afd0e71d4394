/*
 * WebView that exposes a JavaScript bridge named IpuMobile and runs scripts back in the page. A
 * page call to execute(action, callback, args) moves to the UI thread, parses args as a JSON array
 * and hands them to the window's PluginManager. Plugins reply through executeJs, which also runs
 * on the UI thread.
 */
package com.ai.ipu.mobile.frame.webview;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.util.IpuMobileLog;

import org.json.JSONArray;

/**
 * 框架WebView：页面经JS接口"IpuMobile"调用插件动作，插件经executeJs回调页面
 */
@SuppressLint("JavascriptInterface")
public class IpuWebView extends WebView {

	public static final String JS_INTERFACE = "IpuMobile";

	protected IIpuMobile ipumobile;

	public IpuWebView(IIpuMobile ipumobile) {
		super(ipumobile.getActivity());
		this.ipumobile = ipumobile;
		// The bridge is registered before initialize, so a subclass that overrides initialize
		// still gets it.
		addJavascriptInterface(new JsInterface(), JS_INTERFACE);
		initialize();
	}

	/**
	 * 默认的页面事件处理
	 */
	protected void initialize() {
		setWebViewClient(new IpuWebViewClient(ipumobile, new IpuWebViewEvent(ipumobile)));
	}

	/**
	 * 在UI线程执行页面脚本
	 */
	public void executeJs(final String js) {
		ipumobile.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// evaluateJavascript must run on the UI thread and needs API level 19 or later;
				// the result is ignored here.
				evaluateJavascript(js, null);
			}
		});
	}

	public void loadRemoteUrl(String url) {
		loadUrl(url);
	}

	/**
	 * 页面调用插件动作的接口
	 */
	public class JsInterface {

		@JavascriptInterface
		public void execute(final String action, final String callback, final String args) {
			// Bridge calls arrive on a WebView background thread, not the UI thread, so the work
			// is posted to the UI thread.
			ipumobile.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Null or empty args become an empty array. Malformed JSON throws
						// JSONException, which is logged, and the action does not run.
						JSONArray params = args == null || args.length() == 0 ? new JSONArray() : new JSONArray(args);
						ipumobile.getPluginManager().execute(action, callback, params);
					} catch (Exception e) {
						IpuMobileLog.e(IpuWebView.class.getSimpleName(), e.getMessage(), e);
					}
				}
			});
		}
	}
}
