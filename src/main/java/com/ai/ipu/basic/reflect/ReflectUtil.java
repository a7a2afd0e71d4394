/*
 * Creates objects, calls methods and sets fields through reflection, with access checks turned off
 * so private members work too. Method and field lookups walk from the given class up through its
 * superclasses, and the first class that declares the member wins.
 */
package com.ai.ipu.basic.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtil {

    public static Object newInstance(Class<?> clazz, Object[] args, Class<?>[] types) throws Exception {
        // types must equal the declared parameter types exactly; the constructor's visibility does
        // not matter.
        Constructor<?> constructor = clazz.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /**
     * 按参数的实际类型查找构造方法，类不存在时抛出异常
     */
    public static Object newInstance(String className, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Runtime classes are used, so a null argument throws NullPointerException and an
            // Integer argument does not match an int parameter.
            types[i] = args[i].getClass();
        }
        return newInstance(Class.forName(className), args, types);
    }

    public static Object invokeMethod(Object target, String name, Object[] args, Class<?>[] types) throws Exception {
        return invokeMethod(target.getClass(), target, name, args, types);
    }

    public static Object invokeMethod(Class<?> clazz, Object target, String name, Object[] args, Class<?>[] types)
            throws Exception {
        Method method = getMethod(clazz, name, types);
        // getMethod returns null rather than throwing, so the missing case becomes
        // NoSuchMethodException here.
        if (method == null) {
            throw new NoSuchMethodException(clazz.getName() + "." + name);
        }
        return method.invoke(target, args);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Object[] args, Class<?>[] types)
            throws Exception {
        // Method.invoke takes a null target for a static method. An instance method reached this
        // way throws NullPointerException.
        return invokeMethod(clazz, null, name, args, types);
    }

    public static Object invokeStaticMethod(String className, String name, Object[] args, Class<?>[] types)
            throws Exception {
        return invokeStaticMethod(Class.forName(className), name, args, types);
    }

    /**
     * 在类及其父类中查找方法，找不到返回null
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] types) throws Exception {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod sees private methods but only those declared on c itself,
                // hence the loop. Interfaces are not searched.
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // 继续查找父类
            }
        }
        return null;
    }

    /**
     * 设置对象（含父类中声明）的成员变量
     */
    public static void setProperty(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // A value of the wrong type makes Field.set throw IllegalArgumentException. A
                // field hidden by a same-named subclass field is never reached.
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + name);
    }
}
