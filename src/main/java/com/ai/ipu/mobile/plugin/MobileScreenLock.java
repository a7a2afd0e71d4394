/*
 * Exposes gesture-lock screens to web pages. setScreenLock starts SetScreenLockActivity and
 * screenUnlock starts ScreenUnlockActivity, each with its own request code. onActivityResult uses
 * that code and the result code to send back the returned dataParam, or to open the
 * forgot-password page. getScreenLockState reads the stored lock state from the "LocusPassword"
 * SharedPreferences and returns it as JSON.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.common.screenlock.SetScreenLockActivity;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

/**
 * 手势解锁插件
 */
public class MobileScreenLock extends Plugin {

	// startActivityForResult()的请求码标识
	private static final int LOCK = 1;// 设置手势密码
	/**
	 * Request codes must differ so that onActivityResult can tell which screen returned.
	 */
	private static final int UN_LOCK = 2;// 手势解锁

	public MobileScreenLock(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 设置手势密码
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void setScreenLock(JSONArray param) throws Exception {
		String dataParam = param.getString(0);
		setScreenLock(dataParam);
	}

	/**
	 * 设置手势密码
	 * 
	 * @param dataParam 设置手势中间页接口的参数data
	 * @throws Exception
	 */
	public void setScreenLock(String dataParam) throws Exception {
		Intent intent = new Intent(context, SetScreenLockActivity.class);
		// The activity is expected to return this value under the same key, and onActivityResult
		// forwards it to the page.
		intent.putExtra("dataParam", dataParam);
		startActivityForResult(intent, LOCK);
	}

	/**
	 * 手势解锁
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void screenUnlock(JSONArray param) throws Exception {
		String forgetPageAction = param.getString(0);
		screenUnlock(forgetPageAction);
	}

	/**
	 * 手势解锁
	 * 
	 * @param forgetPageAction 忘记密码的action
	 * @throws Exception
	 */
	public void screenUnlock(String forgetPageAction) throws Exception {
		String pageAction = forgetPageAction;
		if (isNull(pageAction)) {
			// With an empty or null argument, the configured "indexPage" becomes the
			// forgot-password target.
			pageAction = ServerConfig.getInstance().getValue("indexPage");
		}
		Intent intent = new Intent(context, ScreenUnlockActivity.class);
		intent.putExtra("forgetPageAction", pageAction);
		startActivityForResult(intent, UN_LOCK);
	}

	/**
	 * 获取手势锁定情况返回结果
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void getScreenLockState(JSONArray param) throws Exception {
		callback(getScreenLockState());
	}
	
	/**
	 * 获取手势锁定情况返回结果，返回结果：{"lockState":"1"}
	 * @return
	 * @throws Exception
	 */
	public String getScreenLockState() throws Exception {
		// 设置保存手势密码的sharedPreferences
		SharedPreferences settings = context.getSharedPreferences("LocusPassword", Context.MODE_PRIVATE);
		IData result = new DataMap();
		// A missing key yields an empty string, so nothing stored gives {"lockState":""}.
		result.put("lockState",settings.getString("lockState", ""));
		return result.toString();
	}

	/**
	 * 手势解锁插件对相应结果的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == LOCK) {
			// Only result code 1 counts as a successful setup. Any other code, such as a cancel,
			// sends no callback.
			if (resultCode == 1) {
				String dataParam = intent.getStringExtra("dataParam");
				callback(dataParam);
			}
		} else if (requestCode == UN_LOCK) {
			// Code 2 means unlocked and returns dataParam. Code 3 means forgot password and opens
			// the page action returned by the activity with no parameters. Other codes are
			// ignored.
			if (resultCode == 2) {// 解锁
				try {
					String dataParam = intent.getStringExtra("dataParam");
					callback(dataParam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == 3) {// 忘记密码
				try {
					String forgetPageAction = intent.getStringExtra("forgetPageAction");
					ipumobile.getPluginManager().getPlugin(MobileUI.class)
							.openPage(forgetPageAction, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
