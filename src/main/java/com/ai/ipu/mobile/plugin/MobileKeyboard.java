/*
 * Lets a web page receive typed characters from a native keyboard screen. openKeyboard stores the
 * page's callback function name, publishes this plugin's handler through the static
 * KeyboardConstants.handler, then starts KeyboardActivity. Whatever posts a message with code 111
 * to that handler causes each character to be passed into the current WebView by calling the
 * stored function.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.keyboard.KeyboardConstants;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * Ipumobile插件-键盘
 */
public class MobileKeyboard extends Plugin {

	// startActivityForResult()的请求码标识
	private static final int KEYBORAD = 1;// 自定义键盘
	/**
	 * Written by openKeyboard and read when a message arrives; opening the keyboard again replaces
	 * it, so characters go only to the most recent callback.
	 */
	String functionName = "";
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111) {
				String character = msg.getData().getString("character");
				// For functionName "onKey", the script becomes
				// "(function(msg){onKey(unescape(msg));})('<escaped char>')". The character is
				// escaped so it can sit inside a single-quoted JS literal, and unescaped again in
				// the page.
				String callback = "(function(msg){" + "" + functionName + "(" + "unescape(msg));"
						+ "})";
				callback += "('"+EscapeUnescape.escape(character)+"')";
				ipumobile.getCurrentWebView().executeJs(callback);
			}
		}
	};

	public MobileKeyboard(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 打开键盘
	 * 
	 * @param param 第一个元素为接收输入字符的回调函数名
	 * @throws Exception
	 */
	public void openKeyboard(JSONArray param) throws Exception {
		// The name must be set before the handler is published, because a message handled earlier
		// would build a call to an empty function name.
		functionName = param.getString(0);
		KeyboardConstants.handler = handler;
		Intent intent = new Intent(context, KeyboardActivity.class);
		startActivityForResult(intent, KEYBORAD);
	}
	
}
