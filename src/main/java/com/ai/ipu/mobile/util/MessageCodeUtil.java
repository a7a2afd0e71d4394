/*
 * Maps error codes to user-facing messages from a fixed table that the static initializer fills.
 * An IpuMobileException is translated through its message code, and any other exception yields its
 * own message.
 */
package com.ai.ipu.mobile.util;

import java.util.HashMap;
import java.util.Map;

public class MessageCodeUtil {


    /** 错误信息 **/
    private static Map<String, String> exceptionMessage = new HashMap<>();

    static {
        exceptionMessage.put("clear_app_cache", "系统启动异常，请尝试清除应用缓存并重新重启~");
    }

    /**
     * 错误码转换
     * 
     * @param messageCode 错误码
     * @return String 错误信息
     */
    public static String transMessageCode(String messageCode) {
        return exceptionMessage.get(messageCode);
    }


    /**
     * 信息转换
     * 
     * @param ex 异常
     * @return String 错误信息
     */
    public static String transMessageCode(Exception ex) {
        String message;
        if (ex instanceof IpuMobileException) {
            IpuMobileException e = (IpuMobileException) ex;
            String messageCode = e.getMessageCode();
            message = exceptionMessage.get(messageCode);
            // A code missing from the table, including a null code, gives null here, so the
            // exception's own message is used instead.
            if (message == null) {
                message = e.getMessage();
            }
        } else {

            message = ex.getMessage();
        }
        return message;
    }



}
