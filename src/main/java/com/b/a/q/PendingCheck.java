package com.b.a.q;

/**
 * <p>
 *     A pending update check that can be started and cancelled.
 * </p>
 */
public interface PendingCheck {
    /**
     * <p>
     *     Executes a new update check using the given parameters.
     * </p>
     */
    void respond(CheckOptions options);

    /**
     * <p>
     *     Attempts to cancel pending task.
     * </p>
     */
    boolean cancel();
}
