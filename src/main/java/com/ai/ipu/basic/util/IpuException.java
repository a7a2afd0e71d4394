/*
 * Checked counterpart carrying a message or a cause, which callers must declare or catch.
 */
package com.ai.ipu.basic.util;

/**
 * 基础组件受检异常
 */
public class IpuException extends Exception {

    private static final long serialVersionUID = 1L;

    public IpuException(String message) {
        super(message);
    }

    public IpuException(Throwable cause) {
        super(cause);
    }
}
