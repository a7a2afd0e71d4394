package com.ai.ipu.mobile.common.keyboard;

import android.os.Handler;

/**
 * 自定义键盘与插件之间的约定：按键以消息what=111、数据"character"发给handler
 */
public class KeyboardConstants {

	/** 接收按键的处理器，由打开键盘的插件设置 */
	public static Handler handler;
}
