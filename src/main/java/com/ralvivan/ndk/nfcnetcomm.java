/*
 * Serves as an NFC card bridge for a native library, which calls the static *_nfc methods back to
 * read card files, read identity data, send commands and report results or errors. The card and
 * reader live in static fields filled by the constructor and shared by all callbacks, so
 * construction must come first. Failures return {-1,-1,-1}. Byte arrays are copied before they are
 * returned or handed on.
 */
package com.ralvivan.ndk;

import cn.com.ralvivan.helper.ByteUtil2;
import cn.com.ralvivan.sdkdefault.mediator.card.CardMediator;
import cn.com.ralvivan.sdkdefault.mediator.card.NfcCardReader;
import cn.com.ralvivan.sdkdefault.mediator.card.SenterLog;

public class nfcnetcomm {
	private static CardMediator cachedNFCCard = null;
	private static NfcCardReader mnfcReadCard = null;
	public nfcnetcomm(CardMediator cachedNFCCard,NfcCardReader mnfcReadCard){
		// Assigns static fields, so each new instance replaces the card and reader for every
		// callback.
		this.cachedNFCCard = cachedNFCCard;
		this.mnfcReadCard = mnfcReadCard;
	}
	//jni c get java
		public static byte[] OnGetFileCallBack_nfc(int filedno){
			byte[] bytes;
			try {
				// Any exception, including one from an unset card, returns the failure marker.
				bytes = cachedNFCCard.readFile(filedno);
			} catch (Exception e) {
				e.printStackTrace();
				SenterLog.error("SENTER.DEVICE_LOG", "ffffff");
				return new byte[]{-1,-1,-1};
			}
			// Copies the file bytes into a new array, so native code never receives the array the
			// card returned.
			byte[] re = new byte[bytes.length];
			System.arraycopy(bytes, 0, re, 0, bytes.length);
			SenterLog.error("SENTER.DEVICE_LOG", "OnGetFileCallBack:"+ByteUtil2.toHex(bytes)+String.format(" len=%d", bytes.length));
			return re;
		}
		//jni c coming
		public static boolean OnReadFileCallBack_nfc(){
				boolean ret = false;
			try {
				// An exception is reported as false.
				ret = cachedNFCCard.readIdentity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
		//jni c coming
		public static byte[] OnReceiveCallBack_nfc(byte[] pbuf, int len,int dn){
			byte[] res = null;
			SenterLog.error("SENTER.DEVICE_LOG", "get ndk datas:"+ByteUtil2.toHex(pbuf));
			// A disconnected card gets the failure marker and nothing is sent.
			if (!cachedNFCCard.isConnected()) {
				SenterLog.error("SENTER.DEVICE_LOG", "cachedNFCCard.isConnect");
				return new byte[]{-1,-1,-1};
			}
			byte[] re = new byte[len];
			// Sends only the first len bytes; if len exceeds pbuf.length, arraycopy throws, and
			// nothing here catches it.
			System.arraycopy(pbuf, 0, re, 0, len);
			res = cachedNFCCard.sendCommand(re);
			// A null reply becomes the failure marker, and the reader is not notified.
			if(null==res){
				return new byte[]{-1,-1,-1};
			}else{
				SenterLog.error("SENTER.DEVICE_LOG", "getdatas:"+ByteUtil2.toHex(res));
				mnfcReadCard.onDataReceived(dn);
			}
			return res;
		}
		//jni c coming
		public static void OnReceiveError_nfc(int ec){
			SenterLog.error("SENTER.DEVICE_LOG", String.format("OnReceiveError = %d",ec));
			// Only logs ec; the reader is called without any code.
			mnfcReadCard.reportError();
		}
		
		//jni c coming
		public static void OnReceiveResult_nfc(byte[] pbuf,int len,byte[] jid){
			SenterLog.error("SENTER.DEVICE_LOG", "get so datas nfcread:"+ByteUtil2.toHex(pbuf));
			SenterLog.error("SENTER.DEVICE_LOG", "dn:"+ByteUtil2.toHex(jid));
			// Passes copies of the first len bytes of pbuf and of all of jid to the reader.
			byte[] re = new byte[len];
			System.arraycopy(pbuf, 0, re, 0, len);
			byte[] re1 = new byte[jid.length];
			System.arraycopy(jid, 0, re1, 0, jid.length);
			mnfcReadCard.reportResult(re,re1);
		}
	//JAVA 设置JNI接收函数
	public native void setJNIEnv();
	//JAVA 设置信息
	public native boolean Connect(String jServerIP, int jServerPort,
            String jServerID, String jServerPass, String jMsg);
	//JAVA 发送信息
	public native int getXXX(byte[] send, byte[] recv);
	//JAVA结束jni
	public native void Close();
	//JAVA结束jni
	public native void ReleaseJNIEnv();
	static 
	{
		System.loadLibrary("nfcnetcomm");
	}
}
