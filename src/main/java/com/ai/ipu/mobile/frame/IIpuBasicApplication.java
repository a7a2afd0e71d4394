/*
 * Application-level contract the framework casts the Android application to. It exposes the global
 * cache, the plugin manager and the framework window that is currently active.
 */
package com.ai.ipu.mobile.frame;

import com.ai.ipu.mobile.frame.plugin.PluginManager;

import java.util.Map;

/**
 * 移动应用管理框架的应用接口
 */
public interface IIpuBasicApplication {

	Map<String, Object> getGlobalCacheMap();

	IIpuMobile getCurrentIpuMobile();

	void setCurrentIpuMobile(IIpuMobile mobile);

	PluginManager getPluginManager() throws Exception;
}
