/*
 * Wraps dialogs and app exit for one framework window. alert can run one of this class's own
 * public methods after the user confirms. That method is found by name and argument count through
 * reflection, so subclasses can add callable methods.
 */
package com.ai.ipu.mobile.frame;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;

import java.lang.reflect.Method;

/**
 * 框架窗口的客户端操作：提示、确认退出、退出应用
 */
public class IpuMobileClient {

	private static final String TAG = IpuMobileClient.class.getSimpleName();

	private IIpuMobile ipumobile;

	public IpuMobileClient(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	/**
	 * 提示信息，点击确定后执行本客户端的方法methodName(args)
	 */
	public void alert(String msg, final String methodName, final Object[] args) {
		// The dialog is not cancelable, so the only way out is the OK button, which runs the
		// callback.
		new AlertDialog.Builder(ipumobile.getActivity()).setMessage(msg).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						invoke(methodName, args);
					}
				}).show();
	}

	/**
	 * 确认后退出应用
	 */
	public void shutdownByConfirm(String msg) {
		new AlertDialog.Builder(ipumobile.getActivity()).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 关闭应用
	 * 
	 * @param isConfirm 是否先询问
	 */
	public void close(Boolean isConfirm) {
		// isConfirm is a boxed Boolean; a null value throws NullPointerException on unboxing.
		if (isConfirm) {
			shutdownByConfirm(Messages.CONFIRM_CLOSE);
		} else {
			exitApp();
		}
	}

	public void exitApp() {
		MobileOperation.exitApp();
	}

	private void invoke(String methodName, Object[] args) {
		if (methodName == null) {
			return;
		}
		try {
			// getMethods lists public methods only, including inherited ones. The first match by
			// name and parameter count is invoked, so overloads with the same count are picked in
			// whatever order reflection returns them.
			for (Method method : getClass().getMethods()) {
				// args must not be null when methodName is set, since its length is read here.
				if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
					method.invoke(this, args);
					return;
				}
			}
		} catch (Exception e) {
			// Reflection failures are logged and swallowed; by this point the dialog has already
			// been dismissed.
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
	}
}
