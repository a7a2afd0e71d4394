/*
 * Starts AliPayActivity with the caller's first JSON argument in the "infos" extra and, once that
 * activity finishes, sends its result code back through the plugin callback.
 */
package com.jalnovia.skymarketing.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.alipay.AliPayActivity;
import com.jalnovia.skymarketing.util.Constant;

import org.json.JSONArray;

public class AliPay extends Plugin {
	public AliPay(IIpuMobile wademobile) {
		super(wademobile);
	}

	public void zfbPay(JSONArray params) throws Exception {
		String infosStr = params.getString(0);
		Intent intent = new Intent(context, AliPayActivity.class);
		intent.putExtra("infos", infosStr);
		super.startActivityForResult(intent, Constant.SUCCESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IData result = new DataMap();
		// requestCode and the returned Intent are ignored, so any result reaching this plugin
		// becomes {retCode: resultCode}.
		result.put("retCode", resultCode);
		callback(result.toString());
	}
}
