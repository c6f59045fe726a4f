/*
 * Each submitted task is wrapped in a PriorityRunnable carrying its priority and a sequence number
 * from this executor, then handed to a ThreadPoolExecutor backed by a PriorityBlockingQueue. The
 * queue orders by priority ordinal, then by sequence, which gives submission order within a
 * priority even though the queue itself is not stable. Only tasks that must wait are ordered:
 * while fewer than poolSize threads exist, ThreadPoolExecutor hands a new task straight to a new
 * thread.
 */
package com.lanlavel.library.task;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 固定大小的线程池，等待中的任务按 Priority 排队，同一优先级先进先出。
 * 空闲 30 秒的线程会退出，有新任务时再创建。
 */
public class PriorityExecutor implements Executor {

    /**
     * Shared by all instances so each pool gets its own number in thread names; the second pool's
     * first thread is PriorityExecutor-2 #1.
     */
    private static final AtomicInteger POOL_COUNT = new AtomicInteger(1);

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor threadPool;

    public PriorityExecutor(int poolSize) {
        final int poolId = POOL_COUNT.getAndIncrement();
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "PriorityExecutor-" + poolId + " #" + count.getAndIncrement());
            }
        };
        threadPool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), threadFactory);
        threadPool.allowCoreThreadTimeOut(true);
    }

    /** 以 Priority.DEFAULT 提交 */
    @Override
    public void execute(Runnable runnable) {
        execute(Priority.DEFAULT, runnable);
    }

    public void execute(Priority priority, Runnable runnable) {
        threadPool.execute(new PriorityRunnable(priority, sequence.getAndIncrement(), runnable));
    }

    private static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        private final Priority priority;
        private final long seq;
        private final Runnable runnable;

        PriorityRunnable(Priority priority, long seq, Runnable runnable) {
            // A null priority falls back to DEFAULT so compareTo never dereferences null.
            this.priority = priority == null ? Priority.DEFAULT : priority;
            this.seq = seq;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityRunnable another) {
            int diff = priority.ordinal() - another.priority.ordinal();
            if (diff != 0) {
                return diff;
            }
            // Compares directly rather than casting seq - another.seq to int, which could
            // overflow.
            return seq < another.seq ? -1 : (seq == another.seq ? 0 : 1);
        }
    }
}
