/*
 * Measures how long intercepted page calls take and reports them through IpuCount.sendPage. The
 * start time saved in beforeAdvice is read back by the return or throw advice, which send the two
 * JSON values, the whole-second duration and a status of 1 or 0.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 页面监控<br/>
 */
public class IpuPageMonitor extends AbstractIpuCountMonitor {

	private long duration;
	private long endTime;
	/**
	 * One slot per method name; a second call with the same name replaces the first start time.
	 */
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();

	public IpuPageMonitor(Activity context) {
		super(context);
	}


	@Override
	public void beforeAdvice(Method method, Object[] args) {
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		// Milliseconds are truncated to seconds, e.g. 999 ms becomes 0.
		duration = (endTime - startTime) / 1000;//秒
		// Only a single JSONArray argument is reported; other argument shapes are timed but not
		// sent.
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				IpuCount.sendPage(startTime, duration, arr.get(0).toString(), arr.get(1).toString(), 1, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000;//秒
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				// Reading either element can fail on a short array; such errors are printed and
				// the page event is dropped.
				IpuCount.sendPage(startTime, duration, arr.get(0).toString(), arr.get(1).toString(), 0, e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
	}

}
