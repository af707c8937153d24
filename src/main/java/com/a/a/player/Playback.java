/*
 * Contract that the registry's factories return: start playback, report readiness and release.
 */
package com.a.a.player;

public interface Playback {
    void start();

    boolean isReady();

    void release();
}
