/*
 * Captures one error report when it is built: the throwable's message, its stack trace flattened
 * to a single line, the given IP, user name and URL, and the creation time. toString turns the
 * fields into a JSON object and leaves out any that are blank.
 */
package com.jalnovia.skymarketing.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogEntity {

    private String exceptionMessage;// 错误信息
    private String exceptionStacktrace; // 堆栈信息
    private String localIp;// 客户端ip
    private String userName;
    private String occurTime;// 异常时间
    private String url;

    /**
     * 可看成异常对象 初始化构造函数 注意是public修饰
     */
    public ErrorLogEntity(Throwable e, String ip, String userName, String url) {
        this.exceptionMessage = e.getMessage();
        this.exceptionStacktrace = printStackTraceToString(e);
        this.localIp = ip;
        this.userName = userName;
        // The time is taken when the object is built, not when the throwable was created, and is
        // formatted by Date.toString in the default time zone.
        this.occurTime = (new Date(System.currentTimeMillis())).toString();
        this.url = url;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        String result = "";
        try {
            // isNotBlank drops null, empty and whitespace-only values, so a throwable with a null
            // message gives JSON with no exceptionMessage key.
            if (StringUtils.isNotBlank(exceptionMessage))
                json.put("exceptionMessage", exceptionMessage);
            if (StringUtils.isNotBlank(exceptionStacktrace))
                json.put("exceptionStacktrace", exceptionStacktrace);
            if (StringUtils.isNotBlank(localIp))
                json.put("localIp", localIp);
            if (StringUtils.isNotBlank(occurTime))
                json.put("occurTime", occurTime);
            if (StringUtils.isNotBlank(userName))
                json.put("userName", userName);
            if (StringUtils.isNotBlank(url))
                json.put("url", url);
            result = json.toString();
        } catch (JSONException e) {
            // If serialization fails, the method returns an empty string rather than partial JSON.
            e.printStackTrace();
        }
        return result;
    }

    private String printStackTraceToString(Throwable t) {
        final StringWriter sw = new StringWriter();
        // Auto-flush is on, so the trace is in the buffer when it is read below.
        final PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        String result = sw.getBuffer().toString();
        if(StringUtils.isNotBlank(result))
            result = result.replaceAll("\n\t", ",");
        return result;
    }
}
