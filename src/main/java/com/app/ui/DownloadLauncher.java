package com.app.ui;

import android.content.Context;

import com.app.downloads.Download;

import java.util.ArrayList;

/**
 * Runs a batch of requests followed by a runnable, and hears of each finished download.
 */
public interface DownloadLauncher {
    void onDownloadFinished(Context context, Download download);
    void execute(Context context, ArrayList<MediaSource> requests, Runnable runnable);
}
