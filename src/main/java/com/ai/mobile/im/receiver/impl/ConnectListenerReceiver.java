/*
 * Turns push connection broadcasts into three callbacks chosen by the KEY_EVENT extra; by default
 * they only log, and subclasses can override them.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.receiver.PushReceiverManager;

/**
 * 连接监听：连接成功、连接失败、连接销毁
 */
public class ConnectListenerReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectListenerReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra(PushReceiverManager.KEY_EVENT);
		// Any other event, such as MESSAGE_RECEIVED on the same action, falls through and is
		// ignored.
		if (PushReceiverManager.CONNECTION_SUCCEED.equals(event)) {
			onConnectionSucceed();
		} else if (PushReceiverManager.CONNECTION_FAILED.equals(event)) {
			// The body is read as a serialized Exception; when none was sent, null is passed on.
			onConnectionFailed((Exception) intent.getSerializableExtra(PushReceiverManager.KEY_BODY));
		} else if (PushReceiverManager.CONNECTION_DESTROY.equals(event)) {
			onConnectionDestroy();
		}
	}

	public void onConnectionSucceed() {
		Log.d(TAG, "连接推送服务器成功");
	}

	public void onConnectionFailed(Exception e) {
		Log.e(TAG, "连接推送服务器失败", e);
	}

	public void onConnectionDestroy() {
		Log.d(TAG, "推送连接已销毁");
	}
}
