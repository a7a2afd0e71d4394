/*
 * Holds static app identifier strings and the SUCCESS, FAIL and CANCEL codes shared by the payment
 * flow.
 */
package com.jalnovia.skymarketing.util;

public class Constant {

	public static String APP_ID = "YOUR_WECHAT_APP_ID";

	public static String APP_KEY = "YOUR_WECHAT_APP_KEY";

	public static int SUCCESS = 0;

	public static int FAIL = -1;

	public static int CANCEL = -2;
}
