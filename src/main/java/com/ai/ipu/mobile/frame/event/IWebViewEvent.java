/*
 * Callbacks for the page-load lifecycle of a WebView: start, finish, an error with its code and
 * failing URL, and each resource request.
 */
package com.ai.ipu.mobile.frame.event;

import android.webkit.WebView;

/**
 * WebView加载事件
 */
public interface IWebViewEvent {

	void loadingStart(WebView webView, String url);

	void loadingFinished(WebView webView, String url);

	void loadingError(WebView webView, int errorCode, String description, String failingUrl);

	void onLoadResource(WebView webView, String url);
}
