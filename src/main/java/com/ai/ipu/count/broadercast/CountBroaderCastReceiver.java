/*
 * Handles connectivity broadcasts. If a callback was passed to the constructor, it is invoked and
 * nothing else happens. Otherwise the receiver checks the active network itself and, when
 * connected, asks IpuCount to send all cached tracking data, logging any exception instead of
 * letting it escape.
 */
package com.ai.ipu.count.broadercast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ai.ipu.count.IpuCount;

/**
 * description: 埋点广播接收器,如果接收到网络连通广播,则调用系统发送埋点数据的接口<br>
 */
public class CountBroaderCastReceiver extends BroadcastReceiver {
	private static final String TAG = CountBroaderCastReceiver.class.getName();
	public interface HanderNetConnChange{
		public void onNetConnChange();
	}
	private HanderNetConnChange handerNetConnChange;
	
	public CountBroaderCastReceiver(HanderNetConnChange handerNetConnChange) {
		this.handerNetConnChange = handerNetConnChange;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		//网络监听到连通
		if(this.handerNetConnChange!=null){
			handerNetConnChange.onNetConnChange();
		}
		else{
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netinfo = con.getActiveNetworkInfo(); 
		    // A null NetworkInfo means there is no active network, so nothing is sent.
		    if (netinfo != null && netinfo.isConnected()){
		    	// 网络开了，连接成功，调用发送日志缓存
		    	try {
					IpuCount.sendAllCaches();
					Log.i(TAG, "网络开了，连接成功，调用发送日志缓存");
				} catch (Exception e) {
					Log.e(TAG, "缓存日志发送失败"+e.getMessage());
				}
		    }
		 }		
	}

}
