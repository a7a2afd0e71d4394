/*
 * Times intercepted calls and reports them through IpuCount.sendData. beforeAdvice records a start
 * time per method name, and the return or throw advice reads it back, works out whole seconds and
 * sends the call's two JSON values with a success flag.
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
 * 数据统计<br/>
 */
public class IpuDataMonitor extends AbstractIpuCountMonitor {

	/**
	 * Keyed by method name alone, so a repeated or overloaded name overwrites the earlier start
	 * time.
	 */
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();
	private long duration;
	private long endTime;

	public IpuDataMonitor(Activity context) {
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
		// Integer division truncates to whole seconds, e.g. 2500 ms gives 2.
		duration = (endTime - startTime) / 1000;//秒
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				// Flag 1 marks a normal return; a JSONArray with fewer than two elements throws
				// here and is only printed.
				IpuCount.sendData(startTime, duration, arr.get(0).toString(), arr.get(1).toString(), 1, null);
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
				// Flag 0 together with the thrown exception marks a failed call.
				IpuCount.sendData(startTime, duration, arr.get(0).toString(), arr.get(1).toString(), 0, e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
	}

}
