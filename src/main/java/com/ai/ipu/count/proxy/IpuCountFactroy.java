package com.ai.ipu.count.proxy;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.count.config.IpuCountConfig;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;

/**
 * 生成代理对象工厂类<br/>
 */
public class IpuCountFactroy {

	/**
	 * 生成一个新的代理对象 <br/>
	 * 
	 * @param delegateClass
	 *            要被代理的目标类的字节码(Class) <br/>
	 * @param delegateArgs
	 *            被代理对象中构造函数的参数值等 <br/>
	 * @param delegateClasses
	 *            被代理对象中构造函数的参数类型等 <br/>
	 * @param aspectArgs
	 *            增强对象中构造函数的参数值等 <br/>
	 * @param aspectClasses
	 *            增强对象中构造函数的参数类型等 <br/>
	 * @return 返回的是一个新的代理对象 <br/>
	 */
	public static Object createGenerateProxy(Class<?> delegateClass, Object[] delegateArgs,
			Class<?>[] delegateClasses, Object[] aspectArgs, Class<?>[] aspectClasses) throws Exception {
		// The configuration is keyed by canonical class name; a class without an entry is built
		// unproxied.
		Delegate config = IpuCountConfig.getCountConfigMap().get(delegateClass.getCanonicalName());// 获取被代理对象对应的配置
		Object delegateInstance = null;// 生成的代理对象
		if (config == null) {//不进行代理
			delegateInstance = ReflectUtil.newInstance(delegateClass, delegateArgs, delegateClasses);
		} else {//进行代理
			Object aspectInstance = getAspectInstance(config.getAspectName(), aspectArgs, aspectClasses);
			ArrayList<String> methodList = config.getMethods();
			// The order is kept as configured, yet IpuCountDynaProxy binary-searches it, so the
			// configured names must already be ascending.
			String[] methods = methodList.toArray(new String[methodList.size()]);
			IpuCountDynaProxy proxy = new IpuCountDynaProxy(aspectInstance, methods);// 动态代理
			delegateInstance = getDelegateInstance(delegateClass, delegateArgs, delegateClasses, proxy);
		}
		return delegateInstance;
	}

	/**
	 * 对已经存在的对象进行代理。 <br/>
	 * 
	 * @param aspectArgs
	 *            增强对象中构造函数的参数值等 <br/>
	 * @param aspectClasses
	 *            增强对象中构造函数的参数类型等 <br/>
	 * @return 传入的对象 <br/>
	 */
	public static Object createGenerateProxy(Object delegateInstance, Class<?> delegateClass, Object[] aspectArgs,
			Class<?>[] aspectClasses) throws Exception {
		Delegate config = IpuCountConfig.getCountConfigMap().get(delegateClass.getCanonicalName());// 获取被代理对象对应的配置
		if (config != null) {//进行代理
			Object aspectInstance = getAspectInstance(config.getAspectName(), aspectArgs, aspectClasses);
			ArrayList<String> methodList = config.getMethods();
			String[] methods = methodList.toArray(new String[methodList.size()]);
			IpuCountDynaProxy proxy = new IpuCountDynaProxy(aspectInstance, methods);// 动态代理
			// The instance must itself be a ProxyBuilder-generated proxy for the handler to
			// attach; the same object is returned.
			ProxyBuilder.setInvocationHandler(delegateInstance, proxy);// 将代理和被代理对象进行绑定
		}
		return delegateInstance;
	}

	/**
	 * (动态代理工具)根据配置信息 增强对象 <br/>
	 * 
	 * @param delegateClass
	 *            要被代理对象类的字节码(Class) <br/>
	 * @param params
	 *            被代理对象中构造函数的参数值等 <br/>
	 * @param classes
	 *            被代理对象中构造函数的参数类型等 <br/>
	 * @param proxy
	 *            代理 <br/>
	 * @return 生成的代理对象 <br/>
	 */
	private static Object getDelegateInstance(Class<?> delegateClass, Object[] params, Class<?>[] classes,
			InvocationHandler proxy) throws Exception {
		// Loading through the target's class loader lets the generated subclass see the types the
		// target sees.
		ProxyBuilder<?> builder = ProxyBuilder.forClass(delegateClass).parentClassLoader(delegateClass.getClassLoader());
		return builder
				.constructorArgTypes(classes).constructorArgValues(params).handler(proxy).build();
	}

	/**
	 * (动态代理工具)根据配置信息 生成切面对象 <br/>
	 * 
	 * @param className
	 *            切面类的名称 <br/>
	 * @param aspectArgs
	 *            增强对象中构造函数的参数值等 <br/>
	 * @param aspectClasses
	 *            增强对象中构造函数的参数类型等 <br/>
	 * @return 切面对象 <br/>
	 */
	private static Object getAspectInstance(String className, Object[] aspectArgs, Class<?>[] aspectClasses)
			throws Exception {
		return ReflectUtil.newInstance(className, aspectArgs, aspectClasses);
	}
}
