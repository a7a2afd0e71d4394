/*
 * Handles WebView load events with no-ops, except loadingError, which logs the failure and
 * forwards it to the hosting activity. Forwarding happens only when the activity is a
 * NetMobileActivity and the view is a NetWebView; any other pairing just logs.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 * 默认的WebView加载事件：远程页面加载失败时交给NetMobileActivity处理
 */
public class IpuWebViewEvent implements IWebViewEvent {

	private static final String TAG = IpuWebViewEvent.class.getSimpleName();

	protected IIpuMobile ipumobile;

	public IpuWebViewEvent(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	@Override
	public void loadingStart(WebView webView, String url) {
	}

	@Override
	public void loadingFinished(WebView webView, String url) {
	}

	@Override
	public void loadingError(WebView webView, int errorCode, String description, String failingUrl) {
		IpuMobileLog.e(TAG, errorCode + " " + description + " " + failingUrl);
		// Both type checks guard the casts below; without them a local template view or another
		// activity type would cause a ClassCastException.
		if (ipumobile.getActivity() instanceof NetMobileActivity && webView instanceof NetWebView) {
			((NetMobileActivity) ipumobile.getActivity()).loadingError((NetWebView) webView, errorCode, description,
					failingUrl);
		}
	}

	@Override
	public void onLoadResource(WebView webView, String url) {
	}
}
