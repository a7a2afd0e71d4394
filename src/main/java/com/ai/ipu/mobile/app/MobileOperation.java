/*
 * Ends the app with one broadcast that each activity registered here answers with finish. Its
 * action and permission names are built from the package name.
 */
package com.ai.ipu.mobile.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 应用操作：退出应用时以广播关闭所有框架窗口，广播受本应用的EXITAPP权限保护
 */
public class MobileOperation {

	private static final String EXIT_ACTION = ".EXITAPP";
	private static final String EXIT_PERMISSION = ".permission.EXITAPP";

	public static void exitApp() {
		Context context = ApplicationManager.getContext();
		Intent intent = new Intent(context.getPackageName() + EXIT_ACTION);
		// setPackage keeps delivery inside this app, and the permission argument limits delivery
		// to receivers that hold it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, context.getPackageName() + EXIT_PERMISSION);
	}

	/**
	 * 窗口收到退出广播时关闭
	 * 
	 * @return 已注册的接收者，窗口销毁时注销
	 */
	public static BroadcastReceiver registerExitReceiver(final Activity activity) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
		};
		IntentFilter filter = new IntentFilter(activity.getPackageName() + EXIT_ACTION);
		// Registering with the same permission admits only senders holding it. From API 33 the
		// receiver is also marked not exported.
		String permission = activity.getPackageName() + EXIT_PERMISSION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter, permission, null);
		}
		return receiver;
	}
}
