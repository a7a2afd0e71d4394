/*
 * Plugin that connects to the push server, registers the user, sends text messages and forwards
 * received ones to a JavaScript callback. registerForPush sets up four listeners and then
 * connects; its connection listener registers the account once connected and reconnects on
 * failure. unregisterForPush and onStop both add a destroy listener before sending the destroy
 * request, and that listener removes the listeners once the server confirms. The JS function name
 * saved by setCallbackForPush is read back whenever a text message arrives.
 */
package com.ai.mobile.im.func;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.UiTool;
import com.ai.mobile.im.PushManager;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.receiver.PushReceiverManager;
import com.ai.mobile.im.receiver.impl.ConnectListenerReceiver;
import com.ai.mobile.im.receiver.impl.ExceptionListenerReceiver;
import com.ai.mobile.im.receiver.impl.MessageListenerReceiver;
import com.ai.mobile.im.receiver.impl.StatusListenerReceiver;
import com.ai.mobile.im.util.PushSharedPrefHelper;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobilePush extends Plugin {

	private final String PUSH_CALLBACK = "PUSH_CALLBACK";

	public MobilePush(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	public void registerForPush(JSONArray param) throws Exception {
		// The argument is either a plain account name, for which host and port come from the
		// push_address and push_port settings, or a data-map string with address and port entries.
		final String account = param.getString(0);
		String host;
		int port;
		if (StringUtil.isDataMap(account)) {
			IData data = new DataMap(account);
			host = data.getString("address");
			// A missing or non-numeric port makes the conversion throw NumberFormatException
			// before any listener is registered.
			port = Integer.valueOf(data.getString("port"));
		} else {
			host = MobileConfig.getInstance().getConfigValue("push_address");
			port = Integer.parseInt(MobileConfig.getInstance().getConfigValue("push_port"));
		}
		
		ConnectListenerReceiver connectListenerReceiver = new ConnectListenerReceiver() {
			@Override
			public void onConnectionSucceed() {
				super.onConnectionSucceed();
				// 注册
				PushManager.register(context, account);
				MobilePush.this.callback("连接成功");
			}

			@Override
			public void onConnectionFailed(Exception e) {
				super.onConnectionFailed(e);
				Log.e(MobilePush.this.TAG, "休眠10秒再重新尝试连接:"+host+":"+port);
				try {
					// Each failure waits 10 seconds and then connects again, so attempts repeat
					// until one succeeds.
					Thread.sleep(10000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				PushManager.connect(context, host, port);
			}

		};
		PushReceiverManager.registerMessageListener(context, connectListenerReceiver);
		PushReceiverManager.registerMessageListener(context, new ExceptionListenerReceiver());
		PushReceiverManager.registerMessageListener(context, new StatusListenerReceiver());
		PushReceiverManager.registerMessageListener(context, messageListenerReceiver);
		PushManager.connect(context, host, port);
	}

	public void unregisterForPush(JSONArray param) throws Exception {

		ConnectListenerReceiver connectListenerReceiver = new ConnectListenerReceiver() {
			@Override
			public void onConnectionDestroy() {
				super.onConnectionDestroy();
				MobilePush.this.callback("链接销毁成功");
				// 注销监听
				PushReceiverManager.unregisterMessageListener(MobilePush.this.context);
			}
		};
		// The destroy listener is registered before destory because its confirmation is what
		// triggers the success callback and the listener removal.
		PushReceiverManager.registerMessageListener(context, connectListenerReceiver);
		// 注销
		PushManager.destory(context);
	}

	
	public void sendText(JSONArray param) throws Exception {
		// The first argument is the receiver and the second is the text; the sender is the account
		// saved at registration.
		String account = param.getString(0);
		String content = param.getString(1);
		PushManager.sendMessage(context, account, content);
	}

	
	public void setCallbackForPush(JSONArray param) throws Exception {
		String callback = param.getString(0);
		// The value is stored under the same PUSH_STORAGE name that the message listener reads, so
		// it applies to messages received afterwards.
		SharedPrefUtil.put("PUSH_STORAGE", PUSH_CALLBACK, callback);
	}
	
	MessageListenerReceiver messageListenerReceiver = new MessageListenerReceiver() {

		@Override
		public void onMessageReceived(AbstractMessage message) {
			super.onMessageReceived(message);
			if (message.getType().equals("text")) {
				// 获取接收到的消息执行回调方法
				String callback = PushSharedPrefHelper.get(ipumobile.getActivity(), PushManager.PUSH_STORAGE, PUSH_CALLBACK,
						"alert");
				// For a stored name onPush, the script becomes
				// (function(msg){onPush(unescape(msg));})('X'), where X is the escaped content, so
				// it fits the single-quoted literal; without a stored name, alert is used.
				callback = "(function(msg){" + callback + "(unescape(msg));})";
				String v = ((TextMessage) message).getContent();
				executeJs(callback + "('" + EscapeUnescape.escape(v) + "')");
			}
		}

		@Override
		public void onSentSucceed(AbstractMessage message) {
			// Only text messages are echoed, returning their content to the plugin caller as
			// confirmation.
			if (message.getType().equals("text")) {
				String v = ((TextMessage) message).getContent();
				MobilePush.this.callback(v);
			}
		}

		protected void showNotify(Context context, TextMessage customMessage) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String title = "系统消息";
			int icon = UiTool.getR("drawable", "ic_launcher");
			long when = customMessage.getTimestamp();

			Notification nf = new Notification(icon, title, when);
			// 使用默认闪光提示
			nf.defaults = Notification.DEFAULT_LIGHTS;
			// 点击后自动取消
			nf.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent it = new Intent(context, messageListenerReceiver.getClass());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, it, PendingIntent.FLAG_UPDATE_CURRENT);
			nf.contentIntent = contentIntent;
			nf.setLatestEventInfo(context, title, customMessage.getContent(), contentIntent);
			// The icon resource id doubles as the notification id, so each new notification
			// replaces the previous one.
			nm.notify(icon, nf);
		}
	};

	@Override
	public void onStop() {
		
		// Same destroy sequence as unregisterForPush, run before the plugin stops.
		ConnectListenerReceiver connectListenerReceiver = new ConnectListenerReceiver() {
			@Override
			public void onConnectionDestroy() {
				super.onConnectionDestroy();
				MobilePush.this.callback("链接销毁成功");
				PushReceiverManager.unregisterMessageListener(MobilePush.this.context);
			}
		};
		PushReceiverManager.registerMessageListener(context, connectListenerReceiver);
		// 注销
		PushManager.destory(context);
		
		super.onStop();
	}
}
