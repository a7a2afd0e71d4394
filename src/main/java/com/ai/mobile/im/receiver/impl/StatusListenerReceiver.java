/*
 * Logs the text of each STATUS push event at debug level and ignores the rest.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.receiver.PushReceiverManager;

/**
 * 状态监听：记录连接状态的变化，如服务器断开连接
 */
public class StatusListenerReceiver extends BroadcastReceiver {

	private static final String TAG = StatusListenerReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushReceiverManager.STATUS.equals(intent.getStringExtra(PushReceiverManager.KEY_EVENT))) {
			// Here KEY_BODY is a String extra, unlike the serialized bodies of the other events.
			Log.d(TAG, intent.getStringExtra(PushReceiverManager.KEY_BODY));
		}
	}
}
