/*
 * Intercepts calls on a generated subclass proxy and wraps selected ones with a monitor's advice.
 * invoke checks the method name against the configured list, then runs beforeAdvice, the real
 * superclass method and afterReturnAdvice, or afterThrowAdvice and a rethrow on failure, then
 * afterAdvice from a finally block. Advice methods are found by reflection by name and kept in a
 * static cache shared by all handlers.
 */
package com.ai.ipu.count.proxy;

import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.IIpuCountMonitor;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态代理<br/>
 */
public class IpuCountDynaProxy implements InvocationHandler {

    protected final String TAG = getClass().getSimpleName();

    private Object mAdvice;

    /**
     * Must be sorted ascending, because filterMethod uses binary search; an unsorted array can
     * miss configured names.
     */
    private String[] mMethodName;

    private Object mDelegate;

    // 通知方法的缓存，键为类名加方法名
    private static Map<String, Method> cacheMethods = new HashMap<String, Method>(3);

    public IpuCountDynaProxy(Object advice, String[] methodName) {
        this.mAdvice = advice;
        this.mMethodName = methodName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        // Stored only so that filterMethod can name the proxied class in its log message.
        this.mDelegate = proxy;
        boolean isExecuteMethod = filterMethod(method);
        Class<? extends Object> mClzss = mAdvice != null ? mAdvice.getClass() : null;
        final String BEFORE_ADVICE = IIpuCountMonitor.BEFORE_ADVICE;
        final String AFTER_ADVICE = IIpuCountMonitor.AFTER_ADVICE;
        final String AFTER_RETURN_ADVICE = IIpuCountMonitor.AFTER_RETURN_ADVICE;
        final String AFTER_THROW_ADVICE = IIpuCountMonitor.AFTER_THROW_ADVICE;
        try {
            if (mClzss != null && isExecuteMethod) {// 执行前置通知
                Method beforeAdvice = getMethod(mClzss, BEFORE_ADVICE, Method.class, Object[].class);
                beforeAdvice.invoke(mAdvice, method, args);
            }
            // callSuper runs the proxied class's own implementation instead of re-entering this
            // handler.
            result = ProxyBuilder.callSuper(proxy, method, args);
            if (mClzss != null && isExecuteMethod) {// 执行后置返回通知
                Method afterReturnAdvice = getMethod(mClzss, AFTER_RETURN_ADVICE, Method.class,
                        Object[].class);
				afterReturnAdvice.invoke(mAdvice, method, args);
            }
        } catch (Exception e) {
            Throwable throwable = e;
            // Reflective invocation wraps failures, e.g. in an InvocationTargetException, so the
            // cause is unwrapped; the unwrapped cause is what the advice receives and what is
            // rethrown.
            if (e.getCause() != null) {
                throwable = e.getCause();
            }
            if (mClzss != null && isExecuteMethod) {// 执行后置异常通知
                Method afterThrowAdvice = getMethod(mClzss, AFTER_THROW_ADVICE, Method.class,
                        Object[].class, Exception.class);
                afterThrowAdvice.invoke(mAdvice, method, args, throwable);
            }
            throw throwable;
        } finally {
            // Runs after both the return path and the throw path.
            if (mClzss != null && isExecuteMethod) {// 执行最终通知
                Method afterAdvice = getMethod(mClzss, AFTER_ADVICE, Method.class, Object[].class);
				afterAdvice.invoke(mAdvice, method, args);
            }
        }
        return result;
    }

	private boolean filterMethod(Method method) {
        boolean isMatched = false;
		// A null or empty list intercepts nothing and logs a configuration hint when logging is
		// enabled.
		if (mMethodName != null && mMethodName.length != 0) {
            String currMethod = method.getName();
            /**
             *
             * 前置要求：方法名数组是升序排列的
             * 算法分析：这里只采用折半查找算法。所以数组必须是有序的
             */
            int exist = Arrays.binarySearch(mMethodName, currMethod);
            if (exist >= 0) {
                isMatched = true;
            }
		} else {
			if (IpuCount.isLoggingEnable()) {
				Log.e(TAG, "Can't find the method of \"" + method.getName() + "\" in class >> "
						+ mDelegate.getClass().getCanonicalName() + " ,please check your configuration in count-config.xml.");
			}
        }
        return isMatched;
    }

    /**
     * Get the method from cacheMethods; or call Class.getDeclaredMethod(), and cache it in cacheMethods.
     */
	private Method getMethod(Class<? extends Object> clazz, String name, Class<?>... parameterTypes) {
        // Class name and method name are joined into one key, so overloads of one advice name
        // share an entry.
        String mKey = clazz.getCanonicalName() + name;
        // 内存级缓存
        Method method = cacheMethods.get(mKey);
        if (method == null) {
            try {
                method = clazz.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // Inherited advice, such as a method defined only on a superclass, is found by
                // walking up the class hierarchy; the result is then also cached under the
                // original class's key.
                if (clazz.getSuperclass() != null) {
                    // 本类未声明该方法时，递归查找父类
					method = getMethod(clazz.getSuperclass(), name, parameterTypes);
                } else {
                    // Past the top of the hierarchy no method exists, so null is returned.
                    return null;
                }
            }
            cacheMethods.put(mKey, method);
        }
		return method;
    }

}
