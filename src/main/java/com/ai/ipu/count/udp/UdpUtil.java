/*
 * Sends one UDP datagram carrying a string to a given host and port, but only while a
 * shared-preference switch is on; send checks getLogStatus before opening any socket, so with the
 * switch off every call does nothing.
 */
package com.ai.ipu.count.udp;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * udp发送工具类
 * 
 * 
 */
public class UdpUtil {
	/**
	 * 发送udp消息
	 * 
	 * @param msg 发送的消息
	 * @throws IOException
	 */
	public static void send(String ip, int port, String msg) throws IOException {
		//发送log消息开关
		boolean flag = UdpUtil.getLogStatus();
		if (flag) {
			DatagramSocket ds = null;
			try {
				// 创建udp数据包发送端，若不写端口号，则随机产生
				ds = new DatagramSocket();
				// 创建数据并打包，并指定发送的主机ip和端口号 1:数据；2:数据长度；3.发送端ip地址4:端口号
				byte[] data = new byte[0];
				// A null message still sends a datagram, just an empty one.
				if (msg != null) {
					data = msg.getBytes();
				}
				DatagramPacket dp = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
				// 发送数据
				ds.send(dp);
			} finally {
				// 关闭流
				if (ds != null) {
					ds.close();
				}
			}
		}
	}

	/**
	 * 获取打印log消息开植
	 * @return
	 */
	public static boolean getLogStatus() {
		// A missing entry defaults to On, so sending is enabled until another value is stored
		// under IpuCountOff.
		String logStatus = SharedPrefUtil.get("IpuCount", "IpuCountOff", "On");
		if("On".equals(logStatus)){
			return true;
		}else{
			return false;
		}
	}

}
