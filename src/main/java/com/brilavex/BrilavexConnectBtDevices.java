/*
 * Listens for Bluetooth ACL link broadcasts and mirrors them into BtReaderClient: a connect
 * reports state 7 to the registered callback and sets bConnectStatus true, and a disconnect
 * reports 8 and sets it false.
 */
package com.brilavex;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BrilavexConnectBtDevices extends BroadcastReceiver
{
	 public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();	    		    		
	    	Log.w("Comshell", "In BroadcastReceiver action is:"+action);
	    	// Until a callback is registered nothing happens, and that includes the flag update.
	    	if(BtReaderClient.mBtStateCallback != null) {
		    	if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {		    		
		    		BtReaderClient.mBtStateCallback.onBtState(7, 0, BtReaderClient.This);		    		
				    BtReaderClient.bConnectStatus = true; 
		    	} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {		    		
		    		BtReaderClient.mBtStateCallback.onBtState(8, 0, BtReaderClient.This); 
		    		BtReaderClient.bConnectStatus = false; 
		    	}
	    	}
	    }
}
