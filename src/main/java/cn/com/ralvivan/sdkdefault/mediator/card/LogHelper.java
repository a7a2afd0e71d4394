/*
 * Wraps android.util.Log with bracketed tags and a level gate. Each method logs only when the
 * static level is at or below its threshold: 4 for debug, 2 for warn and 5 for error. With the
 * default Integer.MAX_VALUE, none of them log until level is lowered.
 */
package cn.com.ralvivan.sdkdefault.mediator.card;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogHelper {
    private static boolean enabled = false;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private static String logDir = (Environment.getExternalStorageState() + "/VendorVer");
    /**
     * A lower value enables more methods; e.g. level 3 enables error and debug but not warn.
     */
    public static int level = Integer.MAX_VALUE;
    private static String prefix = "";
    private static int count = 0;
    private static int maxSize = 6291456;
    private static boolean useFile = true;

    // Falls back to the simple class name from the stack trace when no tag is given
    private static String buildTag(String tag) {
        // "VENDOR.DEVICE_LOG" becomes "[VENDOR.DEVICE_LOG]"; a null or empty tag becomes the last
        // dot-separated part of the class name in stack frame 0, in brackets.
        if (TextUtils.isEmpty(tag) && Thread.currentThread().getStackTrace().length > 0) {
            String[] nameParts = Thread.currentThread().getStackTrace()[0].getClassName().split("\\.");
            return "[" + nameParts[nameParts.length - 1] + "]";
        }
        return "[" + tag + "]";
    }

    public static final void debug(String tag, String msg) {
        if (level <= 4) {
            Log.d(buildTag(tag), msg);
        }
    }

    public static final void warn(String tag, String msg) {
        if (level <= 2) {
            Log.w(buildTag(tag), msg);
        }
    }

    public static final void error(String tag, String msg) {
        if (level <= 5) {
            Log.e(buildTag(tag), msg);
        }
    }
}
