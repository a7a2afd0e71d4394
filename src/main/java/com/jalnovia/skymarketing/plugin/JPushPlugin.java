/*
 * Sends the push service's registration ID for this device to the caller through the plugin
 * callback, logging it first; the JSON arguments are not read.
 */
package com.jalnovia.skymarketing.plugin;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class JPushPlugin  extends Plugin {

	public JPushPlugin(IIpuMobile wademobile) {
		super(wademobile);
	}

	public void getRegistrationID(JSONArray jsonArray) throws Exception {
		String  registrationID = JPushInterface.getRegistrationID(context);
		Log.e("Jpush", "registrationID:"+registrationID);
	    this.callback(registrationID);
	}
}
