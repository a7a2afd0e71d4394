/*
 * Request codes for the two scan activities and the result-intent extra keys; all three keys hold
 * the same string, so every scan result is read from one extra.
 */
package com.ai.ipu.scan.rn;

public class Constant {
    // 常量
    /**
     * 扫一扫
     */
    public static final int REQ_SINGLE = 101;
    /**
     * 多重扫描
     */
    public static final int REQ_MULT = 102;
    /**
     * 扫一扫返回结果
     */
    public static final String RESULT_SCAN_SINGLE = "CALLBACK_RESULT";
    /**
     * 连扫返回结果集
     */
    public static final String RESULT_SCAN_MULT = "CALLBACK_RESULT";
    /**
     * 扫描返回结果
     */
    public static final String RESULT_SCAN = "CALLBACK_RESULT";
}
