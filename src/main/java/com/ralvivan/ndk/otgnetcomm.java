/*
 * Serves as an OTG card bridge for a native library, which calls the static *_otg methods back to
 * read card files, poll read completion, send command bytes and report results or errors.
 * setotgnetcomm fills the static card, reader and handler fields that every callback reads, so it
 * must run before native code calls back. Failures reach native code as {-1,-1,-1}. The library
 * loads when the class is first initialised.
 */
package com.ralvivan.ndk;

import android.os.Handler;

import cn.com.ralvivan.helper.ByteUtil2;
import cn.com.ralvivan.sdkdefault.mediator.card.IdentityStore;
import cn.com.ralvivan.sdkdefault.mediator.card.OtgCardReader;
import cn.com.ralvivan.sdkdefault.mediator.card.SenterLog;

public class otgnetcomm {
	private static IdentityStore otgCard = null;
	private static OtgCardReader motgCardReader = null;
	private static Handler deviceHandler = null;
	public void setotgnetcomm(IdentityStore otgCard,OtgCardReader motgCardReader,Handler deviceHandler){
		// Writes through this still set static fields, so each call replaces the targets for all
		// instances.
		this.motgCardReader = motgCardReader;
		this.otgCard = otgCard;
		this.deviceHandler = deviceHandler;
	}
	//jni c get java
	public static byte[] OnGetFileCallBack_otg(int filedno){
		byte[] bytes;
		try {
			// Any exception, including one from an unset card, returns the failure marker.
			bytes = otgCard.readFile(filedno);
		} catch (Exception e) {
			e.printStackTrace();
			SenterLog.error("SENTER.DEVICE_LOG", "ffffff");
			return new byte[]{-1,-1,-1};
		}
		SenterLog.error("SENTER.DEVICE_LOG", "OnGetFileCallBack:"+ByteUtil2.toHex(bytes)+String.format(" len=%d", bytes.length));
		return bytes;
	}
	//jni c coming
	public static boolean OnReadFileCallBack_otg(){
			SenterLog.error("SENTER.DEVICE_LOG", "java OnReadFileCallBack_otg");
			boolean ret = false;
		try {
				SenterLog.error("SENTER.DEVICE_LOG", "java read");
			// An exception leaves ret false.
			ret = otgCard.isReadDone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	//jni c coming
	public static byte[] OnReceiveCallBack_otg(byte[] pbuf, int len,int dn){
		byte[] res = null;
		SenterLog.error("SENTER.DEVICE_LOG", "get ndk datas:"+ByteUtil2.toHex(pbuf));
		// With no card, res stays null and the failure marker is returned.
		if(otgCard!=null)
		{
			// Sends the whole pbuf; len is not used to trim it.
			res = otgCard.sendCommand(pbuf);
		}
		if(null==res){
			SenterLog.error("SENTER.DEVICE_LOG", "ffffff");
			return new byte[]{-1,-1,-1};
		}else{
			SenterLog.error("SENTER.DEVICE_LOG", "return datas:"+ByteUtil2.toHex(res));
			// The reader is notified of dn only when a reply came back.
			motgCardReader.onDataReceived(dn);
		}
		return res;
	}
	//jni c coming
	public static void OnReceiveError_otg(int ec){
		SenterLog.error("SENTER.DEVICE_LOG", String.format("OnReceiveError = %d",ec));
		// Passes ec to the reader unchanged.
		motgCardReader.reportError(ec);
	}
	
	//jni c coming
	public static void OnReceiveResult_otg(byte[] pbuf,int len,byte[] jid,byte[] jname){
		SenterLog.error("SENTER.DEVICE_LOG", "get so datas:"+ByteUtil2.toHex(pbuf));
		SenterLog.error("SENTER.DEVICE_LOG", "dn:"+ByteUtil2.toHex(jid));
		// Hands pbuf, jid and jname to the reader as received; len is not used to trim pbuf.
		motgCardReader.reportResult(pbuf,jid,jname);
	}
	
	//JAVA 设置JNI接收函数
	public native void setJNIEnv();
	//JAVA 设置信息
	public native boolean Connect(String jServerIP, int jServerPort,
            String jServerID, String jServerPass, String jMsg,byte[] guid,boolean iscvc);
	//JAVA 发送信息
	public native int getXXX(byte[] send, byte[] recv);
	//JAVA结束jni
	public native void Close();
	//JAVA结束jni
	public native void ReleaseJNIEnv();
	static 
	{
		System.loadLibrary("otgnetcomm");
	}


	
}
