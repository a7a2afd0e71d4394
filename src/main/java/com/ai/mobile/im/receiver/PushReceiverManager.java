/*
 * Registers receivers for the push action on the application context and keeps them in a static
 * list. A single unregisterMessageListener call then removes every receiver added so far and
 * empties the list.
 */
package com.ai.mobile.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送监听的注册：PushService以广播ACTION发出事件(KEY_EVENT)与其内容(KEY_BODY)，各监听者取其关心的事件
 */
public class PushReceiverManager {

	public static final String ACTION = "com.ai.mobile.im.PUSH_EVENT";
	public static final String KEY_EVENT = "KEY_EVENT";
	public static final String KEY_BODY = "KEY_BODY";

	public static final String CONNECTION_SUCCEED = "CONNECTION_SUCCEED";
	public static final String CONNECTION_FAILED = "CONNECTION_FAILED";
	public static final String CONNECTION_DESTROY = "CONNECTION_DESTROY";
	public static final String MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
	public static final String SENT_SUCCEED = "SENT_SUCCEED";
	public static final String EXCEPTION = "EXCEPTION";
	public static final String STATUS = "STATUS";

	private static final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public static void registerMessageListener(Context context, BroadcastReceiver receiver) {
		// Using the application context keeps the registration from being tied to the calling
		// activity's lifetime.
		Context app = context.getApplicationContext();
		// On API 33 and later, NOT_EXPORTED keeps broadcasts from other apps away from the
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			app.registerReceiver(receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(receiver, new IntentFilter(ACTION));
		}
		receivers.add(receiver);
	}

	/**
	 * 注销所有已注册的监听
	 */
	public static void unregisterMessageListener(Context context) {
		for (BroadcastReceiver receiver : receivers) {
			// Unregisters through the application context, the same one that registration used.
			context.getApplicationContext().unregisterReceiver(receiver);
		}
		receivers.clear();
	}
}
