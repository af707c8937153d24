package com.app.ui;

import android.content.Context;
import android.net.Uri;

import com.app.downloads.Download;

/**
 * A media source shown under another title; everything else is the wrapped source's.
 */
public class TitleOverrideSource implements MediaSource {
    private final MediaSource source;
    /**
     * Null until setTitle; getTitle never falls back to the wrapped source's title.
     */
    private String title;

    public TitleOverrideSource(MediaSource source) {
        this.source = source;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public TitleOverrideSource setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return source.getType();
    }

    @Override
    public long getSize() {
        return source.getSize();
    }

    @Override
    public Uri getUri() {
        return source.getUri();
    }

    @Override
    public Uri getAlternateUri() {
        return source.getAlternateUri();
    }

    @Override
    public String getLocalFilename() {
        return source.getLocalFilename();
    }

    @Override
    public String getSourceName() {
        return source.getSourceName();
    }

    @Override
    public Download createDownload(Context context) {
        return source.createDownload(context);
    }
}
