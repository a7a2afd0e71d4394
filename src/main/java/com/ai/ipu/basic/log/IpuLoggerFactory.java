/*
 * Builds loggers by reflectively constructing the class named in defauleLogger with the class or
 * name as its sole argument, and falls back to BasicLogger when that fails.
 */
package com.ai.ipu.basic.log;

import com.ai.ipu.basic.log.impl.BasicLogger;
import com.ai.ipu.basic.reflect.ReflectUtil;

/**
 * IPU日志工厂类
 */
public class IpuLoggerFactory {
    
    /**
     * Package-private and not final, so code in this package can point it at another ILogger
     * implementation.
     */
    static String defauleLogger = "com.ai.ipu.common.log.Log4jLogger";

    /**
     * 提供对外的创建地址
     * 
     * @param clazz
     * @return
     */
    public static ILogger createLogger(Class<?> clazz) {
        ILogger logger;
        try {
            logger = (ILogger)ReflectUtil.newInstance(defauleLogger, new Object[] {clazz});
        } catch (Exception e) {
            logger = new BasicLogger(clazz);
        }
        return logger;
    }

    /**
     * 创建日志
     * 
     * @param name
     * @return
     */
    public static ILogger createLogger(String name) {
        ILogger logger;
        try {
            logger = (ILogger)ReflectUtil.newInstance(defauleLogger, new Object[] {name});
        } catch (Exception e) {
            logger = new BasicLogger(name);
        }
        return logger;
    }
}
