/*
 * Runs queued tasks on a pool that keeps two core threads and can hold up to as many threads as
 * the device has processors, but never fewer than two.
 */
package com.pellefen.network.api;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor with a core of two threads and an upper bound of the processor count, and never
 * below the core.
 */
public class ThreadPool extends ThreadPoolExecutor {

    private static final int MIN_THREADS = 2;
    /**
     * One processor gives 2 and eight processors give 8, so the maximum never falls below the core
     * size.
     */
    private static final int MAX_THREADS = Math.max(MIN_THREADS, Runtime.getRuntime().availableProcessors());
    /**
     * Threads above the core count end after 45 idle seconds.
     */
    private static final int THREAD_TTL = 45;
    /**
     * The queue is static and unbounded, so every ThreadPool instance shares this one queue.
     */
    private static final LinkedBlockingQueue<Runnable> workQueue;

    static {
        workQueue = new LinkedBlockingQueue<Runnable>();
    }

    public ThreadPool() {
        super(
                MIN_THREADS,
                MAX_THREADS,
                THREAD_TTL,
                TimeUnit.SECONDS,
                workQueue
        );
    }


    private final class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {

            Thread thread = new Thread(r);
            thread.setPriority(Thread.NORM_PRIORITY - 1);

            return thread;
        }
    }
}
