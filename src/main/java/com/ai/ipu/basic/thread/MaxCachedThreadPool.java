/*
 * Wraps a ThreadPoolExecutor with a bounded queue of 128 tasks and a caller-supplied rejection
 * callback. The shorter constructors fill in core and maximum thread counts derived from the
 * processor count.
 */
package com.ai.ipu.basic.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ipu核心的线程池，可以根据线程池形态改成静态多单例
 */
public class MaxCachedThreadPool {
    // 持活时间 秒
    private static final int KEEP_ALIVE_THREAD = 5;
    /**
     * With 4 processors, the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    //core
    private static final int POOL_SIZE = CPU_COUNT + 1;
    //max
    private static final int MAX_THREAD_SIZE = CPU_COUNT * 2 + 1;
    
    public interface IRejectedHandler {
        void rejectedExecution(Runnable r, ThreadPoolExecutor executor);
    }

    // 线程工厂
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);
        
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MaxCachedThreadPool@" + count.getAndIncrement());
        }
    };

    private int maxThreadSize = 0;// 配置最大线程数
    private ThreadPoolExecutor executor;// 线程池

    /**
     * @desc 支持自定义拒绝策略
     * @param handler
     */
    public MaxCachedThreadPool(final IRejectedHandler handler, int maxThreadSize, int poolSize) {
        // Forwards each rejected task to the caller's handler.
        RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                handler.rejectedExecution(r, executor);
            }
        };

        this.maxThreadSize = maxThreadSize;
        // New tasks start threads up to poolSize, then wait in the queue until 128 are queued,
        // then add threads up to maxThreadSize, then go to the handler; with core 5 and max 9, the
        // 138th outstanding task is rejected. Threads above the core count stop after 5 idle
        // seconds.
        executor = new ThreadPoolExecutor(poolSize, maxThreadSize, KEEP_ALIVE_THREAD, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128), threadFactory, rejectedHandler);
    }

    public MaxCachedThreadPool(final IRejectedHandler handler, int maxThreadSize) {
        this(handler, maxThreadSize, POOL_SIZE);
    }

    public MaxCachedThreadPool(final IRejectedHandler rejectedHandler) {
        this(rejectedHandler, MAX_THREAD_SIZE);
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    /**
     * @desc 获取此线程池最大线程数
     */
    public int getMaxThreadSize() {
        // Falls back to the default maximum when the stored value is not positive.
        return maxThreadSize > 0 ? maxThreadSize : MAX_THREAD_SIZE;
    }
}
