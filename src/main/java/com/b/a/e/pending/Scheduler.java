package com.b.a.e.pending;

/**
 * Each task is scheduled once, when its pause() is first called.
 */
public interface Scheduler {

    void schedule(Pending task);
}
