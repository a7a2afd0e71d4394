/*
 * Main window for template-based apps. After the base setup it points TemplateManager at the app's
 * sdcard path and asks the server for versions on a background IpuThread. A newer client triggers
 * an update and stops there. A matching resource version loads the resource key and opens the
 * index page. Otherwise the downloader syncs resources, records the new version and then opens the
 * index page. Pages are web views tagged by page action inside a FlipperLayout, and loadPage fills
 * them with HTML and a base URL derived from the template base path.
 */
package com.ai.ipu.mobile.frame.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.app.AutoUpdate;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.template.TemplateDownloader;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.plugin.MobileUI;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.ui.util.LayoutUtil;
import com.ai.ipu.mobile.util.Constant;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 模板主窗口：取版本，需要时更新客户端或同步模板资源，再把首页模板渲染到页面栈中
 */
public abstract class TemplateMainActivity extends IpuMobileActivity {

	private FlipperLayout flipperLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path is set before the version thread starts, since ServerConfig and loadPage
		// resolve files against it.
		TemplateManager.initBasePath(IpuAppInfo.getSdcardAppPath() + File.separator);
		// Network calls stay off the UI thread; each branch of checkVersion posts its UI work back
		// with runOnUiThread.
		new IpuThread(TAG) {
			@Override
			protected void execute() throws Exception {
				checkVersion();
			}

			@Override
			protected void error(Exception e) {
				// Thread errors are routed to the activity's error method, which logs them by
				// default.
				TemplateMainActivity.this.error(e);
			}
		}.start();
	}

	@Override
	protected ViewGroup createContentView() {
		mainLayout = LayoutUtil.createLinearLayout(this);
		flipperLayout = new FlipperLayout(this);
		mainLayout.addView(flipperLayout);
		return mainLayout;
	}

	/**
	 * 客户端版本需要更新时更新客户端，否则资源版本变化时同步模板资源，然后打开首页
	 */
	protected void checkVersion() throws Exception {
		IData version = getVersion();
		if (isUpdateClient(version.getString("clientVersion"))) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateClient();
				}
			});
			// Returning here skips resource sync and the index page entirely while the client
			// update runs.
			return;
		}
		final String resourceVersion = version.getString("resourceVersion");
		// A null server resource version never counts as current, so it sends the flow to
		// updateResource.
		if (resourceVersion != null && resourceVersion.equals(AppRecord.getResourceVersion())) {
			String resKey = getResKey();
			// The key is applied only when one exists.
			if (resKey != null) {
				TemplateManager.initResKey(resKey);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openIndexPage();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateResource(resourceVersion);
				}
			});
		}
	}

	private void updateClient() {
		// With system download, the configured update URL opens in an external viewer; otherwise
		// AutoUpdate handles the update inside the app.
		if (isSystemDownload()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MobileConfig.getInstance().getUpdateUrl())));
		} else {
			new AutoUpdate(this, getPackageName()).update();
		}
	}

	private void updateResource(final String resourceVersion) {
		TemplateDownloader downloader = new TemplateDownloader(this) {
			@Override
			protected void downloadComplete() {
				// A non-null failure list aborts the flow. Only the first field of the first
				// failed entry is reported, and the version is not recorded, so the next start
				// checks again.
				if (getDownloadFailedList() != null) {
					error(new IOException("资源下载失败：" + getDownloadFailedList().get(0)[0]));
					return;
				}
				// A null version is not stored, so a later check still sees a mismatch.
				if (resourceVersion != null) {
					AppRecord.setResourceVersion(resourceVersion);
				}
				AppRecord.dirtyFirst();
				// As in checkVersion, opening the page is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openIndexPage();
					}
				});
			}
		};
		downloader.setLoadingDialogStyle(getLoadingDialogStyle());
		try {
			downloader.updateResource();
		} catch (Exception e) {
			error(e);
		}
	}

	protected void openIndexPage() {
		openPage(null);
	}

	/**
	 * 打开页面，page为空时打开首页
	 */
	protected void openPage(String page) {
		try {
			if (page == null) {
				// The index page name comes from server-config.xml under the current base path.
				page = ServerConfig.getInstance().getValue("indexPage");
			}
			// Pages open through the MobileUI plugin; any failure, including a missing config
			// file, goes to error.
			getPluginManager().getPlugin(MobileUI.class).openPage(page, null);
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 重新登录时打开指定页面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Only the RE_LOGIN flag opens a page. A null ACTION extra falls back to the index page in
		// openPage.
		if ("RE_LOGIN".equals(intent.getStringExtra("OPEN_FLAG"))) {
			openPage(intent.getStringExtra("ACTION"));
		}
	}

	/**
	 * 在名为pageAction的页面中显示html，没有该页面时新建
	 * 
	 * @param isShow 是否切换到该页面
	 */
	public void loadPage(String pageAction, String html, boolean isShow) {
		// Pages are looked up by tag, so a second call with the same pageAction reloads that web
		// view instead of adding another.
		IpuWebView webView = (IpuWebView) flipperLayout.findViewWithTag(pageAction);
		if (webView == null) {
			webView = new IpuWebView(this);
			webView.setTag(pageAction);
			webviewSetting.setWebViewStyle(webView);
			flipperLayout.addView(webView);
		}
		String basePath = TemplateManager.getBasePath();
		String baseUrl = basePath.startsWith("assets") ? "file:///android_asset" + basePath.substring("assets".length())
				: Uri.fromFile(new File(basePath)).toString() + "/";
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", MobileConfig.getInstance().getEncode(), null);
		if (isShow) {
			flipperLayout.showView(pageAction);
		}
	}

	protected Constant.LoadingDialogStyle getLoadingDialogStyle() {
		return Constant.LoadingDialogStyle.HORIZONTAL;
	}

	/**
	 * 是否交给系统下载新版本客户端
	 */
	protected boolean isSystemDownload() {
		// Subclasses return true to send users to the update URL instead of AutoUpdate.
		return false;
	}

	protected String getResKey() throws Exception {
		return MobileSecurity.getResKey();
	}

	/**
	 * 取服务端版本信息：clientVersion、resourceVersion
	 */
	protected IData getVersion() throws Exception {
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "getVersion");
		// The whole query string, for example action=getVersion, is URL-encoded in the configured
		// charset before it is posted.
		String postData = HttpTool.urlEncode(HttpTool.toQueryString(param), MobileConfig.getInstance().getEncode());
		String result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), postData, "POST");
		return new DataMap(result);
	}

	/**
	 * 服务端客户端版本是否比本应用新
	 */
	protected boolean isUpdateClient(String clientVersion) throws PackageManager.NameNotFoundException {
		// By default no newer client is reported, so checkVersion goes on to resources unless a
		// subclass overrides this.
		return false;
	}

	@Override
	public FlipperLayout getFlipperLayout() {
		return flipperLayout;
	}

	@Override
	public IpuWebView getCurrentWebView() {
		// Null before createContentView builds the flipper, and null when the shown view is not a
		// web view.
		View view = flipperLayout == null ? null : flipperLayout.getCurrView();
		return view instanceof IpuWebView ? (IpuWebView) view : null;
	}
}
