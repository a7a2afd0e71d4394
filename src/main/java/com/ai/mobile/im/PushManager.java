/*
 * Static helpers that drive PushService purely through intents. Each call packs its data into
 * extras, adds a KEY_SERVICE_ACTION value telling the service what to do, and then starts the
 * service. register saves the account in shared preferences under PUSH_STORAGE/ACCOUNT, and
 * reRegister, destory and sendMessage read it back, so register must run before any of them. The
 * account may be a plain name or a data-map string, in which case its "account" entry is used as
 * the name.
 */
package com.ai.mobile.im;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.util.PushSharedPrefHelper;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;

public class PushManager {
	public static final String PUSH_STORAGE = "PUSH_STORAGE";
	public static final String ACCOUNT = "ACCOUNT";
	final static String TAG = PushManager.class.getSimpleName();

	/**
	 * 连接推送服务器
	 * 
	 * @example: host ： 127.0.0.1 ； port ： 8888
	 */
	public static void connect(Context context,String host,int port){
		
		Intent it = new Intent(context,PushService.class);
		it.putExtra("KEY_HOST", host);
		it.putExtra("KEY_PORT", port);
		it.putExtra("KEY_SERVICE_ACTION", "ACTION_CONNECTION");
		context.startService(it);
	}

	/**
	 *注册服务器
	 * 
	 * @example accout ： youname
	 * 			deviceId : xxxxxxxxTelephony
	 * 			deviceType : android
	 * 			deviceModel : S3
	 */
	@SuppressWarnings("deprecation")
	public static void register(Context context,String account){
		// The context is cast to ContextWrapper, so callers must pass an Activity, Service or
		// Application rather than a bare Context.
		PushSharedPrefHelper.put((ContextWrapper) context, PUSH_STORAGE, ACCOUNT, account);
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId is the deprecated call the suppression covers, and it needs the phone-state
		// permission at runtime.
		String did = tm.getDeviceId();
		RegisterMessage register = new RegisterMessage();
		register.setDeviceId(did);
		register.setDeviceType("android");
		register.setDeviceModel(Build.MODEL);
		// For a data-map account, only its account entry becomes the name, while the whole map
		// travels with the message.
		if(StringUtil.isDataMap(account)){
			IData data = new DataMap(account);
			register.setAccount(data.getString("account"));
			register.setMap(data);
		}else {
			register.setAccount(account);
		}
		Intent service = new Intent(context,PushService.class);
		service.putExtra("KEY_SEND_BODY", register);
		service.putExtra("KEY_SERVICE_ACTION", "ACTION_SENDREQUEST");
		context.startService(service);
	}
	
	public static void reRegister(Context context){
		String account = PushSharedPrefHelper.get((ContextWrapper) context, PUSH_STORAGE, ACCOUNT);
		// When no account is stored, nothing is sent and only an error is logged.
		if(account != null)
			register(context, account);
		else
			Log.e(TAG, "重新注册失败 : 账号为空!");
	}
	
	/**
	 * 向推送服务器 发送 离线 通知 stop
	 * 注意:连接服务器需重新调用 connect & register
	 * 
	 */

	public static void disconnect(Context context){
		// Only the action is sent and the stored account is kept, so reRegister can reuse it after
		// a new connect.
		Intent service = new Intent(context,PushService.class);
		service.putExtra("KEY_SERVICE_ACTION", "ACTION_DISSENDREQUEST");
		context.startService(service);
	}
	
	/**
	 * 向推送服务器 发送  注销  通知   destory
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static void destory(Context context){

		String account = PushSharedPrefHelper.get((ContextWrapper) context, PUSH_STORAGE, ACCOUNT);
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		RegisterMessage register = new RegisterMessage();
		register.setDeviceId(did);
		register.setDeviceType("android");
		register.setDeviceModel(Build.MODEL);
		if(StringUtil.isDataMap(account)){
			IData data = new DataMap(account);
			register.setAccount(data.getString("account"));
			register.setMap(data);
		}else {
			register.setAccount(account);
		}
		// Same payload as register, marked with the unregister handle key and sent under the
		// destroy action; the stored account is read but not rewritten.
		register.setHandleKey("client_unregister");

		Intent service = new Intent(context,PushService.class);
		service.putExtra("KEY_SEND_BODY", register);
		service.putExtra("KEY_SERVICE_ACTION", "ACTION_DESTORY");
		context.startService(service);
	}
	/**
	 * 发送文本消息，发送人取自注册时保存的账号
	 * 
	 * @param receiver 接收人
	 * @param content  发送的消息内容
	 */
	public static void sendMessage(Context context,String receiver,String content){
		TextMessage tm = new TextMessage();
		tm.setContent(content);
		tm.setReceiver(receiver);
		// The sender always comes from the account saved by register, never from an argument.
		String account = PushSharedPrefHelper.get((ContextWrapper) context, PUSH_STORAGE, ACCOUNT);
		if(StringUtil.isDataMap(account)){
			IData data = new DataMap(account);
			tm.setSender(data.getString("account"));
		}else {
			tm.setSender(account);
		}
		Intent it = new Intent(context,PushService.class);
		it.putExtra("KEY_SEND_BODY", tm);
		it.putExtra("KEY_SERVICE_ACTION", "ACTION_SENDREQUEST");
		context.startService(it);
	}
	
	public static void sendFile(Context context,File file){
	}
}
