package com.ai.ipu.mobile.util;

import android.util.Log;

/**
 * 框架工具类.
 */
public class IpuMobileUtility {

    /**
     * 得到异常的最末端报错信息
     *
     * @param exception 异常信息
     * @return 底层异常报错信息
     */
    public static String getBottomMessage(Throwable exception) {
        // Null only when the input is null, which would throw a NullPointerException here.
        return getBottomException(exception).getMessage();
    }

    /**
     * 得到异常的最末端异常
     *
     * @param exception 异常信息
     * @return 底层异常
     */
    private static Throwable getBottomException(Throwable exception) {

        if (exception == null) {
            exception = null;
        } else if (exception.getCause() != null) {
            exception = getBottomException(exception.getCause());
        }
        return exception;
    }

    /**
     * 抛出异常.
     *
     * @param e 异常
     */
    public static void error(Throwable e) {
        // Existing IpuMobileException instances are rethrown as is to avoid double wrapping.
        if (e instanceof IpuMobileException) {
            throw (IpuMobileException) e;
        } else {
            throw new IpuMobileException(e);
        }
    }

    /**
     * 抛出异常.
     *
     * @param message 信息
     * @param cause 异常
     */
    public static void error(String message, Throwable cause) {
        throw new IpuMobileException(message, cause);
    }

    /**
     * 抛出异常.
     *
     * @param message 信息
     */
    public static void error(String message) {
        throw new IpuMobileException(message);
    }

    /**
     * 打印错误日志.
     *
     * @param TAG TAG
     * @param e 异常
     */
    public static void print(String TAG, Throwable e) {
        IpuMobileException ipuException = null;
        if (e instanceof IpuMobileException) {
            ipuException = (IpuMobileException) e;
        } else {
            // Non-framework exceptions are wrapped so the logged message comes from
            // IpuMobileException.
            ipuException = new IpuMobileException(e);
        }
        Log.e(TAG, ipuException.getMessage());
    }
}
