package com.ai.ipu.basic.util;

import java.text.NumberFormat;

/**
 * 性能测试工具.
 * 功能：用于输出代码运行性能相关信息.
 * <p/>
 * 使用方式：
 * long time = PerformUtil.startTime();
 * ...//需要测试代码放此处
 * PerformUtil.endTime(time);
 * PerformUtil.memoryInfo();
 */
public class PerformUtil {
    /**
     * The Nf.
     */
    private static NumberFormat nf = NumberFormat.getPercentInstance();

    /**
     * Start time long.
     *
     * @return the long
     */
    public static long startTime() {
        return System.currentTimeMillis();
    }

    /**
     * End time double.
     *
     * @param start the start
     * @return the double
     */
    public static double endTime(long start) {
        // Kept as a double so the division below keeps fractions: 1500 ms prints 1.5. The returned
        // value is still in milliseconds.
        double duration = System.currentTimeMillis() - start;
        System.out.println("时间耗费情况(秒):" + duration / 1000);
        return duration;
    }

    //查看主JVM各时间内存使用量

    /**
     * Memory info.
     */
    public static void memoryInfo() {
        // totalMemory is the heap the JVM has currently reserved, not its maximum, so both
        // percentages are of that size. A ratio of 0.25 prints as 25%.
        Runtime runtime = Runtime.getRuntime();
        long totol = runtime.totalMemory();//取得java虚拟机可以运用的总内存
        long free = runtime.freeMemory();//取得java虚拟机的空闲内存
        System.out.println("内存使用情况:(k)\t总计:" + totol / 1024 + "\t耗用:" + (totol - free) / 1024 + " 百分比:" + nf.format((double) (totol - free) / totol) + "\t空闲:" + free / 1024 + " 百分比:" + nf.format((double) free / totol));
    }
}
