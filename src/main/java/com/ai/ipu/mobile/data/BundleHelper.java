/*
 * Reads typed extras from the intent of the Activity passed to the constructor. It falls back to
 * the caller's default when the intent has no extras or the key yields null. Each call calls
 * getIntent() again, so values come from whatever intent the activity holds at that moment.
 */
package com.ai.ipu.mobile.data;

import android.app.Activity;
import android.os.Bundle;

public class BundleHelper {

    private Activity activity;

    public BundleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 通过Bundle传递的空间参数的方式，获取其值。
     * 1-判断activity.getIntent().getExtras();不为空 <br>
     * 2-判断通过key获取的value不为空 <br>
     *
     * @param key          变量key
     * @param defaultValue 在上面任意不满足的情况下，都使用defaultValue
     * @return 获取到的bundle中的参数
     */
    public String getStringProperty(String key, String defaultValue) {
        String value;
        String result = defaultValue;

        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null both for a missing key and for a value stored with a
            // non-String type, so either case leaves defaultValue in place.
            value = bundle.getString(key);
            if (value != null) {
                result = value;
            }
        }

        return result;
    }

    /**
     * 通过Bundle传递的空间参数的方式，获取其值。 <br>
     * 1-判断activity.getIntent().getExtras();不为空<br>  
     * 2-判断通过key获取的value不为空  <br>
     * 
     * @param key 变量key
     * @param defaultValue 在上面任意不满足的情况下，都使用defaultValue 
     */
    public int getIntegerProperty(String key, int defaultValue) {
        int result = defaultValue;

        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            // 找不到key时返回空的值
            Integer value = (Integer) bundle.get(key);
            // Null covers both a missing key and a key stored with null. A value of another type,
            // such as the String "5", has already failed the Integer cast above with
            // ClassCastException and never reaches this check.
            if (value != null) {
                result = value.intValue();
            }
        }

        return result;
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean result = defaultValue;

        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            // 找不到key时返回空的值
            Boolean value = (Boolean) bundle.get(key);
            // Same rule as the integer case: only a stored Boolean passes the cast; any other type
            // throws ClassCastException.
            if (value != null) {
                result = value.booleanValue();
            }
        }

        return result;
    }
}
