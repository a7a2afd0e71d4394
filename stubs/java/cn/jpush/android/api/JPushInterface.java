// Stand-in for JPush (push service, not served): with no push server the device is never registered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** The id the push server gave this device at registration: none here, so "". */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
