/*
 * Base class for plugins that pages call by action name. It keeps the owning window and its
 * activity, plus a stored callback function name, and sends results back to the page as
 * JavaScript. callback builds a script that calls the page function with the escaped data and runs
 * it in the current WebView; with no callback name nothing is sent. The lifecycle and
 * activity-result hooks are empty defaults for subclasses.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

/**
 * 插件父类：页面通过动作名调用插件方法，结果以回调函数回传页面
 */
public abstract class Plugin implements IPlugin {

	protected String TAG = getClass().getSimpleName();

	protected IIpuMobile ipumobile;

	protected Activity context;

	/**
	 * Name of the page function that receives results; there is one per plugin instance, so a
	 * shared single-instance plugin answers whichever call set it last.
	 */
	private String callback;

	public Plugin(IIpuMobile ipumobile) {
		setIpuMobile(ipumobile);
	}

	@Override
	public void setIpuMobile(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
		this.context = ipumobile.getActivity();
	}

	@Override
	public void setCallback(String callback) {
		this.callback = callback;
	}

	/**
	 * 以data调用页面的回调函数
	 */
	@Override
	public void callback(String data) {
		String js = callbackScript(callback, data);
		if (js != null) {
			executeJs(js);
		}
	}

	/**
	 * 把错误信息回传页面，不抛出异常
	 */
	protected void error(String message) {
		// Errors travel through the same callback as results, so the page receives them as
		// ordinary data.
		callback(message);
	}

	protected boolean isNull(String text) {
		// Treats null, the empty string and the literal text "null" all as empty.
		return TextUtils.isEmpty(text) || "null".equals(text);
	}

	protected void executeJs(String js) {
		IpuWebView webView = ipumobile.getCurrentWebView();
		// With no current WebView, the script is dropped without notice.
		if (webView != null) {
			webView.executeJs(js);
		}
	}

	/**
	 * 启动窗口，结果回到本插件的onActivityResult
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		((IpuMobileActivity) ipumobile.getActivity()).setCallbackPlugin(this);
		ipumobile.getActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * 调用页面函数fn(data)的脚本，fn为空时为null
	 */
	static String callbackScript(String fn, String data) {
		if (TextUtils.isEmpty(fn)) {
			return null;
		}
		// For fn "show", this produces (function(msg){show(unescape(msg));})('...') with the
		// escaped data inside the quotes, and the page side reverses the escaping with unescape.
		// String.valueOf turns null data into the text "null".
		return "(function(msg){" + fn + "(unescape(msg));})('" + EscapeUnescape.escape(String.valueOf(data)) + "')";
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
