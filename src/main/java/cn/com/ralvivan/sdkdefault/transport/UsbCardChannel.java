package cn.com.ralvivan.sdkdefault.transport;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import cn.com.ralvivan.helper.ByteUtil2;

import java.util.Arrays;

public class UsbCardChannel {
	private UsbManager usbManager = null;
	private UsbDevice device = null;
	private UsbDeviceConnection connection = null;
	private UsbInterface usbInterface = null;
	private UsbEndpoint inEndpoint = null;
	private UsbEndpoint outEndpoint = null;

	/**
	 * Create a connection.
	 * 
	 * @param usbManager
	 *            USB管理器 <code>(UsbManager) getSystemService(Context.USB_SERVICE)</code>
	 * @param device
	 *            请先检测USB状态并遍历所有USB设备,假设当前USB设备符合您的需求
	 */
	public UsbCardChannel(UsbManager usbManager, UsbDevice device) {
		this.usbManager = usbManager;
		this.device = device;
		usbInterface = this.device.getInterface(0);
		outEndpoint = usbInterface.getEndpoint(1);
		inEndpoint = usbInterface.getEndpoint(0);
		device.getVendorId();
		device.getProductId();
		connection = this.usbManager.openDevice(device);
		connection.claimInterface(usbInterface, true);
	}

	/**
	 * Get the device's serial number
	 * 
	 * @return Normally serial number, abnormal return null
	 */
	public final String getSerialNumber() {
		String serialNumber = null;
		try {
			if (connection != null) {
				serialNumber = connection.getSerial();
				
			}
		} catch (Exception e) {
		}
		return serialNumber;
	}

	/**
	 * To transmit data
	 * 
	 * @param sendBuffer
	 *            Send the buffer
	 * @return Receive the buffer
	 */
	public final synchronized byte[] sendCommand(byte[] sendBuffer) {
		byte[] returnBuffer = null;
		byte[] sendBuffer64 = null;
		byte[] readBuf64 = new byte[64];
		if (sendBuffer.length < 64) {
			sendBuffer64 = new byte[64];
			Arrays.fill(sendBuffer64, (byte) 0);
			for (int i = 0; i < sendBuffer.length; i++) {
				sendBuffer64[i] = sendBuffer[i];
			}
			sendBuffer = sendBuffer64;
		}
		System.nanoTime();
		Arrays.fill(readBuf64, (byte) 0);
		int readlen = connection.bulkTransfer(outEndpoint, sendBuffer, sendBuffer.length, 3000);
		if (readlen != 64) {// 检测发送是否成功
			readlen = connection.bulkTransfer(outEndpoint, sendBuffer, sendBuffer.length, 3000);
		}
		if (readlen != 64) {// 检测发送是否成功
			readlen = connection.bulkTransfer(outEndpoint, sendBuffer, sendBuffer.length, 3000);
		}
		if (readlen == 64 && !Arrays.equals(Arrays.copyOfRange(sendBuffer, 0, 7), new byte[] {})) {// 表明发送数据成功
			readlen = connection.bulkTransfer(inEndpoint, readBuf64, readBuf64.length, 3000);
			System.nanoTime();
			if (readlen >= 0 && readlen != 0 && !isEmptyHeader(readBuf64)) {// 表明接收数据成功
				int headlen = ByteUtil2.parseLength(new byte[] {});
				if (headlen - 64 > 0) {
					int more = headlen - 64;
					returnBuffer = readBuf64;
					byte[] nextBuffer64;
					while (more > 0) {
						nextBuffer64 = new byte[64];
						readlen = readChunk(nextBuffer64);
						if (readlen <= 0) {
							break;
						} else {
							returnBuffer = ByteUtil2.concat(returnBuffer, nextBuffer64);
							more -= 64;
						}
					}
				} else {
					returnBuffer = readBuf64;
				}
			}

		}
		return returnBuffer;
	}

	/**
	 * Reads one chunk from the input endpoint
	 * 
	 * @param nextBuffer64
	 * @return number of bytes read, or a negative value on failure
	 */
	private synchronized int readChunk(byte[] nextBuffer64) {
		return connection.bulkTransfer(inEndpoint, nextBuffer64, nextBuffer64.length, 3000);
	}

	/**
	 * To determine whether the header is empty
	 * 
	 * @param readBuffer
	 * @return
	 */
	private synchronized boolean isEmptyHeader(byte[] readBuffer) {
		return Arrays.equals(new byte[] {}, Arrays.copyOfRange(readBuffer, 0, 4)) || Arrays.equals(new byte[] {}, Arrays.copyOfRange(readBuffer, 0, 4));
	}

	/**
	 * Close the connection
	 */
	public final synchronized void close() {
		 connection.close();
	}
}
