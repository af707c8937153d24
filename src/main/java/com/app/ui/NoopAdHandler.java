package com.app.ui;

import android.content.Context;

import com.app.downloads.Download;

import java.util.ArrayList;

public class NoopAdHandler implements DownloadLauncher {
    @Override
    public void startDownloads(Context context, ArrayList<MediaSource> out, Runnable runnable) {
        runnable.run();
    }

    @Override
    public void startDownload(Context context, Download download) {
    }
}
