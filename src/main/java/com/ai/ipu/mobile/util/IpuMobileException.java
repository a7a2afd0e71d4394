/*
 * Unchecked exception that reports framework failures without being declared, built from a
 * message, a cause or both; ConstantParams uses the cause form to wrap reflection errors.
 */
package com.ai.ipu.mobile.util;

/**
 * 框架运行时异常，可带信息编码
 */
public class IpuMobileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String messageCode;

    public IpuMobileException(String message) {
        super(message);
    }

    public IpuMobileException(Throwable cause) {
        super(cause);
    }

    public IpuMobileException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getMessageCode() {
        return messageCode;
    }
}
