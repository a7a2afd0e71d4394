package com.ai.ipu.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

/**
 * 动态插件扩展管理类
 * 用于实现插件的非自动向应用扩展的方式
 * 例如启动插件对应的容器界面等
 * 继承插件的具体的实现类
 * 
 */
public class DynamicPluginExtendManager {
	
	/**
	 * 启动插件容器界面
	 * @param context 上下文
	 * @param pluginName 插件名
	 * @throws Exception
	 */
	public static void startPluginActivity(Context context, String pluginName) throws Exception {
		// loadPlugin downloads synchronously when the local file is missing or out of date, so
		// this call can block on the network.
		DynamicPlugin  dlPlugin = DynamicPluginLoadManager.loadPlugin(context, pluginName);
		DLPluginManager pm = DLPluginManager.getInstance(context);
		DLIntent dlIntent = new DLIntent(dlPlugin.getPackageName(), dlPlugin.getDefaultActivity());
		pm.startPluginActivity(context, dlIntent);
	}
	
	/**
	 * 启动插件容器界面
	 * @param context 上下文
	 * @param pluginName 插件名
	 * @param requestCode 启动请求码
	 * @throws Exception
	 */
	public static void startPluginActivityForResult(Context context, String pluginName, int requestCode) throws Exception {
		DynamicPlugin  dlPlugin = DynamicPluginLoadManager.loadPlugin(context, pluginName);
		DLPluginManager pm = DLPluginManager.getInstance(context);
		DLIntent dlIntent = new DLIntent(dlPlugin.getPackageName(), dlPlugin.getDefaultActivity());
		// requestCode is passed through to the plugin manager unchanged.
		pm.startPluginActivityForResult(context, dlIntent, requestCode);
	}
	
	/**
	 * 获取动态插件的资源文件
	 * @param context
	 * @param pluginName 插件名
	 * @param drawableName 资源名
	 * @return
	 * @throws Exception
	 */
	public static Drawable getResourceDrawable(Context context, String pluginName, String drawableName)throws Exception{
		DynamicPlugin  dlPlugin = DynamicPluginLoadManager.loadPlugin(context, pluginName);
		// getIdentifier returns 0 when the plugin package has no drawable of that name.
		// getDrawable(0) then throws instead of returning null.
		int id = dlPlugin.getResources().getIdentifier(drawableName, "drawable", dlPlugin.getPackageName());
		return dlPlugin.getResources().getDrawable(id);
	}


}
