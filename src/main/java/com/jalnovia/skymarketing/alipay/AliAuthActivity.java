/*
 * Only request is overridden, so the parent's worker thread and result mapping carry over to
 * authorization.
 */
package com.jalnovia.skymarketing.alipay;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * 支付宝授权：以extra infos调起授权，结果返回方式同AliPayActivity
 */
public class AliAuthActivity extends AliPayActivity {

	@Override
	protected Map<String, String> request(String infos) {
		return new AuthTask(this).authV2(infos, true);
	}
}
