package com.b.a.video;

/**
 * Per-resolver options built by MediaRegistry.MediaResolver.createOptions and handed back to the
 * same resolver.
 */
public interface RequestOptions {
}
