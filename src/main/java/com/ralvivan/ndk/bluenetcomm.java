/*
 * Serves as a Bluetooth card bridge for a native library, which calls the static On* methods back
 * to read card files, poll read completion, send command bytes and pass results or errors to the
 * reader. Every callback uses static fields filled by the constructor, so an instance must exist
 * before native code calls back. Failures reach native code as the three-byte array {-1,-1,-1}.
 * The library loads when the class is first initialised.
 */
package com.ralvivan.ndk;

import android.os.Handler;

import cn.com.ralvivan.helper.ByteUtil2;
import cn.com.ralvivan.sdkdefault.helper.CardFiles;
import cn.com.ralvivan.sdkdefault.helper.Error;
import cn.com.ralvivan.sdkdefault.mediator.card.BlueCard;
import cn.com.ralvivan.sdkdefault.mediator.card.BlueCardReader;
import cn.com.ralvivan.sdkdefault.mediator.card.SenterLog;

public class bluenetcomm {
	private static BlueCard blueCard = null;
	private static BlueCardReader mBlueCardReader = null;
	private static Handler deviceHandler = null;
	public bluenetcomm(BlueCard blueCard,BlueCardReader mBlueCardReader,Handler deviceHandler){
		// These assignments set static fields, so each new instance replaces the card, reader and
		// handler for every callback.
		this.blueCard = blueCard;
		this.mBlueCardReader = mBlueCardReader;
		this.deviceHandler = deviceHandler;
	}
	//jni c get java
	public static byte[] OnGetFileCallBack(int filedno){
		byte[] bytes;
		try {
			// Any exception, including one from an unset card, becomes the failure marker instead
			// of reaching native code.
			bytes = blueCard.readFile(filedno);
		} catch (Exception e) {
			e.printStackTrace();
			SenterLog.error("SENTER.DEVICE_LOG", "ffffff");
			return new byte[]{-1,-1,-1};
		}
		SenterLog.error("SENTER.DEVICE_LOG", "OnGetFileCallBack:"+ByteUtil2.toHex(bytes)+String.format(" len=%d", bytes.length));
		return bytes;
	}
	//jni c coming
	public static boolean OnReadFileCallBack(){
			boolean ret = false;
		try {
			// An exception is reported as not done.
			ret = blueCard.isReadDone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	private static int writeflag = 0x00;
	//jni c coming
	public static byte[] OnReceiveCallBack(byte[] pbuf, int len,int dn){
		byte[] res = null;
		SenterLog.error("SENTER.DEVICE_LOG", "get ndk datas:"+ByteUtil2.toHex(pbuf));
		Long start = System.nanoTime();
		try {
			 // Presets the write-error code so that a missing card counts as a failed write and
			 // yields the failure marker.
			 writeflag  = Error.ERR_BTWRITE;
			if(blueCard!=null)
			{
				// Sends the whole pbuf; len is not used to trim it.
				writeflag = blueCard.sendData(pbuf);
			}
			if (writeflag == Error.ERR_BTWRITE) {
				SenterLog.error("SENTER.DEVICE_LOG", "writeflag == Error.ERR_BTWRITE");
				return new byte[]{-1,-1,-1};
			}
		} catch (Exception e) {
			// a failed send returns the failure marker, like a failed Bluetooth write
			SenterLog.error("SENTER.DEVICE_LOG", "OnReceiveCallBack err");
			return new byte[]{-1,-1,-1};
		}
		// After a successful send, the reply is whatever CardFiles.readAll collects from the card.
		res = 	CardFiles.readAll(blueCard);
		Long end = System.nanoTime();
		// Splits elapsed nanoseconds by 1,000,000 into milliseconds and a remainder, so 2,500,000
		// ns logs 2ms :500000.
		SenterLog.error("操作时间", (end-start)/0xf4240+"ms :"+(end-start)%0xf4240);
			// The reader is told about dn only after the send and read succeed.
			mBlueCardReader.onDataReceived(dn);
		return res;
	}
	//jni c coming
	public static void OnReceiveError(int ec){
		SenterLog.error("SENTER.DEVICE_LOG", String.format("OnReceiveError = %d",ec));
		// Passes ec to the reader unchanged; mBlueCardReader must already be set, since nothing
		// here catches an exception.
		mBlueCardReader.reportError(ec);
	}
	
	public static void OnReceiveSIMError(int ec){
	
	}
	//jni c coming
	public static void OnReceiveResult(byte[] pbuf,int len,byte[] jid,byte[] jname){
		SenterLog.error("SENTER.DEVICE_LOG", "get so datas nfcread:"+ByteUtil2.toHex(pbuf));
		mBlueCardReader.reportResult(pbuf,jid,jname);
	}
	//JAVA ICCID
	public native void getICCID();
	//JAVA 设置JNI接收函数
	public native void setJNIEnv();
	//JAVA 设置信息
	public native boolean Connect(String jServerIP, int jServerPort,
            String jServerID, String jServerPass, String jMsg,byte[] guid,boolean iscvc);
	//JAVA 发送信息
	public native int getXXX(byte[] send, byte[] recv);
	//JAVA结束jni
	public native void Close();
	static 
	{
		System.loadLibrary("bluenetcomm");
	}
}
