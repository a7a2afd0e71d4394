/*
 * Picks a BaseKey subclass by substring matches on the manufacturer name. It returns null when the
 * name is null, empty or matches none of the tests.
 */
package com.syrirex.sdk.union.Keys;

import android.text.TextUtils;

public class KeyFactory {

    public BaseKey getKey(String manufacturerName) {
        BaseKey key = null;

        if (!TextUtils.isEmpty(manufacturerName)) {
            // The tests run in order, so a name that contains both HOD and SR yields Sunnda.
            if (manufacturerName.contains("KT8003")) {
                key = new Kaer();
            } else if (manufacturerName.contains("HOD")) {
                key = new Sunnda();
            } else if (manufacturerName.contains("SR")) {
                key = new Sunrise();
            }
        }
        return key;
    }
}
