/*
 * Helpers for failures. Each error overload always throws IpuCountException and never returns, and
 * getBottomException follows a chain of causes down to its innermost throwable.
 */
package com.ai.ipu.count.util;

/**
 * 工具集
 *
 */
public class IpuCountUtility {

	public static void error(String message, Throwable e) {
		throw new IpuCountException(message, e);
	}

	public static void error(String message) {
		throw new IpuCountException(message);
	}

	public static void error(String message, String errorCode) {
		throw new IpuCountException(message, errorCode);
	}
	
	/**
	 * An existing IpuCountException is rethrown as it is, so it is never wrapped inside another
	 * one.
	 */
	public static void error(Throwable e){
		if(e instanceof IpuCountException){
			throw (IpuCountException)e;
		}else{
			throw new IpuCountException(e);
		}
	}
	
	/**
	 * Returns null for null input. For A caused by B caused by C, it returns C.
	 */
	public static Throwable getBottomException(Throwable e) {
        if (e == null) {
            return null;
        }
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }
}
