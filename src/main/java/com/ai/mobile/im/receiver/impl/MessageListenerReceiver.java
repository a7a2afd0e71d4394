/*
 * Hands MESSAGE_RECEIVED and SENT_SUCCEED push events to two overridable callbacks, each given the
 * AbstractMessage serialized in KEY_BODY.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.receiver.PushReceiverManager;

/**
 * 消息监听：收到消息、消息发送成功
 */
public class MessageListenerReceiver extends BroadcastReceiver {

	private static final String TAG = MessageListenerReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra(PushReceiverManager.KEY_EVENT);
		if (PushReceiverManager.MESSAGE_RECEIVED.equals(event)) {
			// The body must be an AbstractMessage subclass, or the cast throws ClassCastException.
			onMessageReceived((AbstractMessage) intent.getSerializableExtra(PushReceiverManager.KEY_BODY));
		} else if (PushReceiverManager.SENT_SUCCEED.equals(event)) {
			onSentSucceed((AbstractMessage) intent.getSerializableExtra(PushReceiverManager.KEY_BODY));
		}
	}

	public void onMessageReceived(AbstractMessage message) {
		// Expects a non-null message, because it calls getType.
		Log.d(TAG, "收到" + message.getType() + "消息");
	}

	/**
	 * Empty by default; a subclass overrides it to act on a confirmed send.
	 */
	public void onSentSucceed(AbstractMessage message) {
	}
}
