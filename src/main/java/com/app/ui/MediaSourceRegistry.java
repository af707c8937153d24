package com.app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The site-specific page scanners (such as YouTube's) that run besides the plain link scan.
 */
public class MediaSourceRegistry {
    private static final MediaSourceRegistry sInstance = new MediaSourceRegistry();

    /**
     * Guarded by this instance's lock through the synchronized methods.
     */
    private final List<PageMediaScanner.SourceFactory> factories = new ArrayList<PageMediaScanner.SourceFactory>();

    public static MediaSourceRegistry getInstance() {
        return sInstance;
    }

    public synchronized void register(PageMediaScanner.SourceFactory factory) {
        factories.add(factory);
    }

    public synchronized PageMediaScanner createScanner(PageParser page, PageMediaScanner.ScanListener listener) {
        // Each scanner gets its own copy, so a later register neither changes a running scan nor
        // races its iteration.
        return new PageMediaScanner(page, listener, new ArrayList<PageMediaScanner.SourceFactory>(factories));
    }
}
