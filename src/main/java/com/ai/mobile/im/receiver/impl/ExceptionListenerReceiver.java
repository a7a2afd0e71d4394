/*
 * Logs the exception carried by each EXCEPTION push event and ignores all other events on the
 * action.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.receiver.PushReceiverManager;

/**
 * 异常监听：记录发送或接收消息时的异常
 */
public class ExceptionListenerReceiver extends BroadcastReceiver {

	private static final String TAG = ExceptionListenerReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushReceiverManager.EXCEPTION.equals(intent.getStringExtra(PushReceiverManager.KEY_EVENT))) {
			// A missing body logs the message alone, without a stack trace.
			Log.e(TAG, "推送异常", (Exception) intent.getSerializableExtra(PushReceiverManager.KEY_BODY));
		}
	}
}
