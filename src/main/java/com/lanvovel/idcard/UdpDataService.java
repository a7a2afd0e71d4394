/*
 * Exchanges UDP datagrams with one fixed host on port 8018 and looks up a host's MAC address in
 * the kernel ARP table. The constructor binds the one socket that both sent and the receive thread
 * use. Each startreceive call handles a single packet: one command pair posts message 14 to the
 * given Handler and the rest are only logged. stop closes the socket, which also ends a pending
 * receive with an exception.
 */
package com.lanvovel.idcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class UdpDataService {
	private DatagramSocket udpClient;
	private Socket socket;
	private final Handler mHandler;

	private boolean udpServerSwitch = true;
	private boolean udpHeartOrPush = true;
	private Boolean serverSwitch = true; 
	private SharedPreferences systemPreference;
	private ServerSocket myServer;

	public UdpDataService(Context con, Handler handler) {
		mHandler = handler;
		try {
			// If binding port 8018 fails, the exception is printed and udpClient keeps the first
			// socket on a system-chosen port.
			udpClient = new DatagramSocket();
			udpClient = new DatagramSocket(8018);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the whole array as one packet. Returns 0 on success or when there is no socket, and -1
	 * on any exception, including arrays shorter than two bytes, whose log lines throw.
	 */
	public synchronized int sent(byte[] sbuffer, int length) {
		int result = 0;
		try {
			if (udpClient == null) {
			} else {

				byte[] content = sbuffer;
				InetAddress iadd = InetAddress.getByName("192.168.1.178");
				android.util.Log.e("Test", "sent udp: " + content.length);
				android.util.Log.e("Test", "sent content: " + content[0]);
				android.util.Log.e("Test", "sent content: " + content[1]);
				DatagramPacket udpData = new DatagramPacket(content,
						content.length, iadd, 8018);
				udpClient.send(udpData);

				android.util.Log.e("Test", "sent udp success: "
						+ content.length);

			}
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}
		return result;
	}

	public void stop() {
		udpClient.close();
	}

	public void startreceive() {
		new Thread(new receiveThread(udpClient)).start();
	}

	class receiveThread implements Runnable {
		private DatagramSocket client;

		public receiveThread(DatagramSocket client) {
			this.client = client;
		}

		@Override
		public void run() {

			try {
				// Waits at most 100 seconds for one packet; a timeout ends the thread through the
				// catch.
				client.setSoTimeout(100000);
				byte[] recvBuf = new byte[1000];
				DatagramPacket recvPacket = new DatagramPacket(recvBuf,
						recvBuf.length);
				client.receive(recvPacket);
				
				for(int i=0;i<recvPacket.getLength();i++){
					Log.e("Error", "recvPacket.getData "+i+" is:"+recvPacket.getData()[i]);
				}
				String rIP = recvPacket.getSocketAddress().toString();
				Log.e("Error", "Remote IP is:" + rIP);


				Log.e("Error", "Remote MAC is:" +getMacFromArpCache("192.168.1.178"));
								
				// getData returns the whole 1000-byte buffer, so only the first getLength bytes
				// belong to this packet.
				byte [] recvDetail = recvPacket.getData();
				Log.e("Error", "recvDetail 0" + recvDetail[0]);

				Log.e("Error", "recvDetail 1" + recvDetail[1]);

				if(recvDetail[0]==-127)
				{
					if(recvDetail[1]==19){
						Log.e("Error", "pass 0x13");

					}
					if(recvDetail[1]==17){
						mHandler.sendEmptyMessageDelayed(14, 0);
					}
				}
				if(recvDetail[0]==-128)
				{
					// The bytes after the two-byte command are decoded as UTF-8 and only logged.
					if(recvDetail[1]==2&&recvPacket.getLength()>2){
						byte [] filename = new byte[recvPacket.getLength()-2];
						for (int i=2;i<recvPacket.getLength();i++)
						{
							filename[i-2]=recvPacket.getData()[i];
						}
						String data = new String(filename, 0, filename.length,"UTF8");
						Log.e("Error", "data is:" + data);
						
					}
					if(recvDetail[1]==3)
					{
						Log.e("Error", "Time Out.");

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Scans /proc/net/arp, with each line split on runs of spaces, for the first line whose first
	 * column equals ip. It returns that line's fourth column if it looks like six colon-separated
	 * pairs, else null; a null ip, no match or a read error also give null.
	 */
	public String getMacFromArpCache(String ip) {
		if (ip == null)
			return null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] splitted = line.split(" +");
				if (splitted != null && splitted.length >= 4) {
					if (ip.equals(splitted[0])) {
						String mac = splitted[3];
						if (mac.matches("..:..:..:..:..:..")) {
							return mac;
						} else {
							return null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
