/*
 * Singleton that keeps a private MediaRegistry for resolvers registered here. resolve asks the
 * shared MediaRegistry instance first and uses the private one only when that finds nothing, so a
 * shared match wins.
 */
package com.app.ui;

import android.net.Uri;

import com.b.a.video.MediaRegistry;

public class SourceRegistry {
    private static SourceRegistry instance = new SourceRegistry();
    private MediaRegistry registry = new MediaRegistry();

    public static SourceRegistry getInstance() {
        return instance;
    }

    private SourceRegistry() { }

    public void register(MediaRegistry.MediaResolver resolver) {
        registry.register(resolver);
    }

    public MediaRegistry.MediaResolver resolve(Uri uri) {
        MediaRegistry.MediaResolver resolver = MediaRegistry.getInstance().findResolver(uri);
        if (resolver == null) {
            resolver = registry.findResolver(uri);
        }
        return resolver;
    }
}
