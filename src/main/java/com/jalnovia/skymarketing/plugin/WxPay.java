/*
 * Bridges a script payment call to WXPayEntryActivity and reports the activity's integer result
 * back to the caller, wrapped as retCode.
 */
package com.jalnovia.skymarketing.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.util.Constant;
import com.jalnovia.skymarketing.wxapi.WXPayEntryActivity;

import org.json.JSONArray;

public class WxPay extends Plugin {

	public WxPay(IIpuMobile wademobile) {
		super(wademobile);
	}

	public void wxpay(JSONArray params) throws Exception {
		String infosStr = params.getString(0);
		Intent intent = new Intent(context, WXPayEntryActivity.class);
		intent.putExtra("infos", infosStr);
		// Request code Constant.SUCCESS (0) is only a tag here: onActivityResult ignores
		// requestCode.
		super.startActivityForResult(intent, Constant.SUCCESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IData result = new DataMap();
		// The result code is passed through as is: 0 success, -1 failure, -2 cancel, as set by
		// WXPayEntryActivity.
		result.put("retCode", resultCode);
		this.callback(result.toString());
	}
}
