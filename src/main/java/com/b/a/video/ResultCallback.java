/*
 * Receives the outcome of an asynchronous resolution.
 */
package com.b.a.video;

public interface ResultCallback {
	void onResult(ResolveResult result);
}
