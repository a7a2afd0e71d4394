/*
 * Thin wrappers over android.util.Log for debug and error output under a tag the caller gives.
 */
package com.ai.ipu.mobile.util;

import android.util.Log;

/**
 * 框架日志
 */
public class IpuMobileLog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
