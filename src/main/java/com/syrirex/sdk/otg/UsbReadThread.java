/*
 * Owns the USB connection for OtgReadClient: the constructor opens the device and claims its last
 * interface, and run reads 64-byte packets into a DataTransfer buffer. dispatch assembles each
 * frame of a 7-byte header plus a payload padded to 64-byte packets, then passes it to the
 * client's handleData. A payloadLength of -1 marks that a header is awaited, and sendData resets
 * the parser so each reply starts from a fresh buffer. Both loops end once closeDevice nulls the
 * connection.
 */
package com.syrirex.sdk.otg;

import com.syrirex.sdk.DataTransfer;
import com.syrirex.sdk.utils.ByteUtils;
import com.syrirex.sdk.utils.LogUtils;

import java.util.Arrays;

class UsbReadThread extends Thread {
	final OtgReadClient client;
	DataTransfer transfer;
	private byte[] readBuffer;

	private int payloadLength;
	private byte[] header;
	private int dataLen;

	public UsbReadThread(OtgReadClient client) {
		super();
		this.client = client;
		// Any earlier connection is closed before a new one opens.
		if (this.client.connection != null)
			this.client.connection.close();
		readBuffer = new byte[64];
		this.client.connection = this.client.usbManager
				.openDevice(this.client.usbDevice);
		if (this.client.connection != null) {
			// Force-claims the last interface, detaching a kernel driver if one holds it.
			this.client.connection.claimInterface(
					this.client.usbInterfaces[this.client.usbDevice
							.getInterfaceCount() - 1], true);
			LogUtils.i("");
			resetState();
		} else {
			// On open failure the client gets code -4, and disconnectOtg resets the state that
			// connectDevice set to 2 before constructing this thread.
			this.client.readResult(-4, null);
			this.client.disconnectOtg();
		}
	}

	private synchronized void dispatch() {
		if (payloadLength == -1) {
			if (parseHeader()) {
				readPayload();
			}
		} else {
			readPayload();
		}
	}

	/**
	 * 
	 * @Title: parseHeader
	 * @Description: 数据头部解析
	 * @return: boolean 是否继续接收数据
	 */
	private synchronized boolean parseHeader() {
		boolean isCanGoon = true;
		dataLen = transfer.GetDataLen();
		if (dataLen >= 7) {
			header = new byte[7];
			transfer.ReadMultiData(header, header.length);
			// Bytes 5 and 6 hold the payload length big-endian; for example, 0x01 0x02 gives 258.
			payloadLength = (header[5] & 0xff) * 256 + (header[6] & 0xff);

			// A header matching neither known prefix is logged and reported: at index 31 the
			// handler gets four zero bytes, otherwise the client gets code 63. The payload is
			// still read either way.
			if (!Arrays.equals(client.headerB, Arrays.copyOf(header, client.headerB.length))) {
				if (!Arrays.equals(client.headerA, Arrays.copyOf(header, client.headerA.length))) {
					LogUtils.e("" + ByteUtils.formatData(header));
					if (client.getIndex() == 31) {
						client.handleDataWithCB(new byte[] { 0, 0, 0, 0 }, null);
					} else {
						client.readResult(63, null);
					}
				}
			}
		} else {
			isCanGoon = false;
		}
		return isCanGoon;
	}

	private synchronized void readPayload() {
		dataLen = transfer.GetDataLen();
		// Frames are padded to whole 64-byte packets. With a 100-byte payload, the 107
		// header-plus-payload bytes leave 21 bytes of padding, so 121 bytes must be buffered
		// before the frame is taken.
		int factLength = 64 - (this.payloadLength + 7) % 64;

		if (payloadLength <= 0) {
			return;
		} else {
			if (dataLen >= factLength + payloadLength) {
				byte[] readBytes = new byte[factLength + payloadLength];
				transfer.ReadMultiData(readBytes, readBytes.length);
				int len = payloadLength;
				// The length is saved before resetState sets payloadLength back to -1, and the
				// padding is cut off.
				resetState();
				client.handleData(header, Arrays.copyOf(readBytes, len));
			}
		}
	}

	public void closeDevice() {
		if (client.connection != null) {
			client.connection.close();
			LogUtils.e("");
			client.connection = null;
		}
	}

	public void sendData(byte[] sendBytes) {
		resetState();

		int tryNum = 0;
		// Up to 50 attempts, each with a 10 s timeout, until a positive byte count is returned.
		while (true) {
			int rtncode = client.connection.bulkTransfer(
					client.outEndpoint, sendBytes, sendBytes.length, 10000);
			if (rtncode > 0 || tryNum >= 49)
				break;
			tryNum++;
		}
	}

	public void resetState() {
		payloadLength = -1;
		transfer = new DataTransfer(128);
	}

	@Override
	public void run() {
		int readlen = 0;
		while (client.connection != null) {
			try {
				readlen = client.connection.bulkTransfer(client.inEndpoint,
						readBuffer, 64, 5000);
				// Timeouts return non-positive values and are skipped; an exception closes the
				// connection through disconnectOtg, which ends the loop.
				if (readlen > 0) {
					transfer.AddData(readBuffer, readlen);
					dispatch();
				}
			} catch (Exception e) {
				e.printStackTrace();
				client.disconnectOtg();
			}
		}
	}
}
