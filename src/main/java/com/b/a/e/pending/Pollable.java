package com.b.a.e.pending;

/**
 * Polled to decide whether a deferred task has finished yet.
 */
public interface Pollable {

    boolean isReady();
}
