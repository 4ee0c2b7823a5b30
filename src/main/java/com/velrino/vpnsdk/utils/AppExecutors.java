/*
 * Routes runnables either to the main thread, through a Handler on the main Looper, or to one
 * named background thread from a scheduled pool. runOnUiThread and runInBackground check the
 * caller's Looper and run the task inline when it is already on the wanted side; otherwise they
 * hand it off. submitBackground and scheduleDelayed always queue onto the background thread.
 */
package com.velrino.vpnsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AppExecutors {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().equals(Looper.myLooper())){
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }

    }

    public static void runInBackground(Runnable runnable) {
        // Only a call from the main thread is handed off; any other thread, including one without
        // a Looper, runs the task inline.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            backgroundExecutor.submit(runnable);
        } else {
            runnable.run();
        }
    }

    public static void submitBackground(Runnable runnable) {
        backgroundExecutor.submit(runnable);
    }

    public static ScheduledFuture<?> scheduleDelayed(Runnable runnable, long timeout) {
        return backgroundExecutor.schedule(runnable, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * The pool has one thread, so all submitted and delayed tasks run one after another, never in
     * parallel.
     */
    private static final ScheduledExecutorService backgroundExecutor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("BackThread");
            return thread;
        }
    });

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
