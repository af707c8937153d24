/*
 * Collects string options in a Bundle through chained calls. build then hands that Bundle to a
 * media resolver, which creates the RequestOptions.
 */
package com.app.ui;

import android.os.Bundle;

import com.b.a.video.MediaRegistry;
import com.b.a.video.RequestOptions;

public class DownloadOptions {
    private Bundle extras = new Bundle();

    public DownloadOptions putOption(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public DownloadOptions withKey(String api_key) {
        return this;
    }

    public RequestOptions build(MediaRegistry.MediaResolver source) {
        return source.createOptions(extras);
    }
}
