/*
 * Times intercepted calls and reports them through IpuCount.sendPlugin. The first argument's
 * string form is used as the identifier, with a flag of 1 for a normal return or 0 plus the
 * exception for a thrown one.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件监控<br/>
 */
public class IpuPluginMonitor extends AbstractIpuCountMonitor {

	private Map<String, Long> startTimeMap = new HashMap<String, Long>();
	private long duration;
	private long endTime;

	public IpuPluginMonitor(Activity context) {
		super(context);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		// beforeAdvice must run first for the same method name, because the after advice unboxes
		// this stored start time.
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	/**
	 * 此方法的作用与Spring框架的后置返回通知相同，即在方法正常返回后才执行
	 */
	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000;//秒
		try {
			// There is no length check here, so the intercepted method needs at least one
			// argument. Name lookup failures from the package manager are only printed.
			IpuCount.sendPlugin(startTime, duration, args[0].toString(), 1, null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000;//秒
		try {
			IpuCount.sendPlugin(startTime, duration, args[0].toString(), 0, e);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
	}

}
