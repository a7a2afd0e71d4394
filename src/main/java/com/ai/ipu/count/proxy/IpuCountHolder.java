package com.ai.ipu.count.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 该方法可获取被代理的对象  对应方法被执行时，会调用对应增强方法<br/>
 */
public class IpuCountHolder {
	
	private static Map<String, Object> countInstances = new HashMap<String, Object>();

	/**
	 * 获取被代理的对象，该对象是通过原对象修改产生的。<br/>
	 * @param countInstance 被代理的对象
	 * @param countClass 被代理类的字节码(Class)
	 * @param aspectArgs 增强函数的参数值等 <br/>
	 * @param aspectClasses 增强函数的参数类型等 <br/>
	 * @param isCache 是否在内存中缓存生成的代理对象 <br/>
	 * @return 被代理的对象 <br/>
	 */
	public static Object getCountInstance(Object countInstance,Class<?> countClass,Object[] aspectArgs,Class<?>[] aspectClasses,boolean isCache) throws Exception{
		Object object = null;
		if(!isCache){
			object = IpuCountFactroy.createGenerateProxy(countInstance,countClass,aspectArgs,aspectClasses);
		}else{
			// Cached under the runtime class name of the instance, so every later call for that
			// class returns the first proxy, whatever instance is passed.
			object = countInstances.get(countInstance.getClass().getName());
			if(object == null){
				synchronized (countInstances) {
					// object is a local variable already checked null, so this inner test always
					// passes and two threads may each build and store a proxy.
					if (object == null) {
						object = IpuCountFactroy.createGenerateProxy(countInstance, countClass, aspectArgs, aspectClasses);
						countInstances.put(countInstance.getClass().getName(), object);
					}
				}
			}
		}
		return object;
	}

	/**
	 * 获取被代理的对象，不缓存。<br/>
	 * @param countInstance 被代理的对象
	 * @param countClass 被代理类的字节码(Class)
	 * @return 被代理的对象 <br/>
	 */
	public static Object getCountInstance(Object countInstance,Class<?> countClass) throws Exception{
		return getCountInstance(countInstance, countClass, null, null, false);
	}
	
	/**
	 * 获取被代理的对象。<br/>
	 * @param countClass 被代理类的字节码(Class)
	 * @param countArgs 构造函数的参数值等 <br/>
	 * @param countClasses 构造函数的参数类型等 <br/>
	 * @return 被代理的对象 <br/>
	 */
	public static Object getCountInstance(Class<?> countClass,Object[] countArgs,Class<?>[] countClasses) throws Exception{
		return getCountInstance(countClass, countArgs, countClasses, null, null, false);
	}
	
	
	/**
	 * 获取被代理的对象 <br/>
	 * @param countClass 被代理类的字节码(Class)
	 * @param countArgs 构造函数的参数值等 <br/>
	 * @param countClasses 构造函数的参数类型等 <br/>
	 * @param aspectArgs 增强函数的参数值等 <br/>
	 * @param aspectClasses 增强函数的参数类型等 <br/>
	 * @param isCache 是否在内存中缓存生成的代理对象 <br/>
	 * @return 被代理的对象 <br/>
	 */
	public static Object getCountInstance(Class<?> countClass,Object[] countArgs,Class<?>[] countClasses,Object[] aspectArgs,Class<?>[] aspectClasses,boolean isCache) throws Exception{
		Object object = null;
		if(!isCache){
			object = IpuCountFactroy.createGenerateProxy(countClass,countArgs,countClasses,aspectArgs,aspectClasses);
		}else{
			// Cached by canonical name of countClass; later constructor or aspect arguments are
			// ignored once an entry exists.
			object = countInstances.get(countClass.getCanonicalName());
			if(object == null){
				synchronized (countInstances) {
					if (object == null) {
						object = IpuCountFactroy.createGenerateProxy(countClass, countArgs, countClasses, aspectArgs, aspectClasses);
						countInstances.put(countClass.getCanonicalName(), object);
					}
				}
			}
		}
		return object;
	}
	
	
}
