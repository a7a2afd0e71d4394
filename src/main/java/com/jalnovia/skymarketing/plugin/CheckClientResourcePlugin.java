/*
 * Returns the app's recorded resource version through the plugin callback, substituting an empty
 * string when the stored value is null, empty or only whitespace.
 */
package com.jalnovia.skymarketing.plugin;

import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class CheckClientResourcePlugin extends Plugin {

	public CheckClientResourcePlugin(IIpuMobile wademobile) {
		super(wademobile);
	}

	public void getClientResourceVersion(JSONArray jsonArray)
			throws Exception {
		String version = AppRecord.getResourceVersion();
		if (StringUtils.isBlank(version)) {
			version = "";
		}
		this.callback(version);
	}
}
