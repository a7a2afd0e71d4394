/*
 * Applies the framework's WebView settings: it enables JavaScript, sets the default text encoding
 * from MobileConfig, and installs a plain WebChromeClient. setWebViewStyle runs the two protected
 * steps in order, and subclasses can override either one.
 */
package com.ai.ipu.mobile.frame.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.config.MobileConfig;

/**
 * 框架窗口的WebView设置
 */
public class WebviewSetting {

	protected Activity context;

	public WebviewSetting(Activity context) {
		this.context = context;
	}

	public void setWebViewStyle(WebView webView) {
		setWebViewCommon(webView.getSettings());
		setWebViewClient(webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setWebViewCommon(WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		// The encoding is read from MobileConfig on each call, so the setting follows the current
		// configuration.
		setting.setDefaultTextEncodingName(MobileConfig.getInstance().getEncode());
	}

	/**
	 * WebViewClient由WebView自身设置，此处只设置WebChromeClient
	 */
	protected void setWebViewClient(WebView webView) {
		webView.setWebChromeClient(new WebChromeClient());
	}
}
