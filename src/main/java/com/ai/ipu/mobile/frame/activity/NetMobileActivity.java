/*
 * Runs the app's main window, whose single web view shows a remote home page, and on some starts
 * checks a license before letting the app go on. createContentView puts the NetWebView in a linear
 * layout, and getCurrentWebView returns that view, so loadHomePage, executeJs and the back key all
 * act on it. onCreate initializes the application manager, calls the parent, loads the remote URL,
 * then runs verify. verify loads a license class from a checked jar at most once per process,
 * caches it in the static clazz field, decodes the configured license and ends the process on any
 * mismatch or error.
 */
package com.ai.ipu.mobile.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.util.LayoutUtil;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.util.CpuArchitecture;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * <pre>
 * 框架窗口，以远程地址为主页
 * </pre>
 * 
 */
public class NetMobileActivity extends IpuMobileActivity {
	
    /**
     * Shared by all instances for the life of the process, so the jar is copied, hashed and loaded
     * at most once.
     */
    private static Class<?> clazz;

	protected NetWebView netWebView;

	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			}

		}
	};

	@Override
	protected ViewGroup createContentView() {

		// The layout is kept in the inherited mainLayout field and filled only with the web view.
		mainLayout = LayoutUtil.createLinearLayout(this);

		netWebView = new NetWebView(this);
		netWebView.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class));

		mainLayout.addView(netWebView);

		return mainLayout;
	}

	public void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate so the application is registered before any parent setup.
		ApplicationManager.initApplication(this.getApplication());

		super.onCreate(savedInstanceState);

		try {

			// 显示主页
			loadHomePage();

		}catch (Exception ee) {
			// A failed home page load is reported but does not stop startup; verify still runs
			// afterwards.
			error(ee);
		}
		
		
		verify();
	}

	protected void error(Exception ee) {

		handler.sendEmptyMessage(0);

		// 连接超时
		if (ee instanceof SocketTimeoutException) {

			// Only a socket timeout gets the connection-failure message with the "close" action;
			// any other error shows its own message and is logged with its stack trace.
			getIpuMobileClient().alert(Messages.CONN_SERVER_FAILED, "close", new Object[] { false });

		} else {

			HintUtil.alert(this, ee.getMessage());
			IpuMobileLog.e(TAG, ee.getMessage(), ee);

		}

	}

	public void loadingError(final NetWebView webView, int errorCode, String description, String failingUrl) {
		// Runs on the UI thread because it touches the web view and shows a dialog. The page is
		// replaced by an error heading, and the app exits only if the dialog result is OK.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.loadData("<h1>资源加载异常</h1>", "text/html; charset=UTF-8", "UTF-8");
				ConfirmBlockDialog dialog = new ConfirmBlockDialog(NetMobileActivity.this, 
						"异常", 
						"资源加载异常，请检查网络与防火墙设置。即将退出应用……", 
						"确定",
						null);
				dialog.show();
				if(dialog.getResult()==ConfirmBlockDialog.Result.OK){
					MobileOperation.exitApp();
				}
			}
		});
	}

	/**
	 * 主页（远程地址）
	 */
	protected void loadHomePage() {
		String url = MobileConfig.getInstance().getRemoteUrl();
		this.getCurrentWebView().loadRemoteUrl(url);
	}

	public void onBackPressed() {

		// Back walks the web view's history first; only when there is none left does it ask to
		// close the app.
		if (getCurrentWebView().canGoBack()) {
			getCurrentWebView().goBack();

		} else {
			getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
		}

	}


	public void executeJs(String js) {
		IpuWebView currentWebView = getCurrentWebView();
		// Does nothing when there is no current web view.
		if (null != currentWebView)
			currentWebView.executeJs(js);
	}

	public void executeJsBackFunction() {
		// Walks window.WadeMobileSet entries whose key contains '_WadeMobileSet_Key_' and calls
		// onMobileBackPressed on each that has it and cannot be removed, passing the key in
		// paramObj.message. It stops after the first call that returns true. If none does, it
		// falls back to WadeMobile.onMobileBackPressed. The result never reaches Java.
		String js = "\tvar returnValue = false; " + 
						   "var paramObj = {'message' : null }; " + 
						   "if( window.WadeMobileSet != undefined ) " + 
						   "for(var key in window.WadeMobileSet) { " + 
						   " if( !returnValue && window.WadeMobileSet[key] != undefined && key.indexOf('_WadeMobileSet_Key_') != -1 ) { " + 
						   " if( window.WadeMobileSet[key].onMobileBackPressed != undefined " + 
						   " && ! window.WadeMobileSet[key].canRemoved() ) " + 
						   "{paramObj.message = key; returnValue = window.WadeMobileSet[key].onMobileBackPressed(paramObj);}" + 
						   "     } " + 
						   "}; " + 
						   " if( !returnValue && window.WadeMobile != undefined && window.WadeMobile.onMobileBackPressed != undefined ) " + 
						   "returnValue = WadeMobile.onMobileBackPressed(paramObj); " + 
						   "paramObj = null;";
		executeJs(js);
	}

	public IpuWebView getCurrentWebView() {
		return this.netWebView;
	}

	public FlipperLayout getFlipperLayout() {
		return null;
	}
	
	
	private void verify(){
		try {
			//按当前时间取样，只在部分启动时校验许可
			long nowTime = System.currentTimeMillis();
			// Samples the clock, so about one start in 19 is checked: a time ending in 1900 ms
			// gives 0 and checks, while 1901 gives 1 and skips.
			if(nowTime%19==0){
				
				Context context = this.getApplicationContext();
				File libsDir = new File(context.getFilesDir(), "libs");
		        File dexPath = new File(libsDir, "libenv.so.jar");
				
				int i = 1;
				IpuMobileLog.d("yb",i+"");
				if(clazz == null){
					// Checked again inside the lock so that two threads starting together load the
					// class only once.
					synchronized(Object.class){
						if(clazz == null){
							
							CpuArchitecture.copyAssetsLib( context, "libenv.so", "libenv.so.jar");
							
							// 校验 libenv 文件的MD5
							String sign = MD5.hexDigestByFile(dexPath);
							// A digest mismatch throws, which the catch below turns into ending
							// the process.
							if (!"691b7f3d6b524266f64b977cef9d07bd".equals(sign)) {
								throw new RuntimeException("libenv");
							}
							
							// With i = 1 this is "1/libDataSafe.so" under libs. Its parent folder
							// becomes the native library path for the class loader, and libs is
							// the optimized-output folder.
							String soName = i+File.separator+"libDataSafe.so";
							File libFile = new File(libsDir, soName);
							String olp = libsDir.getAbsolutePath();
							CpuArchitecture.copyAssetsLib( context, "libDataSafe.so", soName);
							
							//libDataSafe.so 允许的MD5
							String[] the_v5_md5 = new String[7];
							the_v5_md5[0] = "5308ef683659a8f48fe0e692370db275";
							the_v5_md5[1] = "da7591fa8932825b047125119915617b";
							the_v5_md5[2] = "8009436a0b42d4ea5b931e7e27ea1f5f";
							the_v5_md5[3] = "e6c738fb00d9af4adfeb150f52851693";
							the_v5_md5[4] = "e2d38c1784a2dedc85b65daf026dc412";
							the_v5_md5[5] = "0a90a1b5deeb9b9e260221eb80e9e314";
							the_v5_md5[6] = "fffbb32d7d915845182b875b9c61935b";
							
							
							String md5 = MD5.hexDigestByFile(libFile);
							// The library passes if its digest matches any one of the seven
							// allowed values.
							if(!the_v5_md5[0].equals(md5) && !the_v5_md5[1].equals(md5) && !the_v5_md5[2].equals(md5) 
									&& !the_v5_md5[3].equals(md5)&& !the_v5_md5[4].equals(md5)
									&& !the_v5_md5[5].equals(md5)&& !the_v5_md5[6].equals(md5)
									)
								throw new RuntimeException("libFile");
							
					        DexClassLoader dexCl = new DexClassLoader(dexPath.getAbsolutePath(), olp, libFile.getParent(), context.getClassLoader());
							clazz = dexCl.loadClass("com.sylaza.mobile.safe.DataSafe");
						}
					}
				}
				Object obj =  clazz.newInstance();
				Method m = clazz.getMethod("decodeLicense", String.class,String.class);
				String license = MobileConfig.getInstance().getConfigValue("license");
				String[] ds = license.split("@@");
				
				// The configured license must hold two parts joined by "@@". The decoded text is
				// split again into app name, package name and an end date in yyyyMMdd form.
				license  =   m.invoke(obj,ds[0],ds[1]).toString();
				
				String[] content = license.split("@@");
				
				String appNames = content[0];
				String packagens = content[1];
				String endTimeStr = content[2];
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
				// The end date parses to midnight at the start of that day, so the end day itself
				// already counts as expired in the check below.
				Date endTime = sdf.parse(endTimeStr);
				
				//应用名和包名
				String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
				String packageName = context.getPackageName();
				//当前系统时间
				Date now = new Date();
				
					// All three must hold: same app label, same package name, and the current time
					// still before the end date.
					if(appNames.equals(appName)&&packagens.equals(packageName)&&now.before(endTime)){
					//许可有效，继续加载
				}else{
					//许可无效，结束并杀进程
					IpuMobileLog.e("LicenseVerifyError", "Permissions overtime, please re-authorization! ! ! !");
					Process.killProcess(Process.myPid());
					System.exit(0);
					
				}
				
			}
		} catch (Exception e) {
			//出现异常，直接杀死进程
			IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
			e.printStackTrace();
			// Any exception ends the process the same way, including a missing "@@" part or a null
			// license value.
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}
	
}
