/*
 * Handle returned by resolveAsync, exposing isPlaying and pause.
 */
package com.b.a.video;

public interface PlaybackControl {
	boolean isPlaying();
	void pause();
}
