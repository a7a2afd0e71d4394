/*
 * Forwards the WebView's page lifecycle (start, finish, error and resource loads) to an
 * IWebViewEvent. Where the default WebViewClient behavior is invoked, it runs first.
 */
package com.ai.ipu.mobile.frame.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

/**
 * 把WebView的加载过程交给IWebViewEvent
 */
public class IpuWebViewClient extends WebViewClient {

	protected IIpuMobile ipumobile;

	protected IWebViewEvent event;

	/**
	 * event must be non-null, since every callback uses it; both fields stay visible to
	 * subclasses.
	 */
	public IpuWebViewClient(IIpuMobile ipumobile, IWebViewEvent event) {
		this.ipumobile = ipumobile;
		this.event = event;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		event.loadingStart(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		event.loadingFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The superclass is not called here, so the event alone decides how a load error is
		// handled.
		event.loadingError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		event.onLoadResource(view, url);
	}
}
