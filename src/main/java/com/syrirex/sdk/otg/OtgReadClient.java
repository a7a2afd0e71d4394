/*
 * Reads an ID card through a USB OTG reader. connectDevice finds the one accepted vendor/product
 * pair and records its IN and OUT endpoints. Once permission is held, it starts a UsbReadThread,
 * which opens the device, and a StatusPollThread, which pings it. Commands go through
 * doInBackground into a shared 64-byte buffer that the read thread sends, and that thread also
 * parses the replies. connectState moves from 0 to 2 on connect and back on disconnectOtg, and
 * readCardWithSync and checkLCDStatus return unconnected at any other state. The class is a lazily
 * built singleton with a static dataThread.
 */
package com.syrirex.sdk.otg;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.syrirex.sdk.IDCardItem;
import com.syrirex.sdk.IDCardReadClient;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

public class OtgReadClient extends IDCardReadClient {

	/**
	 * @Fields instance : 接口单例类实例
	 */
	private static OtgReadClient instance = null;
	/**
	 * Static, and set only while connectState is 2; disconnectOtg clears it.
	 */
	static private UsbReadThread dataThread = null;
	UsbManager usbManager;
	UsbEndpoint inEndpoint;
	UsbEndpoint outEndpoint;
	/**
	 * Every send transmits all 64 bytes of this reused buffer.
	 */
	private byte[] buffer = new byte[64];
	private boolean busy = false;
	UsbDevice usbDevice = null;
	UsbInterface[] usbInterfaces = null;
	UsbDeviceConnection connection = null;
	/**
	 * Only a device with exactly this vendor and product id is accepted.
	 */
	private int vendorId = 20480;
	private int productId = 1280;
	/* 连接状态: 0 未连接, 2 已连接 */
	private int connectState = 0;

	private OtgReadClient() {
		super();
	}
	
	/**
	 * Requires a prior successful connectDevice; a failing status check is returned as-is without
	 * starting a read.
	 */
	private int readWithServer() {
		int rtncode = 0;
		if (connectState != 2) {
			return CardCode.KT8000_OTG_Unconnected;
		}
		LogUtils.i("连接设备成功");
		rtncode = checkReadClientStatus();
		if (rtncode == 0) {
			clientGetTerminalID();
			// Pre-set so the item reads as a timeout unless the exchange replaces it.
			retIDCard = new IDCardItem(CardCode.KT8000_Timeout);

			launchLatch(15);
		}
		return rtncode;
	}

