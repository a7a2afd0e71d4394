/*
 * Holds the server-configured description of a dynamically loaded plugin package (name,
 * description, path, entry class, method and version). Once the loaded package is attached, it
 * also holds that package.
 */
package com.ai.ipu.mobile.dynamic;

import com.ryg.dynamicload.internal.DLPluginPackage;

import dalvik.system.DexClassLoader;

/**
 * 动态插件：服务端配置的插件包及其入口类、方法和版本
 */
public class DynamicPlugin {

	private String name;
	private String desc;
	private String path;
	private String clazz;
	private String method;
	private String version;
	/**
	 * Null until setDlPluginPackage is called.
	 */
	private DLPluginPackage dlPluginPackage;

	public DynamicPlugin(String name, String desc, String path, String clazz, String method, String version) {
		this.name = name;
		this.desc = desc;
		this.path = path;
		this.clazz = clazz;
		this.method = method;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getClazz() {
		return clazz;
	}

	public String getMethod() {
		return method;
	}

	public String getVersion() {
		return version;
	}

	public DLPluginPackage getDlPluginPackage() {
		return dlPluginPackage;
	}

	public void setDlPluginPackage(DLPluginPackage dlPluginPackage) {
		this.dlPluginPackage = dlPluginPackage;
	}

	public DexClassLoader getClassLoader() {
		// Requires setDlPluginPackage to have been called first; otherwise this field access
		// throws NullPointerException.
		return dlPluginPackage.classLoader;
	}
}
