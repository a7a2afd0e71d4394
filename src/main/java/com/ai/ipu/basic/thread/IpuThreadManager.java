/*
 * Shared name-to-thread registry; all access is synchronized, and only this package can add or
 * remove entries.
 */
package com.ai.ipu.basic.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称管理运行中的线程
 */
public class IpuThreadManager {

    private static final IpuThreadManager INSTANCE = new IpuThreadManager();

    private final Map<String, Thread> threads = new HashMap<String, Thread>();

    public static IpuThreadManager getInstance() {
        return INSTANCE;
    }

    synchronized void putThread(String name, Thread thread) {
        threads.put(name, thread);
    }

    synchronized void removeThread(String name, Thread thread) {
        // A later thread under the same name replaces the earlier one. This identity check stops
        // the earlier thread from removing the newer entry when it ends.
        if (threads.get(name) == thread) {
            threads.remove(name);
        }
    }

    public synchronized Thread getThread(String name) {
        return threads.get(name);
    }
}
