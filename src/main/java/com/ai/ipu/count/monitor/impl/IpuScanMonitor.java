/*
 * Prints a trace line at each advice point and sends no statistics.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;

import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * 扫描监控<br/>
 */
public class IpuScanMonitor extends AbstractIpuCountMonitor {

	public IpuScanMonitor(Activity context) {
		super(context);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {//扫描方法有且仅有参数JSONArray
		// Only prints when the sole argument is a JSONArray, the shape a scan call is expected to
		// have; the other advice methods print unconditionally.
		if (args.length == 1 && args[0] instanceof JSONArray) {
			System.out.println("IpuScanMonitor beforeAdvice()");
		}
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		System.out.println("IpuScanMonitor afterReturnAdvice()");
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		System.out.println("IpuScanMonitor afterThrowAdvice()");
		
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
		System.out.println("IpuScanMonitor afterAdvice()");
	}

}
