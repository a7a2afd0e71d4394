/*
 * Maps a Bluetooth device name to a reader model by substring match, and maps a model back to a
 * display name.
 */
package com.syrirex.sdk.bt;

import android.text.TextUtils;

public class DeviceType {

    public enum Device {
        UNKNOWN, KT8000, KT8003,
    }

    /**
     * 通过蓝牙设备名称获取设备类型
     */
    public static Device getDeviceType(String bluetoothName) {
        // Null or empty names give UNKNOWN. The KT8000 group is tested first, so a name that
        // matches both groups maps to KT8000.
        Device device = Device.UNKNOWN;
        if (!TextUtils.isEmpty(bluetoothName)) {
            if (bluetoothName.contains("KT8000")
                    || bluetoothName.contains("KT8001")
                    || bluetoothName.contains("KT8006")) {
                device = Device.KT8000;
            } else if (bluetoothName.contains("KT8003")
                    || bluetoothName.contains("DSY")
                    || bluetoothName.contains("YH")) {
                device = Device.KT8003;
            }
        }

        return device;
    }

    public static String getDeviceTypeName(Device device){
        // Switching on a null device throws NullPointerException, and UNKNOWN falls to the default
        // name.
        switch (device){
            case KT8000:{
                return  "KT8000";
            }
            case KT8003:{
                return  "KT8003" ;
            }
            default:{
                return "未知设备";
            }
        }
    }
}
