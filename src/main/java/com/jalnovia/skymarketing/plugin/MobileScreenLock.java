/*
 * Lets script callers set or clear a screen lock pattern and read its saved state. setScreenLock
 * and screenUnlock take their first JSON argument and open the setup or unlock activity with
 * request code LOCK (1) or UN_LOCK (2). getScreenLockState reads the lockState value from the
 * private "LocusPassword" preferences. Results come back in onActivityResult, which calls callback
 * only when the result code matches a case it handles; any other code sends nothing back to the
 * caller.
 */
package com.jalnovia.skymarketing.plugin;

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

public class MobileScreenLock extends Plugin {

	private static final int LOCK = 1;

	private static final int UN_LOCK = 2;

	public MobileScreenLock(IIpuMobile wademobile) {
		super(wademobile);
	}

	public void setScreenLock(JSONArray param) throws Exception {
		String dataParam = param.getString(0);
		this.setScreenLock(dataParam);
	}

	public void setScreenLock(String dataParam) throws Exception {
		Intent intent = new Intent(this.context, SetScreenLockActivity.class);
		intent.putExtra("dataParam", dataParam);
		this.startActivityForResult(intent, LOCK);
	}

	public void screenUnlock(JSONArray param) throws Exception {
		String forgetPageAction = param.getString(0);
		this.screenUnlock(forgetPageAction);
	}

	/**
	 * When isNull rejects the given action, the configured "indexPage" value is used instead, so
	 * the unlock activity always gets a forgetPageAction extra.
	 */
	public void screenUnlock(String forgetPageAction) throws Exception {
		if (this.isNull(forgetPageAction)) {
			forgetPageAction = ServerConfig.getInstance().getValue("indexPage");
		}
		Intent intent = new Intent(this.context, ScreenUnlockActivity.class);
		intent.putExtra("forgetPageAction", forgetPageAction);
		this.startActivityForResult(intent, UN_LOCK);
	}

	public void getScreenLockState(JSONArray param) throws Exception {
		String result = this.getScreenLockState();
		this.callback(result);
	}

	public String getScreenLockState() throws Exception {
		SharedPreferences settings = this.context.getSharedPreferences("LocusPassword", Context.MODE_PRIVATE);
		IData result = new DataMap();
		// If no lockState has been saved, the result carries an empty string rather than leaving
		// the key out.
		result.put("lockState", settings.getString("lockState", ""));
		return result.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == LOCK) {
			// Activity.RESULT_OK is -1, so the setup activity must call setResult with 1 for its
			// returned dataParam to reach callback.
			if (resultCode == LOCK) {
				String dataParam = intent.getStringExtra("dataParam");
				this.callback(dataParam);
			}
		} else if (requestCode == UN_LOCK) {
			if (resultCode == UN_LOCK) {
				try {
					String dataParam = intent.getStringExtra("dataParam");
					this.callback(dataParam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == 3) {
				try {
					this.callback("reset");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
