package com.torvodex.meetinglib.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Where the meeting layer runs its work off the SDK's and the caller's threads. Each task gets a
 * pool thread of its own: a task may wait (up to its timeout) for an SDK event that a listener
 * notification, itself a task, delivers, so tasks never queue behind one another. schedule runs a
 * timer task after a delay.
 */
public class TaskExecutor {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "meeting-task");
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(DAEMON);
    private final Timer timer = new Timer("meeting-timer", true);

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void executeAsync(Runnable task) {
        pool.execute(task);
    }

    public void executeBackground(Runnable task) {
        pool.execute(task);
    }

    public void schedule(TimerTask task, long delayMillis) {
        timer.schedule(task, delayMillis);
    }
}
