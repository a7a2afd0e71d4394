/*
 * Bridges page requests to locally configured Java actions. dataRequest resolves an action name to
 * a class and method through ServerDataConfig, then calls that method by reflection on a bean from
 * InstanceManager, passing an IData. The JSONArray entry point runs this on a background IpuThread
 * and sends the result's string form back through callback. openPage looks up a page template and
 * data action in ServerPageConfig, runs the data action through BizManager, then hands the
 * template and data to the MobileUI plugin.
 */
package com.ai.ipu.mobile.plugin;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.basic.instance.InstanceManager;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

/**
 *  Ipumobile插件-本地动作
 */
public class MobileLocalLogic extends Plugin {

	public MobileLocalLogic(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	public void dataRequest(JSONArray param) throws Exception {
		final String dataAction = param.getString(0);
		final String data = param.getString(1);
		// Reflection and the business call run off the calling thread. The result is returned
		// through callback rather than as a return value.
		new IpuThread(dataAction) {
			@Override
			protected void execute() throws Exception {
				Object result = MobileLocalLogic.this.dataRequest(dataAction,
						MobileLocalLogic.this.isNull(data) ? null : new DataMap(data));
				MobileLocalLogic.this.callback(result.toString());
			}
		}.start();
	}

	public Object dataRequest(String dataAction, IData param) throws Exception {
		String className = ServerDataConfig.getActionClass(dataAction);
		String methodName = ServerDataConfig.getActionMethod(dataAction);
		// An unconfigured action has no class or method name, so an error is reported through
		// IpuMobileUtility.error.
		if (className == null || methodName == null) {
            IpuMobileUtility.error(dataAction + "\u6570\u636e\u63a5\u53e3\u914d\u7f6e\u5f02\u5e38");
		}

		if (param == null) {
			param = new DataMap();
		}
		// The target method receives its own action name under "action". Any "action" key sent by
		// the page is overwritten.
		param.put("action", dataAction);

		Class<?> clazz = Class.forName(className);
		// The method is looked up with exactly one IData parameter, so configured methods must
		// have the signature (IData).
		return ReflectUtil.invokeMethod(clazz, InstanceManager.createBean(clazz), methodName,
				new Object[] { param }, new Class[] { IData.class });
	}

	public void openPage(JSONArray param) throws Exception {
		String bizAction = param.getString(0);
		String data = param.getString(1);

		openPage(bizAction, isNull(data) ? null : new DataMap(data));
	}

	public void openPage(String pageAction, IData param) throws Exception {
		// 取到模板信息
		String templatePath = ServerPageConfig.getTemplate(pageAction);
		// No template configured for this page action is reported as Messages.NO_TEMPLATE.
		if (isNull(templatePath)) {
			IpuMobileUtility.error(Messages.NO_TEMPLATE);
		}
		// 调用页面动作取页面数据
		String bizAction = ServerPageConfig.getData(pageAction);
		IData data = BizManager.execute(ipumobile, bizAction, param);

		// 处理页面，传到MobileUI
		ipumobile.getPluginManager().getPlugin(MobileUI.class).openTemplate(pageAction, data, true);
	}
}
