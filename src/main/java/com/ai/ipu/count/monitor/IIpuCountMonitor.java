/*
 * Defines the four advice callbacks a monitor receives around an intercepted method; the proxy
 * handler finds them by reflection using the name constants below.
 */
package com.ai.ipu.count.monitor;

import java.lang.reflect.Method;

public interface IIpuCountMonitor {
	/**
	 * Each constant must match its method's name exactly, because the proxy looks the advice up by
	 * these strings.
	 */
	static final String BEFORE_ADVICE = "beforeAdvice";
	static final String AFTER_ADVICE = "afterAdvice";
	static final String AFTER_RETURN_ADVICE = "afterReturnAdvice";
	static final String AFTER_THROW_ADVICE = "afterThrowAdvice";
	/**
	 * 此方法的作用与Spring框架的前置通知相同，即在代理方法之前执行
	 */
	public void beforeAdvice(Method method, Object[] args);

	/**
	 * 此方法的作用与Spring框架的后置通知相同，即不管抛不抛异常都执行(写在finally中)
	 */
	public void afterAdvice(Method method, Object[] args);

	/**
	 * 此方法的作用与Spring框架的后置返回通知相同，即在方法正常返回后才执行
	 */
	public void afterReturnAdvice(Method method, Object[] args);

	/**
	 * 此方法的作用与Spring框架的后置异常通知相同，即在发生异常时才执行
	 */
	public void afterThrowAdvice(Method method, Object[] args, Exception e);

}
