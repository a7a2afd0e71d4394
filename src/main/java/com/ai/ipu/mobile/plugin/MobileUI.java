/*
 * Plugin that opens pages and shows a loading dialog. openPage delegates to the MobileLocalLogic
 * plugin. openTemplate renders the page's template from ServerPageConfig with Mustache, may append
 * a stored snippet, and passes the HTML to TemplateMainActivity. loadingStart closes any earlier
 * dialog first, so this plugin keeps at most one open.
 */
package com.ai.ipu.mobile.plugin;

import android.app.ProgressDialog;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ailk.common.data.IData;

/**
 * Ipumobile插件-界面：打开模板页面，显示和关闭加载框
 */
public class MobileUI extends Plugin {

	private ProgressDialog loadingDialog;

	public MobileUI(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 打开页面：取页面数据后渲染其模板
	 */
	public void openPage(String pageAction, IData param) throws Exception {
		ipumobile.getPluginManager().getPlugin(MobileLocalLogic.class).openPage(pageAction, param);
	}

	/**
	 * 以data渲染页面的模板，显示在名为pageAction的页面中
	 * 
	 * @param isShow 是否切换到该页面
	 */
	public void openTemplate(String pageAction, IData data, boolean isShow) throws Exception {
		// The template path is resolved against the current base path; a page missing from the
		// config gives a null template name.
		MustacheTemplateEngine engine = new MustacheTemplateEngine(ServerPageConfig.getTemplate(pageAction),
				TemplateManager.getBasePath());
		engine.bind(data);
		String html = engine.getHtml();
		// The snippet is appended only when the config value insertSnippet is exactly "true", and
		// it goes after the end of the rendered HTML.
		if ("true".equals(MobileConfig.getInstance().getConfigValue("insertSnippet"))) {
			html += SharedPrefUtil.get("IpuSharedPre", "code_snippet");
		}
		((TemplateMainActivity) ipumobile.getActivity()).loadPage(pageAction, html, isShow);
	}

	public void loadingStart(String message, String title, boolean cancelable) {
		// Dismisses an existing dialog first so it is not left on screen with no reference to it.
		loadingStop();
		loadingDialog = new SimpleProgressDialog(context).setMessage(message).setTitle(title).build();
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public void loadingStop() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
