/*
 * Shows the keyboard layout and turns each key press into a message to the shared
 * KeyboardConstants.handler.
 */
package com.ai.ipu.mobile.common.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ai.ipu.mobile.R;

/**
 * 自定义键盘：每个按键把它的字符发给KeyboardConstants.handler，"完成"关闭键盘
 */
public class KeyboardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard);
	}

	/** 布局中数字键的onClick */
	public void onKey(View key) {
		// The layout's onClick calls this method, so it must stay public and take a View. The
		// key's label travels under "character" in the message data.
		Message msg = Message.obtain(KeyboardConstants.handler, 111);
		msg.getData().putString("character", ((Button) key).getText().toString());
		msg.sendToTarget();
	}

	/** 布局中"完成"键的onClick */
	public void onDone(View key) {
		finish();
	}
}
