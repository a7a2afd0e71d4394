/*
 * Reports whether a class declares a field whose string form lacks the " final " marker. It checks
 * the class itself, then its directly implemented interfaces, then walks up the superclass chain
 * by recursion. checkExistField drives this search and uses isExistField as the test for a single
 * class.
 */
package com.ai.ipu.mobile.util;

import java.lang.reflect.Field;

/**
 * 类管理器.
 *
 */
public class ClassManager {

    /**
     * Spaces on both sides make this match a modifier in Field.toString(), which lists modifiers
     * before the type and name, e.g. "private static final int X".
     */
    private static String FINAL = " final ";

    /**
     * 检测类中是否存在变量.
     * <p>
     * 检测类中是否存在变量,会一直查找到超类,以及父接口.
     * <p>
     *
     * @param clazz 类
     * @return 是否存在变量
     */
    public static boolean checkExistField(Class<?> clazz) {
        boolean result = true;
        // 首先检测本类中是否存在变量
        if (!isExistField(clazz)) {
            // Only the interfaces listed directly on this class are tested, each by its own
            // declared fields.
            Class<?>[] classes = clazz.getInterfaces();
            // 检测接口中是否存在变量
            for (Class<?> intClass : classes) {
                // 找到存在变量的接口
                if (isExistField(intClass)) {
                    return result;
                }
            }
            // 检测超类中是否存在变量
            if (clazz.getSuperclass() != null && checkExistField(clazz.getSuperclass())) {
                return result;
            }
            // Reached only when the class, its direct interfaces and its whole superclass chain
            // all failed the test.
            result = false;
        }
        return result;
    }

    /**
     * 是否存在变量.
     * <p>
     * 判断类中是否存在变量,不会判断接口以及超类.
     * <p>.
     *
     * @param clazz 类
     * @return 是否存在变量
     */
    public static boolean isExistField(Class clazz) {
        boolean result = false;
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // 静态变量亦代表存在变量
            if (!field.toString().contains(FINAL)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
