/*
 * Runs background work on one shared worker thread and hands results back to the Android main
 * thread through a Handler bound to the main looper. Because the pool has one thread, tasks run
 * one at a time in submission order.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A fixed pool of one thread queues tasks and runs them serially, so a long task delays every
     * later one.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    public static interface ResultCallback<T> {
        void onResult(T data);
    }

    public static void printPoolStatus() {
        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        int active = pool.getActiveCount();
        long taskCount = pool.getTaskCount();
        long completed = pool.getCompletedTaskCount();
        // The counts are approximate snapshots. For example, 10 submitted, 6 completed and 1
        // active gives 3 waiting.
        long todo = taskCount - completed - active;

        WLogger.d(TAG, "taskCount=" + taskCount + ",competed=" + completed + ",active=" +
                active + ",tasksTodo=" + todo);
    }

    public static void execute(Runnable r) {
        // Any exception from r is kept in the returned Future, which is discarded here.
        executor.submit(r);
    }

    // Runs the callable on the worker thread and delivers its result on the main thread
    public static <T> void executeWithCallback(final Callable<T> callable,
                                               final ResultCallback<T> callback) {
        // Once the pool is shut down, the call logs and returns without ever invoking the
        // callback.
        if (executor.isShutdown()) {
            WLogger.w(TAG, "already shutDown!");
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // If the callable throws, null is delivered, so the callback cannot tell a failure
                // from a null result.
                T data = null;
                try {
                    data = callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final T result = data;

                // Posting to mainHandler runs the callback on the main thread even though the work
                // ran on the worker.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the work still runs and its result is
                        // dropped.
                        if (callback != null) {
                            try {
                                callback.onResult(result);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }
}
