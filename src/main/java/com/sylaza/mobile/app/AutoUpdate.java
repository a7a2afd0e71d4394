/*
 * Offers the user an app update and, once confirmed, downloads and installs the new package.
 * update() shows a confirmation dialog, and its OK button calls executeUpdate(), which shows the
 * progress dialog and runs downloadAPK() on an IpuThread. The download callbacks write the shared
 * fields fileSize and downloadSize and post codes 0 and 1 to handler, which copies those values
 * into updateDialog. After a successful download, or when checkApkVersion() approves a package
 * already on the sdcard, installAPK() starts the package installer and killProcess() then ends
 * this app's process.
 */
package com.sylaza.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.sylaza.mobile.frame.config.MobileConfig;
import com.sylaza.mobile.ui.comp.dialog.IUpdateDialog;
import com.sylaza.mobile.ui.comp.dialog.impl.DefaultUpdateDialog;
import com.sylaza.mobile.util.Messages;

import java.io.File;
import java.util.List;

/**
 * 描述： 自动升级类
 */
public class AutoUpdate {
	private Activity context;
	/**
	 * Captured once in the constructor; killProcess() kills every running process with this name.
	 */
	private String processName;// 进程名
	private String tempApkName;// 临时安装包名
	private int fileSize;// 文件大小
	private int downloadSize = 0;// 已下载部分的大小
	/**
	 * Last whole percent (0 to 100) reported, so a progress message is sent only when the percent
	 * changes.
	 */
	private int lastProgress = 0;// 保留上次更新的进度
	private IUpdateDialog updateDialog;// 升级对话框

	public AutoUpdate(Activity activity, String tempApkName,
			IUpdateDialog updateDialog) {
		this.context = activity;
		this.tempApkName = tempApkName;

		// Read here, before any download starts, so the name is known when killProcess() runs.
		processName = AppInfoUtil.getProcessName();
		this.updateDialog = updateDialog;
	}

	public AutoUpdate(Activity activity, String tempApkName) {
		this(activity, tempApkName, new DefaultUpdateDialog(activity));
	}

	// 返回true时已下载的安装包可直接安装，由子类实现
	public boolean checkApkVersion() throws Exception {
		// With this default, a package already at the temp path is never reused and is downloaded
		// again.
		return false;
	}

	/**
	 * Called after a successful download, just before the process is killed; empty by default, so
	 * it pairs with a subclass's checkApkVersion().
	 */
	public void storeApkVersion() {
	}

	public void update() {
		final MobileConfig config = MobileConfig.getInstance();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(Messages.UPDATE_APK);
		dialog.setMessage(Messages.FOUND_NEW_VERSION);
		// Not cancelable, so the back key cannot dismiss it; with force update on, OK is the only
		// button and the only way on.
		dialog.setCancelable(false);

		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						executeUpdate();
					}
				});
		if (!config.isForceUpdate()) {
			dialog.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel closes the current activity instead of updating.
							finish();
						}
					});
		}
		dialog.create();
		dialog.show();
	}

	private void executeUpdate() {
		// The progress dialog is shown on the caller's thread before the worker starts; exceptions
		// thrown by downloadAPK(), such as a missing update URL, go to error() and are shown with
		// HintUtil.alert.
		updateDialog.show();
		new IpuThread(AutoUpdate.class.toString()) {

			@Override
			protected void execute() throws Exception {
				if (!downloadAPK()) {
					AutoUpdate.this.finish();
				}
			}

			@Override
			protected void error(Exception e) {
				HintUtil.alert(context, e.getMessage());
			}
		}.start();
	}

	/**
	 * Codes: -1 shows the "error" string from the message bundle, 0 sets the bar's maximum to
	 * fileSize and its progress to downloadSize, 1 updates the progress only.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					String error = msg.getData().getString("error");
					HintUtil.tip(context, error);
					break;
				case 0:
					updateDialog.setMax(fileSize);
					updateDialog.setProgress(downloadSize);
					break;
				case 1:
					updateDialog.setProgress(downloadSize);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void sendMsg(Handler h, int flag) {
		// Sends only the code in msg.what, with no bundle.
		h.sendEmptyMessage(flag);
	}

	private boolean downloadAPK() throws Exception {
		String updateUrl = MobileConfig.getInstance().getUpdateUrl();
		if (updateUrl == null) {
			throw new RuntimeException(Messages.UPDATE_CONFIG_URL);
		}
		// Same path that installAPK() builds; for example, tempApkName "app" gives
		// <sdcard>/app.apk.
		String fileName = AppInfoUtil.getSdcardPath() + File.separator
				+ tempApkName + ".apk";
		File file = new File(fileName);
		// checkApkVersion() is consulted only when the file already exists.
		if (file.exists() && checkApkVersion()) {
			// 直接开始安装
			updateDialog.dismiss();
			// 开始安装
			installAPK();
			// 将当前进程杀死
			killProcess();
		} else {
			HttpTool.httpDownload(updateUrl, fileName, 5000,
					new HttpTool.DownloadOper() {

						@Override
						public void endDownload(boolean status, String mesg) {
							updateDialog.dismiss();
							// On failure the dialog is only dismissed; nothing is installed and
							// the activity stays open.
							if (status) { // 成功，开始安装
								HintUtil.tip(context, Messages.INSTALL_APK);
								// 开始安装
								installAPK();
								// 更新SP
								storeApkVersion();
								// 将当前进程杀死
								killProcess();
							}
						}

						@Override
						public void startDownload(int length) {
							fileSize = length;
							sendMsg(handler, 0);
						}

						@Override
						public void downloading(int totalLen, int readLen) {
							downloadSize += readLen;
							// Integer percent, for example 500000 bytes of 2000000 gives 50000000
							// / 2000000 = 25.
							int result = (downloadSize * 100) / totalLen;
							if (lastProgress != result) {
								sendMsg(handler, 1);
								lastProgress = result;
								try {
									// Pauses 30 ms after each percent change, once per percent at
									// most.
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		return true;
	}

	/**
	 * The installer intent is started before this runs, so the installer can take over once this
	 * process is gone.
	 */
	private void killProcess() {
		// 退出当前进程
		ActivityManager activityMan = ((ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> process = activityMan
				.getRunningAppProcesses();
		int len = process.size();
		for (int i = 0; i < len; i++) {
			if (process.get(i).processName.equals(processName)) {
				android.os.Process.killProcess(process.get(i).pid);
			}
		}
	}

	private void installAPK() {
		// 开始安装
		String fileName = AppInfoUtil.getSdcardPath() + File.separator
				+ tempApkName + ".apk";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the APK by a file Uri with the Android package MIME type, which routes it to the
		// package installer.
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void finish() {
		// Sets the interrupt flag of whichever thread calls this; from the cancel button that is
		// the UI thread.
		Thread.currentThread().interrupt();
		context.finish();
	}
}
