package com.drasator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    @Test
    public void tasksRunOneAtATimeAndALateDoneIsRefused() {
        TaskQueue queue = new TaskQueue();
        final List<TaskQueue.TaskCallback> running = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            queue.enqueue(new TaskQueue.QueueTask() {
                @Override
                public void start(TaskQueue.TaskCallback callback) {
                    running.add(callback);
                }
            });
        }
        // Tasks start on the main looper and one at a time; the second waits for the first's
        // onDone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, running.size());
        running.get(0).onDone();
        // Completing the first lets the queue start the second on the next idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, running.size());
        try {
            // A repeated onDone from a task that already finished is refused with
            // IllegalArgumentException.
            running.get(0).onDone();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void objectRegistryHandsAnObjectOverThroughAnIntentId() {
        Object links = new Object();
        // store returns a Long id that travels as a long extra; looking it up by the same key
        // gives back the same instance.
        Intent intent = new Intent().putExtra("links", ObjectRegistry.getInstance().store(links).longValue());
        assertSame(links, ObjectRegistry.getInstance().getFromIntent(intent, "links"));
        // A missing extra gives null rather than an exception.
        assertSame(null, ObjectRegistry.getInstance().getFromIntent(new Intent(), "links"));
    }
}
