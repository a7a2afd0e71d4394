/*
 * Reports the device's current network connectivity as one of three states, and classifies a
 * connected network as Wi-Fi, 2G, 3G, 4G or generic mobile, using the Android ConnectivityManager.
 * getNetType first calls getNetStateType and looks at network types only when the state is
 * NET_CONNECTED; every other state yields NetType.NET_NONE. Both methods query the system service
 * afresh on each call and hold no state.
 */
package com.ai.ipu.mobile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

public class NetInfoUtil {
    /**
     * 自定义网络连接状态
     */
    public enum NetState {
        /**
         * Each constant carries a fixed numeric code, 0, 1 or 2, which getType returns.
         */
        NET_NONE(0), NET_CONNECTING(1), NET_CONNECTED(2);
        private int type;

        NetState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 自定义网络类型
     */
    public enum NetType {
        /**
         * Each constant carries a short string label that getType returns, such as "4g" for
         * NET_4G.
         */
        NET_2G("2g"), 
        NET_3G("3g"), 
        NET_4G("4g"), 
        NET_WIFI("wifi"), 
        NET_MOBILE("mobile"), 
        NET_UNKONWN("unkown"), 
        NET_NONE("unconnected");
        
        private String type;

        NetType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static NetState getNetStateType(Context context) {
        NetState netState;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager nothing can be checked, so the state is NET_NONE.
        if (cm == null) {
            netState = NetState.NET_NONE;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info == null || !info.isAvailable()) {
                netState = NetState.NET_NONE;
            } else {

                // isConnected is tested before isConnectedOrConnecting because the latter is also
                // true for a connected network; swapping them would report NET_CONNECTING for a
                // live connection.
                if (info.isConnected()) {
                    netState = NetState.NET_CONNECTED;
                } else if (info.isConnectedOrConnecting()) {
                    netState = NetState.NET_CONNECTING;
                } else {
                    netState = NetState.NET_NONE;
                }
            }

        }

        return netState;
    }

    /**
     * 获取网络类型
     */
    public static NetType getNetType(Context context) {
        NetType netType;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetState netState = getNetStateType(context);
        if (NetState.NET_CONNECTED == netState) {

            // The Wi-Fi network is checked before the active network, so a connected Wi-Fi link is
            // reported as NET_WIFI whichever network is active.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            State state = networkInfo.getState();

            if (state != null && state == State.CONNECTED) {
                netType = NetType.NET_WIFI;
            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                int subType = info.getSubtype();
                String subName = info.getSubtypeName();

                // The active network's radio subtype picks the generation: for example,
                // NETWORK_TYPE_LTE gives NET_4G and NETWORK_TYPE_HSPA gives NET_3G.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetType.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetType.NET_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = NetType.NET_3G;
                        break;
                    default:
                        // Subtypes not listed fall back to the subtype name, compared ignoring
                        // case, so a name of "wcdma" still counts as 3G; any other name gives
                        // NET_MOBILE.
                        if (subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA") || subName.equalsIgnoreCase("CDMA2000")) {
                            netType = NetType.NET_3G;
                        } else {
                            // 移动网络
                            netType = NetType.NET_MOBILE;
                        }
                }
            }
        } else {
            netType = NetType.NET_NONE;
        }
        return netType;
    }

}
