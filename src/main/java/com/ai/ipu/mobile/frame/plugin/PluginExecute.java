/*
 * Maps a bridge action name to a plugin method. The upper-cased action is looked up in
 * MobileActionConfig. When a class is configured, the plugin comes from the shared PluginManager,
 * gets the callback id through setCallback, and the configured method is invoked reflectively with
 * the JSON arguments. With no configured class, the action goes to DynamicPluginManager, loading
 * its plugin config first on a background task if needed.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.dynamic.DynamicPlugin;
import com.ai.ipu.mobile.dynamic.DynamicPluginManager;
import com.ai.ipu.mobile.frame.config.MobileActionConfig;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class PluginExecute {
	/**
	 * The log tag is PluginManager's simple name, so entries from here appear under that tag.
	 */
	private final String TAG = PluginManager.class.getSimpleName();
	private PluginManager pm;

	public PluginExecute(PluginManager pm) {
		this.pm = pm;
	}

	/**
	 * <p>
	 * 执行方法
	 * </p>
	 * 
	 * @param action
	 * @param callback
	 * @param args
	 * @throws Exception
	 */
	public void execute(final String action, final String callback, final JSONArray args) throws Exception {
		try {
			// Every config lookup uses the upper-cased action, so "camera" and "CAMERA" resolve to
			// the same entry.
			String className = MobileActionConfig.getActionClass(action.toUpperCase());
			if (className == null) {
				// Without a plugin manager server there are no dynamic plugins: the action is unknown.
				if (!DynamicPluginManager.isDynamicPlugin()) {
					IpuMobileUtility.error(action + Messages.ACTION_NOT_SPECIFY);
				}
				if (!DynamicPluginManager.isInitPluginsConfig()) {
					// The progress dialog opens before loading, and onPostExecute runs the dynamic
					// plugin only after doInBackground returns.
					AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
						private ProgressDialog progressDialog;

						@Override
						protected void onPreExecute() {
							this.progressDialog = new ProgressDialog(pm.getContext());
							this.progressDialog.setMessage("加载中，请稍后...");
							this.progressDialog.show();
						}

						@Override
						protected String doInBackground(String... params) {
							String value = null;
							try {
								// Loading runs off the UI thread; on failure the value stays null,
								// so onPostExecute skips the dynamic call, and the error goes to the
								// JS callback.
								DynamicPluginManager.initPluginsConfig();
								this.progressDialog.dismiss();
								value = "Successful";
							} catch (Exception e) {
								this.progressDialog.dismiss();
								HintUtil.tip(pm.getContext(), "插件配置加载异常:" + e.getMessage());
								pm.error(callback, "插件配置加载异常:" + e.getMessage());
							}
							return value;
						}

						@Override
						protected void onPostExecute(String result) {
							try {
								if (result != null) {
									executeDynamicPlugin(action, callback, args);
								}
							} catch (Exception e) {
								// Execute has already returned by now, so this failure can reach
								// the caller only through the JS callback.
								pm.error(callback, "插件执行异常：" + e.getMessage());
							}
						}
					};

					asyncTask.execute();
				} else {
					executeDynamicPlugin(action, callback, args);
				}
				// In the async branch execute returns at once while loading continues.
				return;
			}

			boolean isActionSingleInstance = MobileActionConfig.isActionSingleInstance(action.toUpperCase());
			Class<?> pluginClass = Class.forName(className);
			Object plugin = pm.getPlugin(pluginClass, isActionSingleInstance);
			// setCallback runs before the action method, so the callback id is set when that
			// method runs.
			ReflectUtil.invokeMethod(plugin, "setCallback", new Object[] { callback }, new Class[] { String.class });
			String methodName = MobileActionConfig.getActionMethod(action.toUpperCase());
			Method method = pm.getMethod(pluginClass, methodName);
			if (method == null) {
				IpuMobileUtility.error(methodName + Messages.ACTION_NOT_SPECIFY);
			}
			// Calls that get the same Method object from pm.getMethod are serialized by this lock.
			synchronized (method) {
				// The whole JSONArray is passed as the method's single argument.
				method.invoke(plugin, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
			IpuMobileLog.e(TAG, e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * 执行动态插件
	 * 
	 * @param action
	 * @param callback
	 * @param args
	 * @throws Exception
	 */
	private void executeDynamicPlugin(String action, String callback, JSONArray args) throws Exception {
		// The looked-up plugin only decides whether the action counts as unknown; executeIpuPlugin
		// is given the action name.
		DynamicPlugin dynamicPlugin = DynamicPluginManager.getDynamicPlugin(action);
		if (dynamicPlugin == null) {
			IpuMobileUtility.error(action + Messages.ACTION_NOT_SPECIFY);
		} else {
			DynamicPluginManager.executeIpuPlugin(this.pm, action, callback, args, null);
		}
	}

}
