/*
 * Holds the plugin catalogue fetched from the plugin management server and runs plugins from it.
 * initPluginsConfig POSTs a list request to the server's /wlwdata endpoint and, when the result
 * code is 0, fills the shared name-to-plugin map that DynamicPluginLoadManager reads, so it must
 * run before any plugin is looked up. executeIpuPlugin loads a plugin through the asynchronous
 * loader. It then gets an instance of the configured class from the given PluginManager and
 * reflectively calls the configured method with the JSON arguments.
 */
package com.ai.ipu.dynamic;

import android.content.Context;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.sylaza.mobile.frame.config.MobileConfig;
import com.sylaza.mobile.frame.plugin.PluginManager;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 动态插件管理
 * 
 */
public class DynamicPluginManager {
    /** 插件管理系统的地址 */
    private final static String PLUGIN_MANAGER_URL = "";
    /**
     * 下载插件的接口
     */
    public final static String PLUGIN_DOWNLOAD_ACTION = "PluginManagerBean.download";
    /**
     * 动态插件的配置信息接口
     */
    private final static String PLUGIN_LIST_ACTION = "PluginManagerBean.getAndroidPlugin";

    /** 插件集合 */
    private static Map<String, DynamicPlugin> pluginMap = new HashMap<String, DynamicPlugin>();

    /**
     * 获取插件的配置信息
     * 
     * @param pluginName 插件名
     * @return 插件
     */
    public static DynamicPlugin getDynamicPlugin(String pluginName) {
        // Returns null for a name not in the map, including before initPluginsConfig has run.
        return pluginMap.get(pluginName);
    }

    /**
     * 获取所有的插件
     * 
     * @return 插件集合
     */
    public static Map<String, DynamicPlugin> getAllDynamicPlugins() {
        // The live map is returned, not a copy, so callers see entries that later initialisation
        // adds.
        return pluginMap;
    }

    /**
     * 是否已经初始化了插件配置信息
     * 
     * @return 是否初始化
     */
    public static boolean isInitPluginsConfig() {
        // True once at least one plugin has been stored; a successful response with an empty list
        // still reads as not initialised.
        return !pluginMap.isEmpty();
    }

    /**
     * 是否是动态插件工程
     * 
     * @return 是否动态
     */
    public static boolean isDynamicPlugin() {
        String pluginManagerUrl = MobileConfig.getInstance().getPluginManagerUrl();
        // Only a null configured URL counts as not dynamic.
        return pluginManagerUrl != null;
    }

    /**
     * 获取动态插件的服务地址
     * 
     * @return 地址
     */
    public static String getPluginManagerUrl() {
        String pluginManagerUrl = MobileConfig.getInstance().getPluginManagerUrl();
        if (pluginManagerUrl == null) {
            // Falls back to the built-in constant when no URL is configured.
            pluginManagerUrl = PLUGIN_MANAGER_URL;
        }
        return pluginManagerUrl;
    }

    /**
     * 初始化动态插件的配置
     * 
     * @throws Exception
     */
    public static void initPluginsConfig() throws Exception {
        IData configs = requestPluginsConfig();
        String resultCode = configs.getString("X_RESULTCODE");
        // Any other result code leaves the map unchanged and raises no error.
        if ("0".equals(resultCode)) {
            IDataset pluginList = configs.getDataset("pluginList");
            if ((pluginList != null) && (pluginList.size() > 0)) {
                for (int i = 0; i < pluginList.size(); i++) {
                    DataMap config = (DataMap) pluginList.get(i);
                    String name = config.getString("PLUGIN_NAME");
                    String desc = config.getString("PLUGIN_DESC");
                    String path = config.getString("RESOURCE_PATH");
                    String clazz = config.getString("PLUGIN_CLASS");
                    String method = config.getString("PLUGIN_METHOD");
                    String version = config.getString("RESOURCE_VERSION");
                    DynamicPlugin plugin = new DynamicPlugin(name, desc, path, clazz, method, version);
                    // Entries are added or replaced by name and never removed, so repeated calls
                    // merge catalogues rather than reset them.
                    pluginMap.put(name, plugin);
                }
            }
        }
    }

    /**
     * 请求插件配置数据
     * 
     * @return 配置
     * @throws Exception
     */
    private static IData requestPluginsConfig() throws Exception {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("action", PLUGIN_LIST_ACTION);
        String encode = MobileConfig.getInstance().getEncode();
        // The action parameter is turned into a query string and URL-encoded with the configured
        // encoding to form the POST body.
        String data = HttpTool.urlEncode(HttpTool.toQueryString(postParam), encode);
        String result = HttpTool.httpRequest(getPluginManagerUrl() + "/wlwdata", data, "POST");
        // The raw response text is parsed as a DataMap, from which initPluginsConfig reads
        // X_RESULTCODE and pluginList.
        return new DataMap(result);
    }

    /**
     * 执行动态插件
     * 
     * @param context 上下文
     * @param pluginName 插件名
     * @throws Exception
     */
    public static void executeDynamicPlugin(Context context, String pluginName,
            DynamicPluginLoadManager.LoadPluginListener listener) throws Exception {
        // The listener runs either before this returns, when the plugin is already local, or later
        // after an asynchronous download.
        DynamicPluginLoadManager.loadPluginWithAsync(context, pluginName, listener);
    }

    /**
     * 执行ipu插件
     * 
     * @param pm 插件管理器
     * @param pluginName 插件名
     * @throws Exception
     */
    public static void executeIpuPlugin(final PluginManager pm, final String pluginName, final String callback,
            final JSONArray jsonArray, final DynamicPluginLoadManager.LoadPluginListener listener) throws Exception {
        Context context = pm.getContext();
        executeDynamicPlugin(context, pluginName, new DynamicPluginLoadManager.LoadPluginListener() {

            @Override
            public void onComplete(DynamicPlugin dlPlugin) throws Exception {
                // The loaded package's class loader is used so that the configured class name
                // resolves from the plugin APK.
                DexClassLoader classLoader = dlPlugin.getClassLoader();
                // 创建动态插件插件对象
                Class<?> clazz = classLoader.loadClass(dlPlugin.getClazz()); // 获取插件的类
                Object plugin = pm.getPlugin(clazz);
                try {
                    // 执行期间将插件包设置到上下文
                    ReflectUtil.setProperty(pm.getContext(), "dlPluginPackage", dlPlugin.getDlPluginPackage());
                    if (callback != null) {
                        // Invoked reflectively with the callback string, so when a callback is
                        // given the plugin class must accept setCallback(String).
                        ReflectUtil.invokeMethod(plugin, "setCallback", new Object[] { callback },
                                new Class[] { String.class });
                    }
                    Method method = pm.getMethod(clazz, dlPlugin.getMethod());
                    // The whole JSONArray is passed as the single argument to the method named in
                    // the configuration.
                    method.invoke(plugin, jsonArray);
                    // 插件执行完成，通知调用方
                    if (listener != null) {
                        // The caller's listener fires only after the plugin method returns without
                        // throwing.
                        listener.onComplete(dlPlugin);
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    ReflectUtil.setProperty(pm.getContext(), "dlPluginPackage", null);
                }
            }

        });
    }

    public static interface IpuPluginListener {
        public void onReceive(Object obj);
    }
}
