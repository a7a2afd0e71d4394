/*
 * Bridges to an optional counting library that is reached only by reflection. A static initializer
 * checks once whether the counting class can be loaded, and the init and send methods forward to
 * its static methods only when it was found; otherwise they do nothing. Exceptions from the
 * reflective calls are printed and not rethrown, so counting problems do not interrupt the caller.
 * getCountClass resolves class names through a plugin's class loader when the activity hosts a
 * dynamically loaded plugin.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ryg.dynamicload.internal.DLPluginPackage;

import dalvik.system.DexClassLoader;

/**
 * 计数工具类
 *
 */
public class IpuCountUtil {

    /** 日志标识 */
    private static final String TAG = "IpuCount";

    /** 计数方法成功 */
    public static final int EXECUTE_STATUS_OK = 1;

    /** 计数方法异常 */
    public static final int EXECUTE_STATUS_EXCEPTION = 0;

    /** 计数工具类 */
    private static final String IPU_COUNT_CLASS = "com.ai.ipu.count.IpuCount";

    /** 计数工具类常量 */
    private static final String COUNT_CONSTANST_CLASS = "com.ai.ipu.count.IpuCountConstant";

    /** 计数工具类辅助实例化类 */
    private static final String COUNT_HOLDER_CLASS = "com.ai.ipu.count.proxy.IpuCountHolder";

    /** 计数工具类 */
    private static Class<?> ipuCountClass;

    /** 是否启用计数 */
    private static boolean isCount;

    static {
        // Runs once when the class loads, and isCount stays false unless the lookup succeeds, so
        // every forwarding method becomes a no-op.
        try {
            ipuCountClass = Class.forName(IPU_COUNT_CLASS);
            isCount = true;
        } catch (ClassNotFoundException e) {
            // A missing counting class is an expected case, so it is only logged as a warning and
            // counting stays disabled.
            Log.w(TAG, IPU_COUNT_CLASS + " is not defined");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取计数相关的类对象
     * 
     * @param context 上下文
     * @param className 类名
     * @return 类对象
     * @throws Exception 异常
     */
    public static Class<?> getCountClass(Activity context, String className) throws Exception {
        // Inside an IpuMobileActivity that carries a plugin package, the name is resolved through
        // the plugin's DexClassLoader so that classes bundled in the plugin are found. Any other
        // activity, or one with no package attached, falls through to Class.forName.
        if (context instanceof IpuMobileActivity) {
            IpuMobileActivity activity = (IpuMobileActivity) context;
            DLPluginPackage dlPluginPackage = activity.getDLPluginPackage();
            if (dlPluginPackage != null) {
                DexClassLoader dexClassLoader = dlPluginPackage.classLoader;
                return dexClassLoader.loadClass(className);
            }
        }
        return Class.forName(className);
    }

    /**
     * 是否计数
     * 
     * @return true:是，false：否
     */
    public static boolean isCount() {
        return isCount;
    }

    /**
     * 初始化计数工具
     *
     * @param context 上下文
     */
    public static void init(Application context) {
        // The guard is needed because ipuCountClass stays null when the library was not found.
        if (isCount) {
            try {
                ReflectUtil.invokeStaticMethod(ipuCountClass, "init", new Object[] {context}, new Class<?>[] {Application.class});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 发送设备信息
     *
     * @param deviceNumber 设备信息
     * @throws Exception the exception
     */
    public static void sendDevice(String deviceNumber) throws Exception {
        // Despite the throws clause, any exception from the forwarded call is caught and printed
        // here.
        if (isCount) {
            try {
                ReflectUtil.invokeStaticMethod(ipuCountClass, "sendDevice", new Object[] {deviceNumber}, new Class<?>[] {String.class});
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 设置操作计数方法
     *
     * @param operType 操作类型
     * @param operName 操作描述
     * @param status 状态: 1:成功 0:失败
     * @param e 异常
     */
    public static void sendOper(String operType, String operName, int status, Exception e) {
        if (isCount) {
            try {
                // The int status is boxed into the argument array, while int.class in the type
                // array selects the target method's primitive signature.
                ReflectUtil.invokeStaticMethod(ipuCountClass, "sendOper", new Object[] {operType, operName, status, e},
                        new Class<?>[] {String.class, String.class, int.class, Exception.class});
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取代理的实例化对象
     * 
     * @param clazz 类
     * @param constrArgs 类构造方法的参数
     * @param constrParms 类构造方法的参数类型
     * @param methodArgs 代理方法的参数
     * @param methodParms 代理方法的参数类型
     * @param suport 是否缓存
     * @return 代理实例化后的对象
     */
    public static Object getCountInstance(Class<?> clazz, Object[] constrArgs, Class<?>[] constrParms, Object[] methodArgs, Class<?>[] methodParms, boolean suport) {
        Object res = null;
        if (isCount) {
            try {
                // Unlike the other forwarders, this one names the holder class instead of using
                // ipuCountClass. res stays null when counting is off or the call fails.
                res = ReflectUtil.invokeStaticMethod(COUNT_HOLDER_CLASS, "getCountInstance", new Object[] {clazz, constrArgs, constrParms, methodArgs, methodParms, suport},
                        new Class<?>[] {Class.class, Object[].class, Class[].class, Object[].class, Class[].class, boolean.class});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

}
