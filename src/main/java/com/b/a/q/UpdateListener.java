package com.b.a.q;

/**
 * <p>
 *     Receives update notifications from {@link PendingCheck} instances.
 * </p>
 */
public interface UpdateListener {
    /**
     * <p>
     *     Designed to be invoked when a update check is completed successfully.
     * </p>
     */
    void onUpdate(PendingCheck update, UpdateInfo info);

    /**
     * <p>
     *     Designed to be invoked when a update check failed for some reason.
     * </p>
     */
    void onError(PendingCheck update, int status);
}
