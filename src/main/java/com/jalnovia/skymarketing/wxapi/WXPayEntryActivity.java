/*
 * Runs a WeChat payment from a transparent screen. onCreate builds a PayReq from the "infos" JSON
 * extra and sends it through the WeChat SDK. The SDK's reply arrives through onNewIntent, which
 * passes it to handleIntent and then to onResp. onResp maps the pay outcome to Constant.SUCCESS,
 * CANCEL or FAIL, shows a toast and finishes. Pressing back instead returns the last code
 * recorded.
 */
package com.jalnovia.skymarketing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.R;
import com.jalnovia.skymarketing.util.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	/**
	 * Starts as CANCEL (-2), so backing out before any reply reports a cancel; after a pay reply
	 * it holds the raw errCode.
	 */
	private int code = Constant.CANCEL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.translucent);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Plain assignment replaces all existing window flags with keep-screen-on alone; alpha 0
		// makes the window fully transparent.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wl.alpha = 0;
		window.setAttributes(wl);
		String infosStr = this.getIntent().getStringExtra("infos");
		// The JSON must supply the lowercase keys appid, partnerid, prepayid, package, noncestr,
		// timestamp and sign, and they are copied into the request unchanged.
		IData infos = new DataMap(infosStr);
		// The false argument turns off the SDK's signature check; the same appid is registered
		// before the request is sent.
		api = WXAPIFactory.createWXAPI(this, infos.getString("appid"), false);
		api.registerApp(infos.getString("appid"));
		PayReq request = new PayReq();
		request.appId = infos.getString("appid");
		request.partnerId = infos.getString("partnerid");
		request.prepayId = infos.getString("prepayid");
		request.packageValue = infos.getString("package");
		request.nonceStr = infos.getString("noncestr");
		request.timeStamp = infos.getString("timestamp");
		request.sign = infos.getString("sign");
		api.sendReq(request);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// api is set in onCreate, which must have run before a new intent arrives; handleIntent
		// calls back into onReq or onResp.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response type
		if (resp.getType() == 5) {
			// Non-OK codes other than a user cancel all map to FAIL, and errStr is added to the
			// toast.
			code = resp.errCode;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				setResult(Constant.SUCCESS);
				Toast.makeText(this, "支付成功!", Toast.LENGTH_SHORT).show();
				this.finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				setResult(Constant.CANCEL);
				Toast.makeText(this, "您已取消付款!", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				setResult(Constant.FAIL);
				Toast.makeText(this, "参数错误" + resp.errStr, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		} else {
			// Other response types finish without setResult, so the caller gets the activity's
			// default result code.
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the value held in code, as described above, rather than a fresh mapping.
		setResult(code);
		super.onBackPressed();
	}
}
