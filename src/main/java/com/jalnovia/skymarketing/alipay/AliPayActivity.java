/*
 * Runs one SDK call on a worker thread, turns its resultStatus into the activity result and
 * finishes, without a layout; subclasses change only the call.
 */
package com.jalnovia.skymarketing.alipay;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.jalnovia.skymarketing.util.Constant;

import java.util.Map;

/**
 * 支付宝支付：以extra infos调起支付，结果以Constant.SUCCESS/FAIL/CANCEL作为resultCode返回
 */
public class AliPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未得到结果就返回时按取消
		setResult(Constant.CANCEL);
		final String infos = getIntent().getStringExtra("infos");
		// 支付宝的调用会阻塞，须在非UI线程
		new Thread() {
			@Override
			public void run() {
				// A missing resultStatus gives null, which maps to FAIL.
				final String status = request(infos).get("resultStatus");
				// setResult and finish go back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult("9000".equals(status) ? Constant.SUCCESS
								: "6001".equals(status) ? Constant.CANCEL : Constant.FAIL);
						finish();
					}
				});
			}
		}.start();
	}

	/**
	 * 调起支付宝，返回含resultStatus的结果（9000成功，6001用户取消）
	 */
	protected Map<String, String> request(String infos) {
		return new PayTask(this).payV2(infos, true);
	}
}
