/*
 * Unchecked exception for the basic components, so methods may throw it without declaring it. The
 * constructors pass message and cause to RuntimeException.
 */
package com.ai.ipu.basic.util;

/**
 * 基础组件运行时异常
 */
public class IpuBaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IpuBaseException(String message) {
        super(message);
    }

    public IpuBaseException(Throwable cause) {
        super(cause);
    }

    public IpuBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
