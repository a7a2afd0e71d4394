/*
 * Drives a USB serial link through one of two back ends, chosen by the static usbVersion: UsbPort
 * when it is 1, FTDriver when it is 0, and any other value is an error. Received bytes pass
 * through a 4096-byte ring buffer guarded by bufferLock; putByte appends and readFromBuffer
 * removes one byte at a time. Connect opens the link, empties the buffer and starts a
 * UsbReadThread. The recvServer methods then poll the buffer until a whole frame is assembled or
 * the timeout passes. Failures go through reportError, which sets hasError and posts message 7 to
 * the handler if one is set.
 */
package com.pelvobex.SYDReader;

import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import com.pelvobex.usb.UsbPort;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ksksue.driver.serial.FTDriver;

public class UsbHost {
	FTDriver ftDriver = null;
	final int baudRate = 115200;
	FileOutputStream logStream = null;
	private File logFile;
	boolean hasError = false;
	int writeIndex;
	private int readIndex;
	int bufferCount;
	byte[] ringBuffer = new byte[4096];
	byte[] header = new byte[5];
	int pendingCount = 0;
	private ReentrantReadWriteLock bufferLock = new ReentrantReadWriteLock();
	BluetoothDataListener listener = null;
	private Handler handler = null;
	/**
	 * In this class only getUsbVersion assigns it, storing UsbPort's answer. While it holds -1,
	 * Connect and send fail through reportError.
	 */
	static int usbVersion = -1;
	boolean initialized = false;
	public UsbHost() {
		// Opens minilog.txt in external storage for writing, which truncates any earlier content.
		// If that fails, the exception is printed and logStream stays null.
		logFile = new File(Environment.getExternalStorageDirectory() + "/minilog.txt");
		try {
			logStream = new FileOutputStream(logFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void clearError(UsbHost host) {
		host.hasError = false;
	}

	// Appends one received byte to the ring buffer
	static void putByte(UsbHost host, byte value) {
		host.bufferLock.writeLock().lock();
		// When 4096 unread bytes are already held, the new byte is dropped rather than overwriting
		// older data. writeIndex wraps by modulo, so after a write at 4095 it becomes 0.
		if (host.bufferCount >= 4096) {
			Log2.error("UsbHost", "\u84dd\u7259\u63a5\u6536\u7f13\u51b2\u6ea2\u51fa!");
		} else {
			host.ringBuffer[host.writeIndex++] = value;
			host.writeIndex %= 4096;
			host.bufferCount++;
		}
		host.bufferLock.writeLock().unlock();
	}

	public FTDriver getmFTDriver() {
		return ftDriver;
	}
	public void setmFTDriver(FTDriver mFTDriver) {
		this.ftDriver = mFTDriver;
	}
	public void setmListener(BluetoothDataListener mListener) {
		this.listener = mListener;
	}
	public void setmHandler(Handler mHandler) {
		this.handler = mHandler;
	}
	public int getUsbVersion(){
		return usbVersion = UsbPort.getVersion();
	}
	
	public boolean isConnected() {
		return UsbPort.isConnected();
	}
	
	/**
	 * Takes bufferLock, as the read thread's append and resetBuffer do.
	 */
	private boolean readFromBuffer(byte[] b_Buff) {
		// The write lock is taken even for reading because readIndex and bufferCount both change.
		bufferLock.writeLock().lock();
		if (bufferCount == 0) {
			bufferLock.writeLock().unlock();
			return false;
		} else {
			b_Buff[0] = ringBuffer[readIndex++];
			readIndex %= 4096;
			bufferCount--;
			bufferLock.writeLock().unlock();
			return true;
		}
	}
	
	private void resetBuffer() {
		bufferLock.writeLock().lock();
		writeIndex = 0;
		readIndex = 0;
		bufferCount = 0;
		bufferLock.writeLock().unlock();
	}
	
	private void reportError(String info){
		hasError = true;
		if(handler != null){
			handler.obtainMessage(7,info).sendToTarget();
		}
	}
	
	
	public boolean Connect(){
		try {
			if(usbVersion==1){
				if(UsbPort.isConnected()){
					Log2.info("UsbHost","\u5f53\u524d\u5df2\u7ecf\u5efa\u7acb\u8fde\u63a5");
					// An already open link is reused: the buffer is emptied, but no new read
					// thread is started.
					resetBuffer();
					return true;
				}else if(!UsbPort.open()){
					reportError("usb\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u8bbe\u5907\u540e\u91cd\u8bd5!");
					return false;
				}
			}else if(usbVersion==0){
				if(ftDriver ==null){
					reportError("\u7a0b\u5e8f\u51fa\u9519,mSerial = null");
					return false;
				}else if(ftDriver.isConnected()){
					Log2.info("UsbHost","\u5f53\u524d\u5df2\u7ecf\u5efa\u7acb\u8fde\u63a5");
					resetBuffer();
					return true;
				}else if(!ftDriver.begin(baudRate)){
					reportError("usb\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u8bbe\u5907\u540e\u91cd\u8bd5!");
					return false;
				}
			}else{
				reportError("\u7a0b\u5e8f\u51fa\u9519,mSerial = null");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
			reportError("\u7a0b\u5e8f\u51fa\u9519,UsbHost.Connect\u53d1\u751f\u5f02\u5e38,\u8bf7\u67e5\u770b\u65e5\u5fd7!");
			return false;
		}
		try {
			// Emptying the buffer before the read thread starts discards bytes left from an
			// earlier session.
			resetBuffer();
			UsbReadThread readThread = new UsbReadThread(this);
			readThread.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reportError("\u7a0b\u5e8f\u51fa\u9519,UsbHost.Connect\u53d1\u751f\u5f02\u5e38,\u8bf7\u67e5\u770b\u65e5\u5fd7!");
		}
		return false;
	}
	/**
	 * Succeeds only if the back end reports writing exactly i_NumToWrite bytes; a negative or
	 * short count goes through reportError. sendData is used only for the hex log, and an
	 * out-of-range offset throws while building it, which returns false without calling
	 * reportError.
	 */
	public boolean send(byte[] b_WriteBuff, int i_offset,int i_NumToWrite) {
		try {
			byte[] sendData = new byte[i_NumToWrite];
			System.arraycopy(b_WriteBuff,i_offset,sendData,0,i_NumToWrite);
			if(usbVersion==1){
				if(!UsbPort.isConnected()){
					reportError("USB\u53d1\u9001\u9519\u8bef:USB\u94fe\u63a5\u5df2\u7ecf\u65ad\u5f00");
					return false;
				}
				int result = UsbPort.write(b_WriteBuff,i_NumToWrite);
				if(result<0){
					reportError("USB\u53d1\u9001\u9519\u8bef,\u8fd4\u56de\u503c:"+result);
					return false;
				}
				else if(result != i_NumToWrite){
					reportError("USB\u53d1\u9001\u9519\u8bef:\u53d1\u9001\u4e86-"+result+",\u5b9e\u9645\u4e0a\u6709-"+i_NumToWrite);
					return false;
				}else {
					Commen.printhax(sendData,sendData.length,"usb\u53d1\u9001",'v');
				}
			}else if(usbVersion == 0){
				if(ftDriver ==null){
					reportError("\u7a0b\u5e8f\u51fa\u9519,mSerial = null");
					return false;
				}else if(!ftDriver.isConnected()){
					reportError("USB\u53d1\u9001\u9519\u8bef:USB\u94fe\u63a5\u5df2\u7ecf\u65ad\u5f00");
					return false;
				}else {
					int result = ftDriver.write(b_WriteBuff,i_NumToWrite);
					if(result<0){
						reportError("USB\u53d1\u9001\u9519\u8bef,\u8fd4\u56de\u503c:"+result);
						return false;
					}
					else if(result != i_NumToWrite){
						reportError("USB\u53d1\u9001\u9519\u8bef:\u53d1\u9001\u4e86-"+result+",\u5b9e\u9645\u4e0a\u6709-"+i_NumToWrite);
						return false;
					}else {
						Commen.printhax(sendData,sendData.length,"usb\u53d1\u9001",'v');
					}
				}
			}else{
				reportError("\u7a0b\u5e8f\u51fa\u9519,mSerial = null");
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sets hasError even when nothing was open; exceptions from closing are printed and swallowed.
	 */
	public void close() {
		try {
			hasError = true;
			if(usbVersion == 1){
				if(UsbPort.isConnected()){
					UsbPort.close();
				}
			}else if(usbVersion==0){
				if(ftDriver != null && ftDriver.isConnected()){
					ftDriver.end();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int recvServer(byte[] b_Response, int sleepMillisec) {
		// This entry point uses only the 0x04/0x06 framing.
		return recvServer_u12(b_Response, sleepMillisec);
	}
	
	// Frame: 0x7e, 2 bytes, length (2 bytes LE), payload, CRC (2 bytes LE), 0x7f
	public int recvServer_nomal(byte[] b_Response, int sleepMillisec) {
		int nResult = 0;
		// Timing is coarse: each empty poll sleeps 500 ms, so a call can run about that much past
		// sleepMillisec.
		long fExit = sleepMillisec + SystemClock.uptimeMillis();
		byte b_TempValue[] = new byte[1];
		byte[] b_TmpResp = new byte[4096];
		boolean bStart = false;
		int nBufferIndex = 0;
		while (fExit >= SystemClock.uptimeMillis()) {
			if (!readFromBuffer(b_TempValue)) {
				SystemClock.sleep(500);
				continue;
			}

			if (!bStart) {
				if (b_TempValue[0] == 0x7e) {
					Log2.debug("UsbHost", "\u63a5\u6536\u5230\u5305\u5934");
					b_Response[nBufferIndex] = b_TempValue[0];
					nBufferIndex++;
					bStart = true;
				}
				continue;
			}
			// If the frame outgrows b_Response, the partial frame and the current byte are
			// discarded, and the search for 0x7e starts again.
			if (nBufferIndex >= b_Response.length) {
				bStart = false;
				nBufferIndex = 0;
				continue;
			}
			int nTempPos = nBufferIndex + 1;
			b_Response[nBufferIndex] = b_TempValue[0];
			if (b_TempValue[0] != 0x7f) {
				nBufferIndex = nTempPos;
				continue;
			}
			Log2.debug("UsbHost", "\u63a5\u6536\u5230\u5305\u5c3e");
			int nFrameLen = (b_Response[3] & 0xff) + (b_Response[4] & 0xff) * 256;
			// A full frame is 0x7e, two bytes, two length bytes, the payload, two CRC bytes and
			// 0x7f, which makes length + 8 bytes. A 0x7f that does not end a frame of that size is
			// kept as data, and reading goes on.
			if (nTempPos != nFrameLen + 8) {
				Log2.debug("UsbHost", "\u957f\u5ea6\u4e0d\u6b63\u786enTempPos " + nTempPos + "nFrameLen = " + nFrameLen);
				nBufferIndex = nTempPos;
				continue;
			}
			// The CRC covers indexes 1 to length + 4. For a payload length of 3 the frame is 11
			// bytes: the CRC is computed over indexes 1 to 7, with the CRC low byte at 8, the high
			// byte at 9, and 0x7f at 10.
			System.arraycopy(b_Response, 1, b_TmpResp, 0, nFrameLen + 4);
			char crc = Crc16.computeCrc(b_TmpResp, nFrameLen + 4);
			int crcLow = b_Response[nFrameLen + 5] & 0xff;
			int crcRec = (b_Response[nFrameLen + 6] & 0xff) * 256 + crcLow;
			if (crcRec == crc) {
				Log2.debug("UsbHost", "\u8ba1\u7b97CRC\u6b63\u786e \u957f\u5ea6" + nTempPos);
				nResult = nTempPos;
				return nResult;
			}
			Log2.debug("UsbHost", "\u8ba1\u7b97\u5668\u51fa\u6765\u7684crc:" + (int) crc + "\u5e27\u4e2d\u7684crc:" + crcRec);
			nBufferIndex = nTempPos;
		}
		Log2.info("", "usb\u6570\u636e\u8d85\u65f6...");
		return nResult;
	}
	
	// Frame: 0x04, length (2 bytes LE), ..., 0x06
	public int recvServer_u12(byte[] b_Response, int sleepMillisec) {
		int nResult = 0;
		long fExit = sleepMillisec + SystemClock.uptimeMillis();
		byte b_TempValue[] = new byte[1];
		boolean bStart = false;
		int nBufferIndex = 0;
		while (fExit >= SystemClock.uptimeMillis()) {
			if (!readFromBuffer(b_TempValue)) {
				SystemClock.sleep(500);
				continue;
			}

			if (!bStart) {
				if (b_TempValue[0] == 4) {
					Log2.debug("UsbHost", "\u63a5\u6536\u5230\u5305\u5934");
					b_Response[nBufferIndex] = b_TempValue[0];
					nBufferIndex++;
					bStart = true;
				}
				continue;
			}
			if (nBufferIndex >= b_Response.length) {
				bStart = false;
				nBufferIndex = 0;
				continue;
			}
			int nTempPos = nBufferIndex + 1;
			b_Response[nBufferIndex] = b_TempValue[0];
			if (b_TempValue[0] == 6) {
				Log2.debug("UsbHost", "\u63a5\u6536\u5230\u5305\u5c3e");
				// A frame is 0x04, two length bytes, the payload and 0x06, which makes length + 4
				// bytes, so a length of 5 ends with 0x06 as the ninth byte. A 0x06 among the first
				// three bytes, or at any other position, is stored as data.
				if (nTempPos > 3) {
					int nFrameLen = (b_Response[1] & 0xff) + (b_Response[2] & 0xff) * 256;
					if (nTempPos != nFrameLen + 4) {
						Log2.debug("UsbHost", "\u957f\u5ea6\u4e0d\u6b63\u786enTempPos " + nTempPos + "nFrameLen = " + nFrameLen);
						nBufferIndex = nTempPos;
						continue;
					}
					return nTempPos;
				}
			}
			nBufferIndex = nTempPos;
		}
		Log2.info("", "usb\u6570\u636e\u8d85\u65f6...");
		// Reached only after the timeout, returning 0.
		return nResult;
	}
	
}
