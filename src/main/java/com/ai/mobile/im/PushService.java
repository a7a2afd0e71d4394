/*
 * Keeps one TCP connection to a push server and carries out the actions sent with startService.
 * The intents are handled one at a time, in the order they arrive, on one worker thread. connect,
 * send and close are synchronized, and onDestroy also calls close, from the main thread. A reader
 * thread for each connection decodes incoming messages with MessageCodec, and each outcome is
 * broadcast to this app's receivers of PushReceiverManager.ACTION.
 */
package com.ai.mobile.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ai.mobile.im.codec.MessageCodec;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.receiver.PushReceiverManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务：保持与推送服务器的一条TCP连接，执行PushManager交来的动作，事件以广播交给监听者
 */
public class PushService extends Service {

	private static final String TAG = PushService.class.getSimpleName();

	/** 连接与发送依次在一个后台线程上执行 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private Socket socket;

	private DataOutputStream out;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				handle(intent);
			}
		});
		// After the process is killed, the system recreates the service only if new start intents
		// are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worker.shutdown();
		close();
	}

	private void handle(Intent intent) {
		String action = intent.getStringExtra("KEY_SERVICE_ACTION");
		AbstractMessage body = (AbstractMessage) intent.getSerializableExtra("KEY_SEND_BODY");
		try {
			// An unknown or missing action is ignored, and nothing is broadcast.
			if ("ACTION_CONNECTION".equals(action)) {
				connect(intent.getStringExtra("KEY_HOST"), intent.getIntExtra("KEY_PORT", 0));
				broadcast(PushReceiverManager.CONNECTION_SUCCEED, null);
			} else if ("ACTION_SENDREQUEST".equals(action)) {
				send(body);
				broadcast(PushReceiverManager.SENT_SUCCEED, body);
			} else if ("ACTION_DISSENDREQUEST".equals(action)) {
				close();
			} else if ("ACTION_DESTORY".equals(action)) {
				send(body);
				close();
				broadcast(PushReceiverManager.CONNECTION_DESTROY, null);
			}
		} catch (Exception e) {
			Log.e(TAG, action + " : " + e.getMessage());
			// A failed connect reports CONNECTION_FAILED and any other failure reports EXCEPTION,
			// with the exception itself sent as the body.
			broadcast("ACTION_CONNECTION".equals(action) ? PushReceiverManager.CONNECTION_FAILED
					: PushReceiverManager.EXCEPTION, e);
		}
	}

	private synchronized void connect(String host, int port) throws IOException {
		// Any earlier connection is closed first; its reader thread then fails on a closed socket
		// and broadcasts nothing.
		close();
		socket = new Socket(host, port);
		out = new DataOutputStream(socket.getOutputStream());
		receive(socket);
	}

	private synchronized void send(AbstractMessage message) throws Exception {
		if (out == null) {
			throw new IOException("未连接推送服务器");
		}
		MessageCodec.write(out, message);
	}

	private synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "关闭连接失败", e);
			}
			socket = null;
			out = null;
		}
	}

	/**
	 * 在独立线程上读服务器发来的消息，直到连接关闭
	 */
	private void receive(final Socket s) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true) {
						broadcast(PushReceiverManager.MESSAGE_RECEIVED, MessageCodec.read(in));
					}
				} catch (EOFException e) {
					broadcast(PushReceiverManager.STATUS, "推送服务器已断开连接");
				} catch (Exception e) {
					// A socket closed by close() also makes the read fail; that failure is not
					// broadcast, only errors on a socket that is still open.
					if (!s.isClosed()) {
						broadcast(PushReceiverManager.EXCEPTION, e);
					}
				}
			}
		}).start();
	}

	private void broadcast(String event, Serializable body) {
		// setPackage limits delivery to receivers in this app.
		Intent intent = new Intent(PushReceiverManager.ACTION).setPackage(getPackageName());
		intent.putExtra(PushReceiverManager.KEY_EVENT, event);
		intent.putExtra(PushReceiverManager.KEY_BODY, body);
		sendBroadcast(intent);
	}
}
