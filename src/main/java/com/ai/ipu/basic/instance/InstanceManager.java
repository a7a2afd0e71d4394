package com.ai.ipu.basic.instance;

import com.ai.ipu.mobile.util.ClassManager;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.util.IpuBaseException;
import com.ai.ipu.basic.util.IpuUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * bean管理类
 */
public class InstanceManager {
    /**
     * Cache shared by every caller, keyed by class name (plus the argument list for the
     * constructor-argument overloads); the createBean methods hold the class lock while using it.
     */
    private static Map beans = new HashMap(100000);
    
    /**
     * Static-only holder; any attempt to construct it, including by reflection, throws.
     */
    private InstanceManager() {
        throw new IpuBaseException("BeanManager无法被实例化");
    }
    
    /**
     * 创建bean
     * 
     * @param clazz
     * @param isCache
     * @return
     */
    @SuppressWarnings("unchecked")
    public static synchronized <Type> Type createBean(Class<Type> clazz, boolean isCache) throws Exception {
        String clazzName = clazz.getName();
        Type bean = null;
        // 优先走缓存
        if (beans.containsKey(clazzName)) {
            // A cached instance is returned even when isCache is false, so false only stops new
            // instances from being stored.
            bean = (Type) beans.get(clazzName);
        } else {
            // 检查是否存在非final类型静态成员变量
            if (ClassManager.checkExistField(clazz)) {
                // Whether this call aborts creation depends on IpuUtility.error; the cache check
                // runs first, so an already cached class skips this check.
                IpuUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
            }
            // 创建类实例
            try {
                // Needs an accessible no-argument constructor; exceptions thrown by that
                // constructor propagate to the caller.
                bean = clazz.newInstance();
                if (isCache) {
                    // 放入缓存
                    beans.put(clazzName, bean);
                }
            } catch (InstantiationException e) {
                IpuUtility.error("无法创建服务实例[" + clazzName + "]", e);
            } catch (IllegalAccessException e) {
                IpuUtility.error("服务实例访问异常[" + clazzName + "]", e);
            }
        }
        return bean;
    }
    
    /**
     * 创建bean
     */
    public static <Type> Type createBean(Class<Type> clazz) throws Exception {
        return createBean(clazz, true);
    }
    
    /**
     * 创建bean
     * 
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
    public static synchronized <Type> Type createBean(Class<Type> clazz, boolean isCache, Object[] args, Class<?>[] argsClass)
            throws Exception {
        // A null args array is treated as no arguments, so it gets the same key as an empty array.
        if (args == null) {//针对无参有空指针检查优化
            args = new Object[0];
        }
        String clazzName = clazz.getName();
        Object key = Arrays.asList(clazzName, Arrays.asList(args.clone()));
        Type bean = null;
        // 优先走缓存
        if (beans.containsKey(key)) {
            bean = (Type) beans.get(key);
        } else {
            // 检查是否存在非final类型静态成员变量
            if (ClassManager.checkExistField(clazz)) {
                IpuUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
            }
            // 创建类实例
            try {
                bean = (Type) ReflectUtil.newInstance(clazz, args, argsClass);
                if (isCache) {
                    // 放入缓存
                    beans.put(key, bean);
                }
            } catch (InstantiationException e) {
                IpuUtility.error("无法创建服务实例[" + clazzName + "]", e);
            } catch (IllegalAccessException e) {
                IpuUtility.error("服务实例访问异常[" + clazzName + "]", e);
            }
        }
        return bean;
    }
    

    /**
     * 创建bean
     */
    public static <Type> Type createBean(Class<Type> clazz, Object[] args, Class<?>[] argsClass) throws Exception {
        return createBean(clazz, true, args, argsClass);
    }
}
