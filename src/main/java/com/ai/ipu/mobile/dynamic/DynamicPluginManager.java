/*
 * Holds the registry of dynamic plugins listed by a plugin-manager service and runs a plugin's
 * method once its APK is loaded. initPluginsConfig posts the list action. When the result code is
 * "0", it fills a static name-keyed map from the returned pluginList, and DynamicPluginLoadManager
 * reads that map through getDynamicPlugin. executeIpuPlugin loads the plugin asynchronously, then
 * loads its class through the plugin's DexClassLoader, gets an instance from PluginManager and
 * invokes the configured method with the JSON params.
 */
package com.ai.ipu.mobile.dynamic;

import android.content.Context;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DynamicPluginManager {
	//动态加载的manager服务
	private static final String PLUGIN_MANAGER_URL = "";
	//动态加载插件列表查询
	private static final String PLUGIN_LIST_ACTION = "PluginManagerBean.getAndroidPlugin";
	public static final String PLUGIN_DOWNLOAD_ACTION = "PluginManagerBean.download";
	
	//内部存在所有插件
	private static Map<String, DynamicPlugin> pluginMap = new HashMap<String, DynamicPlugin>();
	
	public static DynamicPlugin getDynamicPlugin(String pluginName)
	{
		return pluginMap.get(pluginName);
	}
	
	public static Map<String, DynamicPlugin> getAllDynamicPlugins()
	{
		return pluginMap;
	}
	/**
	 * True once at least one plugin has been registered. A reply with no plugins, or a non-"0"
	 * code, leaves it false.
	 */
	public static boolean  isInitPluginsConfig(){
		return ! DynamicPluginManager.pluginMap.isEmpty();
	}
	/**
	 * Dynamic loading counts as enabled only when MobileConfig supplies a manager URL.
	 */
	public static boolean isDynamicPlugin()
	{
		return MobileConfig.getInstance().getPluginManagerUrl()!=null;
	}

	public static String getPluginManagerUrl() {
		String url;
		url= MobileConfig.getInstance().getPluginManagerUrl();
		// Falls back to the built-in constant when MobileConfig has no URL.
		if (url == null) {
			url=PLUGIN_MANAGER_URL;
		}
		return  url;
	}

	public static void initPluginsConfig() throws Exception
	{
		//1、从服务端取列表信息
		IData configs = requestPluginsConfig();
		//2、解析
		String resultCode = configs.getString("X_RESULTCODE");
		// Any other result code, or an empty pluginList, leaves the map as it was. Entries are
		// added one by one, so plugins from earlier calls stay, and a repeated PLUGIN_NAME
		// overwrites the older entry.
		if ("0".equals(resultCode)) {
			IDataset pluginList = configs.getDataset("pluginList");
			if (pluginList != null && pluginList.size() > 0) {
				for (int i = 0, size = pluginList.size(); i < size; i++) {
					DataMap config = (DataMap)pluginList.get(i);

					String name = config.getString("PLUGIN_NAME");
					String desc = config.getString("PLUGIN_DESC");
					String path = config.getString("RESOURCE_PATH");
					String clazz = config.getString("PLUGIN_CLASS");
					String method = config.getString("PLUGIN_METHOD");
					String version = config.getString("RESOURCE_VERSION");
					
					DynamicPlugin plugin = new DynamicPlugin(name,desc,path,clazz,method,version);
					pluginMap.put(name, plugin);
				}
			}
		}
	}

	private static IData requestPluginsConfig() throws Exception {
		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("action", PLUGIN_LIST_ACTION);
		String encode = MobileConfig.getInstance().getEncode();
		// The query string is URL-encoded with the configured encoding before being posted to the
		// manager's /wlwdata endpoint.
		String data = HttpTool.urlEncode(HttpTool.toQueryString(postParam), encode);
		String result = HttpTool.httpRequest(getPluginManagerUrl() + "/wlwdata", data, "POST");
		return new DataMap(result);
	}

	public static void executeDynamicPlugin(Context context, String pluginName, DynamicPluginLoadManager.LoadPluginListener listener) throws Exception
	{
		DynamicPluginLoadManager.loadPluginWithAsync(context, pluginName, listener);
	}

    public static void executeIpuPlugin(final PluginManager pm, String pluginName, final String callback,
            final JSONArray params, DynamicPluginLoadManager.LoadPluginListener listener) throws Exception {
        executeDynamicPlugin(pm.getContext(), pluginName, new DynamicPluginLoadManager.LoadPluginListener() {
            @Override
            public void onComplete(DynamicPlugin dlPlugin) throws Exception {
                DexClassLoader classLoader = dlPlugin.getClassLoader();
                Class pluginClass = classLoader.loadClass(dlPlugin.getClazz());
                Object pluginInst = pm.getPlugin(pluginClass);
                try {
                    // The plugin package is exposed on the context's dlPluginPackage property only
                    // while the method runs. The finally block sets it back to null even when the
                    // invocation throws, and the exception is rethrown.
                    ReflectUtil.setProperty(pm.getContext(), "dlPluginPackage", dlPlugin.getDlPluginPackage());

                    //回调函数
                    if (callback != null) {
						// setCallback is called by reflection, with a single String argument, only
						// when a callback name was given.
						ReflectUtil.invokeMethod(pluginInst, "setCallback",new Object[]{callback},new Class[]{String.class});
                    }
					Method method = pm.getMethod(pluginClass, dlPlugin.getMethod());
					// The configured method receives the whole JSONArray as its single argument.
					method.invoke(pluginInst,params);

                } catch (Exception e) {
                    throw e;
                } finally {
                    ReflectUtil.setProperty(pm.getContext(), "dlPluginPackage", null);
                }
            }
        });
    }

	public interface IpuPluginListener {
		void onReceive(Object args);
	}
}
