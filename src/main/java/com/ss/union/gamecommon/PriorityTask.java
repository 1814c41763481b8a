/*
 * Provides a base for units of work submitted to one shared static queue, plus helpers for reading
 * flags and success status from JSON responses. enqueue stamps each task with a global sequence
 * number, starts the shared queue the first time any task is enqueued, and then adds the task.
 * compareTo puts higher priorities first and breaks ties by sequence number, so equal-priority
 * tasks keep enqueue order. Subclasses override run, and may override getName through the
 * constructor and the cancellable and retryable hints.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.ApiQueue;
import com.ss.union.gamecommon.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class PriorityTask implements Runnable, Comparable {
    /**
     * Shared by every task; started lazily by the first enqueue call.
     */
    private static ApiQueue queue = new ApiQueue();
    private static AtomicBoolean queueStarted = new AtomicBoolean(false);
    private static AtomicInteger sequence = new AtomicInteger();
    private final Priority priority;
    private final String name;
    /**
     * Sequence number assigned in enqueue; stays 0 for a task never enqueued.
     */
    private int order;
    private final AtomicBoolean queued = new AtomicBoolean(false);
    private final AtomicBoolean done = new AtomicBoolean(false);

    protected PriorityTask() {
        this(null, Priority.NORMAL);
    }

    protected PriorityTask(String name, Priority priority) {
        this.priority = priority;
        // An empty or null name falls back to the concrete subclass's simple name.
        this.name = StringUtils.isEmpty(name) ? this.getClass().getSimpleName() : name;
    }

    /**
     * Succeeds only when the "message" field equals exactly "success"; a null object yields false.
     */
    protected static boolean isSuccess(JSONObject jsonObject) {
        return jsonObject != null && "success".equals(jsonObject.optString("message"));
    }

    public static boolean optFlag(JSONObject jsonObject, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (jsonObject != null) {
            // A missing key also counts as null here, so it yields the default.
            if (jsonObject.isNull(key)) {
                value = defaultValue;
            } else {
                // Any value of 1 or more means true and 0 means false; for example 2 gives true,
                // while -1 or a non-numeric value falls through to optBoolean.
                int valueInt = jsonObject.optInt(key, -1);
                if (valueInt >= 1) {
                    value = true;
                } else if (valueInt == 0) {
                    value = false;
                } else {
                    value = jsonObject.optBoolean(key, defaultValue);
                }
            }
        }
        return value;
    }

    private Priority getPriority() {
        return priority;
    }

    public int compareByPriority(PriorityTask task) {
        Priority priority1 = getPriority();
        Priority priority2 = task.getPriority();
        priority1 = priority1 != null ? priority1 : Priority.NORMAL;
        priority2 = priority2 != null ? priority2 : Priority.NORMAL;
        // The reversed ordinal difference ranks higher priorities first: HIGH (2) against NORMAL
        // (1) gives 1 - 2 = -1. Null priorities count as NORMAL.
        return priority1 == priority2 ? order - task.order : priority2.ordinal() - priority1.ordinal();
    }

    public boolean isCancellable() {
        return false;
    }

    public boolean isRetryable() {
        return false;
    }

    public boolean isDone() {
        return done.get();
    }

    @Override
    public int compareTo(Object another) {
        return compareByPriority((PriorityTask) another);
    }

    public void run() {

    }

    public String getName() {
        return name;
    }

    public final void enqueue() {
        // The flag makes repeat calls no-ops, so a task is added at most once.
        if (queued.compareAndSet(false, true)) {
            // Set before add so the task already has its ordering key when the queue compares it.
            order = sequence.incrementAndGet();
            if (queueStarted.compareAndSet(false, true)) {
                queue.start();
            }
            queue.add(this);
        }
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}
