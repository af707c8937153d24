package com.app.ui;

import android.content.Context;

import com.app.downloads.Download;

import java.util.ArrayList;

/**
 * Starts a single download, or a batch of requests followed by a runnable.
 */
public interface DownloadLauncher {
    void startDownload(Context context, Download download);
    void startDownloads(Context context, ArrayList<MediaSource> requests, Runnable runnable);
}
