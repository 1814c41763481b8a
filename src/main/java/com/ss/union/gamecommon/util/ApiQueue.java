/*
 * Tasks added from any thread wait in an unbounded priority queue until this thread takes them.
 * Nothing runs until start is called.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * One background thread that runs queued tasks in their compareTo order.
 */
public class ApiQueue extends Thread {
    private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<PriorityTask>();

    public ApiQueue() {
        super("ApiQueue");
        // Daemon, so this thread never keeps the process from exiting.
        setDaemon(true);
    }

    public void add(PriorityTask task) {
        queue.add(task);
    }

    @Override
    public void run() {
        while (true) {
            PriorityTask task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // An interrupt while the thread waits for a task is the only way the loop ends.
                return;
            }
            try {
                task.run();
            } catch (Throwable t) {
                // A failing task is logged and skipped, and the thread goes on to the next one.
                Logger.e("ApiQueue", task.getName() + " failed: " + t);
            }
        }
    }
}
