/*
 * Dispatches an action to its handler. An action with a configured class runs as a method invoked
 * by reflection on an instance from PluginManager; any other action is looked up among dynamically
 * configured plugins. That plugin config loads on first need in a background task behind a
 * progress dialog.
 */
package com.sylaza.mobile.frame.plugin;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.dynamic.DynamicPlugin;
import com.ai.ipu.dynamic.DynamicPluginManager;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.sylaza.mobile.frame.config.MobileActionConfig;
import com.sylaza.mobile.util.Messages;

import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * 插件执行类
 */
public class PluginExecute {

	private final String TAG = PluginManager.class.getSimpleName();
	private PluginManager pm;

	public PluginExecute(PluginManager pm) {
		this.pm = pm;
	}

	/**
	 * 执行传入的Action。如果是IPU中注册的action则按照反射调用，否则在动态配置的插件中查找执行
	  */
	public void execute(String action, String callback, JSONArray args) throws Exception {
		try {
			// Actions are matched upper-cased, so the lookup ignores the case the caller used.
			String serviceName = MobileActionConfig.getActionClass(action.toUpperCase());// 根据传入的action获取到处理action的类名
			if (serviceName == null) {// IPU的插件中没有找到，尝试在动态配置的插件中加载
				if (!DynamicPluginManager.isInitPluginsConfig()) {// 是否加载过插件配置文件
					// Loading runs asynchronously, so execute returns before the dynamic plugin
					// runs, and errors from that plugin reach the caller only through pm.error,
					// not as a thrown exception.
					new AsyncTask<String, Integer, String>() {
						private ProgressDialog progressDialog;

						@Override
						protected void onPreExecute() {
							progressDialog = new ProgressDialog(pm.getContext());
							progressDialog.setMessage("加载中，请稍后...");
							progressDialog.show();
						};

						@Override
						protected String doInBackground(String... arg0) {
							try {
								DynamicPluginManager.initPluginsConfig();
								progressDialog.dismiss();
								return "Successful";
							} catch (Exception e) {
								HintUtil.tip(pm.getContext(), "插件配置加载异常:" + e.getMessage());
							}
							// A null result makes onPostExecute skip the action entirely.
							return null;
						}
						
						@Override
						protected void onPostExecute(String result) {
							if (result != null) {
								try {
									executeDynamicPlugin(action, callback, args);
								} catch (Exception e) {
									pm.error(callback, "插件执行异常：" + e.getMessage());
								}
							}
						}
					}.execute();
				} else {
					executeDynamicPlugin(action, callback, args);
				}
			} else {
				Class<?> serviceClz = Class.forName(serviceName);// 加载action实现类
				Object plugin = pm.getPlugin(serviceClz);// 获取实现类实例
				// The callback is set before the method is invoked so the plugin can report its
				// result through it.
				ReflectUtil.invokeMethod(plugin, "setCallback", new Object[] { callback }, new Class<?>[] { String.class });// 注入回调函数信息
				String methodName = MobileActionConfig.getActionMethod(action.toUpperCase());// 根据传入的action获取到处理action的方法名
				Method method = pm.getMethod(serviceClz, methodName);
				if (method == null) {
					IpuMobileUtility.error(methodName + Messages.ACTION_NOT_SPECIFY);
				}
				// Locking on the Method object returned by pm.getMethod serializes calls that hold
				// that same object.
				synchronized (method) {// 实现类方法同步调用
					method.invoke(plugin, args);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			IpuMobileLog.e(TAG, e.getMessage(), e);
			// The exception is logged here and rethrown so the caller still sees it.
			throw e;
		}
	}
	
	private void executeDynamicPlugin(String action, String callback, JSONArray args) throws Exception {
		DynamicPlugin plugIn = DynamicPluginManager.getDynamicPlugin(action);// 在动态配置的插件中查找实现类
		if (plugIn == null) {
			// An action found neither in the action config nor among the dynamic plugins is
			// reported as not specified.
			IpuMobileUtility.error(action + Messages.ACTION_NOT_SPECIFY);
		} else {
			DynamicPluginManager.executeIpuPlugin(pm, action, callback, args, null);
		}
	}
}
