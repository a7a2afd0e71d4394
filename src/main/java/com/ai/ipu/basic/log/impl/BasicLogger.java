/*
 * Forwards ILogger calls to android.util.Log under one tag, either the simple class name or a
 * given name. Each level uses the matching Log method and passes any throwable along.
 */
package com.ai.ipu.basic.log.impl;

import android.util.Log;

import com.ai.ipu.basic.log.ILogger;

/**
 * 基础日志，输出到android.util.Log
 */
public class BasicLogger implements ILogger {

    private final String tag;

    public BasicLogger(Class<?> clazz) {
        this(clazz.getSimpleName());
    }

    public BasicLogger(String name) {
        this.tag = name;
    }

    @Override
    public void debug(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log; every
        // method here does the same.
        Log.d(tag, String.valueOf(msg));
    }

    @Override
    public void debug(String msg, Throwable e) {
        Log.d(tag, String.valueOf(msg), e);
    }

    @Override
    public void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    @Override
    public void error(String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    @Override
    public void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void info(String msg, Throwable e) {
        Log.i(tag, String.valueOf(msg), e);
    }

    @Override
    public void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    @Override
    public void warn(String msg, Throwable e) {
        Log.w(tag, String.valueOf(msg), e);
    }
}
