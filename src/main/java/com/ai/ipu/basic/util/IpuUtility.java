/*
 * Every method here throws IpuBaseException and never returns normally.
 */
package com.ai.ipu.basic.util;

/**
 * 基础组件工具类，统一抛出IpuBaseException
 */
public class IpuUtility {

    public static void error(Throwable e) {
        // An IpuBaseException is rethrown as is instead of being wrapped a second time.
        if (e instanceof IpuBaseException) {
            throw (IpuBaseException) e;
        } else {
            throw new IpuBaseException(e);
        }
    }

    public static void error(String message, Throwable cause) {
        throw new IpuBaseException(message, cause);
    }

    public static void error(String message) {
        throw new IpuBaseException(message);
    }
}
