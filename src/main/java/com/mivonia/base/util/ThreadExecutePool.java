/*
 * Lazily created process-wide holder for a cached thread pool, which starts threads as tasks need
 * them and reuses idle ones.
 */
package com.mivonia.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池(单例)
 */
public class ThreadExecutePool {
    private static ThreadExecutePool instance;
    private ExecutorService executorService;

    private ThreadExecutePool() {
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * Synchronized so two threads calling this first at the same time cannot create two pools.
     */
    public static synchronized ThreadExecutePool getInstance() {
        if (instance == null) {
            instance = new ThreadExecutePool();
        }
        return instance;
    }

    /**
     * 在线程池中执行
     */
    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
