/*
 * Finds the device's first non-loopback IPv4 address by walking the network interfaces and their
 * addresses in enumeration order.
 */
package com.ai.ipu.mobile.device;

import com.ai.ipu.mobile.util.IpuMobileLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

    /**
     * 设备第一个非回环的IPv4地址；没有时返回""（不返回null，LoadBalanceHelper对其取hashCode）
     */
    public static String getIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, hence the
            // null check.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped; the first match across all
                    // interfaces wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            IpuMobileLog.e("DeviceInfoUtil", "getIP failed", e);
        }
        // An empty string is returned when nothing matches or the enumeration fails, so callers
        // never get null.
        return "";
    }
}
