/*
 * Checks the ordering of PriorityTask's shared queue and two of its JSON helpers. A "gate" task
 * holds the queue's worker on a latch so that every other task is queued before any of them runs.
 * Once the gate opens, the recorded run order shows higher priority first and first-in-first-out
 * within a priority. It also shows that a second enqueue of the same object adds no second run and
 * that a throwing task does not stop the queue. Every latch wait is capped at 10 seconds, so a
 * stuck queue fails the test instead of hanging it.
 */
package com.ss.union.gamecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityTaskTest {
    /**
     * Tasks add to this list on the queue's thread while the test reads it on its own, so every
     * access holds the list's lock.
     */
    private final List<String> ran = new ArrayList<>();
    private final CountDownLatch gateOpen = new CountDownLatch(1);
    private final CountDownLatch gateRunning = new CountDownLatch(1);
    private final CountDownLatch allDone = new CountDownLatch(1);

    private PriorityTask task(String name, PriorityTask.Priority priority) {
        // Behaviour is chosen by name: "gate" signals that it has started and then blocks until
        // gateOpen, "fails" throws after recording itself, and "last" releases the test; any other
        // name only records itself.
        return new PriorityTask(name, priority) {
            @Override
            public void run() {
                synchronized (ran) {
                    ran.add(getName());
                }
                if (getName().equals("gate")) {
                    gateRunning.countDown();
                    await(gateOpen);
                } else if (getName().equals("fails")) {
                    throw new IllegalStateException("task failure");
                } else if (getName().equals("last")) {
                    allDone.countDown();
                }
            }
        };
    }

    /**
     * Turns an interrupt into an AssertionError because run() cannot throw checked exceptions, and
     * fails if the latch is not released within 10 seconds.
     */
    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void queueRunsHigherPriorityFirstAndFifoWithinOne() {
        // The gate holds the queue's thread so that the rest are all queued before any runs.
        task("gate", PriorityTask.Priority.IMMEDIATE).enqueue();
        // Waiting until the gate is running means the worker has already taken it, so the
        // IMMEDIATE task queued later cannot overtake it.
        await(gateRunning);
        PriorityTask twice = task("normal1", PriorityTask.Priority.NORMAL);
        task("last", PriorityTask.Priority.LOW).enqueue();
        // The same object is enqueued again below; the expected order keeps it once and ahead of
        // normal2, so it stays in its first place.
        twice.enqueue();
        task("fails", PriorityTask.Priority.HIGH).enqueue();
        task("normal2", PriorityTask.Priority.NORMAL).enqueue();
        twice.enqueue();
        task("high", PriorityTask.Priority.HIGH).enqueue();
        task("immediate", PriorityTask.Priority.IMMEDIATE).enqueue();
        gateOpen.countDown();
        await(allDone);
        synchronized (ran) {
            // Trace: gate was already running, then IMMEDIATE, then the two HIGH tasks in enqueue
            // order, then the two NORMAL tasks in order, then LOW; "high" still runs after "fails"
            // throws.
            assertEquals(Arrays.asList("gate", "immediate", "fails", "high", "normal1", "normal2", "last"), ran);
        }
    }

    @Test
    public void optFlagReadsNumbersAndBooleans() throws Exception {
        // The cases pin optFlag's rules: a positive number is true and zero is false, a negative
        // number falls back to the default, the string "true" and boolean false read as they say,
        // and JSON null, a missing key or a null object all give the default.
        JSONObject json = new JSONObject("{\"one\":1,\"two\":2,\"zero\":0,\"neg\":-3,\"yes\":\"true\","
                + "\"no\":false,\"nil\":null,\"message\":\"success\"}");
        assertTrue(PriorityTask.optFlag(json, "one", false));
        assertTrue(PriorityTask.optFlag(json, "two", false));
        assertFalse(PriorityTask.optFlag(json, "zero", true));
        assertTrue(PriorityTask.optFlag(json, "neg", true));
        assertFalse(PriorityTask.optFlag(json, "neg", false));
        assertTrue(PriorityTask.optFlag(json, "yes", false));
        assertFalse(PriorityTask.optFlag(json, "no", true));
        assertTrue(PriorityTask.optFlag(json, "nil", true));
        assertTrue(PriorityTask.optFlag(json, "absent", true));
        assertFalse(PriorityTask.optFlag(null, "one", false));
        // isSuccess is true for the object carrying "message":"success" and false for an empty
        // object.
        assertTrue(PriorityTask.isSuccess(json));
        assertFalse(PriorityTask.isSuccess(new JSONObject()));
    }
}
