/*
 * Pulls received bytes one at a time from a 4096-byte ring buffer and assembles them into frames
 * of one of two layouts, polling until a deadline. recvServer uses the layout that starts with
 * 0x5A, carries a little-endian length and ends with 0x5B. recvServer_nomal parses frames that
 * start with eight 0x55 sync bytes and end with 0x06 after a CRC. Both return 0 on timeout.
 */
package com.pelvobex.SYDReader;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UartCominicat {
	private String TAG = "UartCominicat";

	private boolean debug = false;
	private boolean running = false;
	private byte[] rxBuffer = new byte[4096]; // 接收缓冲区
	/**
	 * Next index to read in rxBuffer; availableCount holds how many unread bytes remain.
	 */
	private int readPos;

	private byte[] frameHeader = new byte[5];
	private static final byte[] SYNC_HEADER = { 0x55, 0x55, 0x55, 0x55, 0x55,
			0x55, 0x55, 0x55 };
	private int pendingOffset = 0;
	private int availableCount;

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private boolean connected = false;

	// 从环形接收缓冲区中取出一个字节
	private boolean readNextByte(byte[] oneByteBuffer) {
		boolean result = false;
		if (availableCount != 0) {
			oneByteBuffer[0] = rxBuffer[readPos++];
			// Wraps the index, e.g. 4095 advances to 4096 and becomes 0.
			readPos %= 4096;
			availableCount--;
			result = true;
		}
		return result;
	}

	public boolean closeDevice() {
		return true;
	}

	public boolean openDevice() {
		return true;
	}

	public int recvServer(byte[] recvBuffer, int timeout) {
		return recvServer_u12(recvBuffer, timeout);
	}

	/**
	 * 接收以8个0x55同步帧开头的数据帧，校验长度和CRC
	 * 
	 * @param recvBuffer 接收缓冲区
	 * @param timeout 超时时间（毫秒）
	 * @return 去掉同步帧后的数据长度，超时返回0
	 */
	public int recvServer_nomal(byte[] recvBuffer, int timeout) {
		boolean bHead = true;
		int nFrameLen = 0;
		byte[] oneByteBuffer = new byte[1];
		byte[] tmp = new byte[Math.max(4096, recvBuffer.length)];
		int nTempPos = 0;
		long deadline = SystemClock.uptimeMillis() + timeout;

		while (deadline >= SystemClock.uptimeMillis()) {
			if (!readNextByte(oneByteBuffer)) {
				// An empty buffer costs a 500 ms sleep, so the timeout is honored only to about
				// half a second.
				SystemClock.sleep(500);
				continue;
			}

			if (bHead) { // 第一帧
				recvBuffer[nTempPos++] = oneByteBuffer[0];
				if (Commen.bytememncmp(recvBuffer, SYNC_HEADER,
						SYNC_HEADER.length)) {
					bHead = false;
					LogUtil.d(TAG, "接收到同步帧");
					continue;
				}
				// After eight bytes without a sync match the position restarts at 0, so the header
				// is searched in aligned blocks of eight rather than by sliding.
				if (nTempPos >= SYNC_HEADER.length) {
					nTempPos = 0;
				}
			} else {
				
				if (nTempPos >= recvBuffer.length) {
					LogUtil.d(TAG, "帧超出缓冲区长度，重新寻找同步帧");
					nTempPos = 0;
					bHead = true;
					continue;
				}
				recvBuffer[nTempPos++] = oneByteBuffer[0];
				if (oneByteBuffer[0] == 0x06) {
					if (nTempPos >= 17) {
						LogUtil.d(TAG, "接收到包尾");
						// 未设置监听器时丢弃该帧，重新寻找同步帧
						if (recvBuffer[7] == 6 && recvBuffer[8] == 3 && listener == null)
						{
							recvBuffer[7] = 0;
							recvBuffer[8] = 0;
							nTempPos = 0;
							bHead = true;
							continue;
						}

						// Byte 9 onward is the length, low byte first; the nFrameLen bytes from
						// index 9 are followed by two CRC bytes and the 0x06 tail, so the total is
						// nFrameLen + 12, e.g. 6 gives 18.
						nFrameLen = (int) (recvBuffer[9] & 0x00ff)
								+ (int) (recvBuffer[10] & 0x00ff) * 256;
						// 判断包长度是否正确
						if (nTempPos != nFrameLen + 12) {
							LogUtil.d(TAG, "长度不正确nTempPos " + nTempPos + "nFrameLen = " + nFrameLen);
							// 0x06 can occur inside the payload, so a length mismatch keeps
							// collecting rather than failing.
							continue;
						}
						System.arraycopy(recvBuffer, 9, tmp, 0, nFrameLen);// 数据
						char crc = CrcUtil.computeCrc(tmp, nFrameLen);
						int crcTemp = (int) (recvBuffer[nFrameLen + 9] & 0x00ff)
								+ (int) (recvBuffer[nFrameLen + 10] & 0x00ff) * 256;
						if (crcTemp == crc) {
							LogUtil.d(TAG, "计算CRC正确 长度" + nTempPos);
							// Drops the eight sync bytes and returns the rest, e.g. 18 collected
							// bytes yield 10.
							System.arraycopy(recvBuffer, 8, tmp, 0,
									nTempPos - 8);
							System.arraycopy(tmp, 0, recvBuffer, 0,
									nTempPos - 8);
							return nTempPos - 8;
						} else {
							LogUtil.d(TAG, "计算器出来的crc:" + (int) crc + "帧中的crc:"
									+ crcTemp);
							if (debug) {
								System.out.println("CRC错误计算器出来的crc:" + (int) crc
										+ "帧中的crc:" + crcTemp);
							}
							continue;
						}
					}
				}

			}
		}
		LogUtil.a("", "接收蓝牙RFID数据超时...");
		if (debug)
			System.out.println("接收蓝牙RFID数据超时...");
		return 0;
	}

	public int recvServer_u12(byte[] recvBuffer, int timeout) {
		int nFrameLen = 0;
		// 数据帧格式: 5A 长度(2字节,低位在前) 数据 5B
		boolean bHead = false;
		byte[] oneByteBuffer = new byte[1];
		int nTempPos = 0;
		long deadline = timeout + SystemClock.uptimeMillis();

		while (deadline >= SystemClock.uptimeMillis()) {
			if (!readNextByte(oneByteBuffer)) {
				SystemClock.sleep(500);
				continue;
			}
			if (bHead) { // 已找到包头，继续接收
				if (nTempPos >= recvBuffer.length) {
					LogUtil.d(TAG, "帧超出缓冲区长度，重新寻找包头");
					nTempPos = 0;
					bHead = false;
					continue;
				}
				recvBuffer[nTempPos++] = oneByteBuffer[0];
				if (oneByteBuffer[0] == 0x5b && nTempPos > 3) {

					// Length is low byte first at indexes 1 and 2; with the 5A and 5B bytes the
					// frame totals nFrameLen + 4, e.g. 5A 03 00 d d d 5B is 7 bytes.
					nFrameLen = (int) (recvBuffer[1] & 0x00ff)
							+ (int) (recvBuffer[2] & 0x00ff) * 256;
					// 判断包长度是否正确
					if (nTempPos != nFrameLen + 4) {
						LogUtil.d(TAG, "长度不正确nTempPos " + nTempPos + "nFrameLen = "
								+ nFrameLen);
						continue;
					}
					// Returns the whole frame including the 5A and 5B bytes; no checksum is
					// checked.
					return nTempPos;
				}

			} else if (oneByteBuffer[0] == 0x5a) { // 寻找包头5A
				recvBuffer[nTempPos++] = oneByteBuffer[0];
				bHead = true;
			}
		}
		LogUtil.a("", "数据超时...");
		return 0;
	}

	private UartListener listener = null;

	public boolean send(byte[] sendbuffer, int index, int length) {
		byte[] tmp = new byte[1 << 11];
		System.arraycopy(sendbuffer, index, tmp, 0, length);
		boolean bResult = false;
		return bResult;
	}

	public void startRecvThread_uart() {

	}

	public void setmListener(UartListener mListener) {
		this.listener = mListener;
	}
}
