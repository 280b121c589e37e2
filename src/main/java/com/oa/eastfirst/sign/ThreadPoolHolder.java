/*
 * Lazily creates one shared TaskExecutor under a lock. That executor builds its thread pool on the
 * first non-null task and builds a new one if the current pool has been shut down; null tasks are
 * ignored.
 */
package com.oa.eastfirst.sign;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHolder {

    private static TaskExecutor sInstance;
    private static Object lock = new Object();

    public static TaskExecutor getInstance() {
        synchronized (lock) {
            if (sInstance == null) {
                // The values are 5 core threads and at most 10 threads, and because execute passes
                // milliseconds, extra threads are kept alive for 3 ms when idle.
                sInstance = new TaskExecutor(5, 10, 3);
            }
            return sInstance;
        }
    }

    public static class TaskExecutor {

        private ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maximumPoolSize;
        private long keepAliveTime;

        public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * Synchronized, so two callers cannot both see a missing or shut-down pool and each create
         * one.
         */
        public synchronized void execute(Runnable task) {
            if (task != null) {
                if (executor == null || executor.isShutdown()) {
                    // The queue holds 10 tasks. Tasks 1–5 start core threads, 6–15 wait in the
                    // queue, and 16–20 start extra threads. Task 21 makes DiscardOldestPolicy drop
                    // the oldest queued task and retry the new one.
                    executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                            TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(10),
                            Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.DiscardOldestPolicy());
                }

                executor.execute(task);
            }
        }
    }
}
