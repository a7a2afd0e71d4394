/*
 * Subclass that IpuWebViewEvent checks for when routing load errors to NetMobileActivity.
 */
package com.ai.ipu.mobile.frame.webview;

import com.ai.ipu.mobile.frame.IIpuMobile;

/**
 * 加载远程地址的框架WebView
 */
public class NetWebView extends IpuWebView {

	public NetWebView(IIpuMobile ipumobile) {
		super(ipumobile);
	}
}
