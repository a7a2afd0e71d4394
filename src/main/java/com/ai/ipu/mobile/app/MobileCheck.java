/*
 * Checks the active network through ConnectivityManager.
 */
package com.ai.ipu.mobile.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备状态检查
 */
public class MobileCheck {

    /**
     * 当前活动网络是否为已连接的Wi-Fi
     */
    public static boolean checkWifiActive() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationManager.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false. Only a connected active network of type Wi-Fi gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
