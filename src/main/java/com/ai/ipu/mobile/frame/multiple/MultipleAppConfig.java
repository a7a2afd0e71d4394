/*
 * Immutable holder for one sub-application's request host, path and servlet, its resource
 * directory and its resource download host; all are set once in the constructor and read through
 * getters.
 */
package com.ai.ipu.mobile.frame.multiple;

/**
 * 子应用配置：请求地址、资源目录和资源下载地址
 */
public class MultipleAppConfig {
	private String requestHost;
	private String requestPath;
	private String requestServlet;
	private String appPath;
	private String resHost;

	public MultipleAppConfig(String requestHost, String requestPath, String requestServlet, String appPath,
			String resHost) {
		this.requestHost = requestHost;
		this.requestPath = requestPath;
		this.requestServlet = requestServlet;
		this.appPath = appPath;
		this.resHost = resHost;
	}

	public String getRequestHost() {
		return requestHost;
	}

	public String getRequestPath() {
		return requestPath;
	}

	public String getRequestServlet() {
		return requestServlet;
	}

	public String getAppPath() {
		return appPath;
	}

	public String getResHost() {
		return resHost;
	}
}