	/**
	 * @Title: getInstance
	 * @Description: 获取OtgReadClient的单例
	 * @return OtgReadClient  单例
	 */
	public static OtgReadClient getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new OtgReadClient();
		}
		return instance;
	}
	
	@Override
	protected int checkConAvailable() {
		return  CardCode.KT8000_Unsupport_Operation;
	}

	/**
	 * @Title: checkLCDStatus
	 * @Description: 检测屏幕状态
	 * @return int 错误码
	 */
	public int checkLCDStatus() {
		int rtncode = 0;
		// Sends nothing unless connectDevice has moved the state to 2.
		if (connectState != 2) {
			return CardCode.KT8000_OTG_Unconnected;
		}
		byte[] currentByte = {};
		System.arraycopy(currentByte, 0, buffer, 0, currentByte.length);
		dataThread.sendData(buffer);
		return rtncode;
	}

	public int connectDevice(Context ctxt) {
		// Kept for the permission broadcast below.
		this.context = ctxt;
		usbDevice = null;
		LogUtils.i("");
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		if (0 < deviceList.size()) {
			LogUtils.i("get device list  = " + deviceList.size());
			Iterator<UsbDevice> iterator = deviceList.values().iterator();
			// Stops at the first matching device. If none matches, usbDevice is left on the last
			// device listed, which the check below rejects.
			while (iterator.hasNext()) {
				usbDevice = iterator.next();
				LogUtils.i("" + usbDevice.getVendorId() + "\t pid: "
						+ usbDevice.getProductId());
				if (usbDevice.getVendorId() == vendorId
						&& usbDevice.getProductId() == productId) {
					break;
				}
			}

			if (usbDevice == null) {
				return CardCode.KT8000_OTG_Unmatched;
			}
			if (usbDevice.getVendorId() != vendorId
					|| usbDevice.getProductId() != productId) {
				return CardCode.KT8000_OTG_Unmatched;
			}

			LogUtils.i("get device.getInterfaceCount = "
					+ usbDevice.getInterfaceCount());
			// Every interface and endpoint is scanned; when several exist, the last IN endpoint
			// and the last non-IN endpoint seen are kept.
			usbInterfaces = new UsbInterface[usbDevice.getInterfaceCount()];
			for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
				usbInterfaces[i] = usbDevice.getInterface(i);
				LogUtils.i("usbinterface[" + i + "].getEndpointCount() = "
						+ usbInterfaces[i].getEndpointCount());
				for (int j = 0; j < usbInterfaces[i].getEndpointCount(); j++) {
					UsbEndpoint ep = usbInterfaces[i].getEndpoint(j);
					LogUtils.i("endpoint[" + i + "][" + j
							+ "].getDirection() = " + ep.getDirection());
					if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
						inEndpoint = ep;
						LogUtils.i("usbIn address= " + ep.getAddress());

					} else {
						outEndpoint = ep;
						LogUtils.i("usbOut address= " + ep.getAddress());
					}
				}
			}

			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
					this.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);

			// requestPermission only shows a prompt and answers later by broadcast. The check
			// below therefore fails on a first call without permission, and the caller gets
			// PermissionDenied until it connects again after access is granted.
			if (!usbManager.hasPermission(usbDevice)) {
				usbManager.requestPermission(usbDevice, mPermissionIntent);
			}

			if (usbManager.hasPermission(usbDevice)) {
				// Threads start only on the 0-to-2 transition, so a repeat call while connected
				// returns 0 without new threads. The read thread is created first because its
				// constructor opens the connection that the poll thread loops on.
				if (connectState == 0) {
					connectState = 2;
					dataThread = new UsbReadThread(this);
					dataThread.start();
					new StatusPollThread(this).start();
				}

			} else {
				return CardCode.KT8000_OTG_PermissionDenied;
			}

		} else {
			return CardCode.KT8000_OTG_Unconnected;

		}
		return 0;
	}

	@Override
	public void disconnect() {
		// The base disconnect runs first, then the USB threads are stopped.
		super.disconnect();
		disconnectOtg();
	}

	public boolean disconnectOtg() {
		// closeDevice nulls the connection, which ends the loops of both threads; returns false
		// when nothing was connected.
		if (connectState == 2) {
			if (dataThread != null)
				dataThread.closeDevice();
			dataThread = null;
			connectState = 0;
			return true;
		}
		return false;
	}

	@Override
	protected synchronized void doInBackground(byte[] data) {
		// data must fit in 64 bytes or arraycopy throws; synchronized keeps two callers from
		// mixing bytes in the shared buffer.
		System.arraycopy(data, 0, buffer, 0, data.length);
		dataThread.sendData(buffer);
	}

	public int getOtgState() {
		return connectState;
	}

	/**
	 * @Title: init
	 * @Description: 初始化接口并验证账户
	 * @param context Android上下文
	 * @param ip 服务器IP地址
	 * @param port 服务器端口号
	 * @param account 用户名
	 * @param password 用户密码
	 * @return int 初始化状态
	 */
	public int init(Context context, String ip, int port, String account,
			String password) {
		// Keep-alive defaults to true.
		return init(context, ip, port, account, password, true);
	}

	/**
	 * @Title: init
	 * @Description: 初始化接口并验证账户
	 * @param context Android上下文
	 * @param ip 服务器IP地址
	 * @param port 服务器端口号
	 * @param account 用户名
	 * @param password 用户密码
	 * @param iskeepAlive 是否保持连接
	 * @return int 初始化状态
	 */
	public int init(Context context, String ip, int port, String account,
			String password, boolean iskeepAlive) {
		return super.init(instance, context, ip, port, account, password,
				iskeepAlive);
	}

	public IDCardItem readCardWithSync() {
		retIDCard = null;

		// A non-zero code becomes the result item; on 0, the item left by readWithServer is kept
		// and notified.
		int res = readWithServer();
		if (res != 0) {
			retIDCard = new IDCardItem(res);
		}
		notifyResult(retIDCard);
		return retIDCard;
	}

	@Override
	protected void returnData(IDCardItem item) {
		super.returnData(item);
	}

	

	
}
