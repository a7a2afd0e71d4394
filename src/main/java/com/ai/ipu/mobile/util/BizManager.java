package com.ai.ipu.mobile.util;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ailk.common.data.IData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * mobile业务处理.
 *
 */
public class BizManager {

    /** 业务对象缓存 **/
    @SuppressWarnings("rawtypes")
    private static final HashMap<Class, Object> bizObjects = new HashMap<Class, Object>();

    /** 业务方法缓存 **/
    private static final HashMap<String, Method> methods = new HashMap<String, Method>();

    /** 上下文，每个线程各自一份 **/
    private static final ThreadLocal<IIpuMobile> ipumobile = new ThreadLocal<IIpuMobile>();

    /** 当前的请求URL **/
    private static String reqUrl;

    /**
     * 取得框架信息.
     *
     * @return 框架信息
     */
    public static IIpuMobile getIpuMobile() {
        return ipumobile.get();
    }

    /**
     * 通过动作名称找到业务类和方法，传递参数执行后把结果返回
     *
     * @param context 上下文
     * @param bizAction 动作名称
     * @param param 参数
     * @return 结果集
     */
    public static IData execute(IIpuMobile context, String bizAction, IData param) {
        // A null action yields null without touching the shared context.
        if (null == bizAction) {
            return null;
        }

        // The context is held per thread, so concurrent calls each see their own; getIpuMobile
        // only sees it while an action runs on the same thread.
        ipumobile.set(context);
        IData result = null;
        try {
            String className = ServerDataConfig.getActionClass(bizAction);
            if (className == null) {
                // error always throws, so a missing class name stops here rather than reaching
                // Class.forName.
                IpuMobileUtility.error(bizAction.toUpperCase() + Messages.ACTION_NOT_SPECIFY);
            }
            Class<?> clazz = Class.forName(className);
            Object biz = getBizObject(clazz);

            String methodName = ServerDataConfig.getActionMethod(bizAction);
            Method method = BizManager.getBizMethod(clazz, methodName);
            if (method == null) {
                IpuMobileUtility.error(methodName + Messages.ACTION_NOT_SPECIFY);
            }

            // Invocations of the same method are serialized, one call at a time per cached Method.
            synchronized (method) {
                result = (IData) method.invoke(biz, param);
            }
        } catch (Exception e) {
            // Any failure, including the errors thrown above, is rethrown wrapped with the action
            // name, so the reset below is skipped on failure.
            IpuMobileUtility.error("执行" + bizAction + "失败!", e);
        }

        // Cleared only on success; after an exception the context stays set for this thread.
        ipumobile.remove();
        return result;
    }

    /**
     * 通过泛型，生成业务对象
     *
     * @param clazz 业务类
     * @return 业务类实例化对象
     * @throws Exception 异常
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type getBizObject(Class<Type> clazz) throws Exception {
        // The lookup runs outside the lock; two threads missing together each build an instance
        // and the later put wins.
        Type biz = (Type) bizObjects.get(clazz);
        if (biz == null) {
            synchronized (bizObjects) {
                // Requires a public no-argument constructor.
                Constructor<Type> cons = clazz.getConstructor();
                biz = cons.newInstance();
                bizObjects.put(clazz, biz);
            }
        }
        return biz;
    }

    /**
     * 获取业务逻辑方法.
     *
     * @param clazz 业务逻辑类
     * @param methodName 方法名称
     * @return 业务Method处理逻辑.
     * @throws Exception 异常
     */
    private static Method getBizMethod(Class<?> clazz, String methodName) throws Exception {
        // The key is the class name followed directly by the method name, with no separator.
        String methodKey = clazz.getName() + methodName;
        Method method = methods.get(methodKey);
        if (method == null) {
            synchronized (methods) {
                // Only methods taking a single IData parameter are looked up; a null result is
                // cached too.
                method = ReflectUtil.getMethod(clazz, methodName, new Class[] {IData.class});
                methods.put(methodKey, method);
            }
        }
        return method;
    }

    /**
     * 记录请求的url
     * 
     * @param url 请求的url
     */
    public static void recordReqUrl(String url) {
        reqUrl = url;
    }

    /**
     * 取走请求的url
     * 
     * @return url 当前请求的url
     */
    public static String takeReqUrl() {
        return reqUrl;
    }
}
