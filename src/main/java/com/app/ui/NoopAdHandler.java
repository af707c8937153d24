/*
 * Launches downloads with no ad step: execute runs the given runnable at once and finished
 * downloads are ignored.
 */
package com.app.ui;

import android.content.Context;

import com.app.downloads.Download;

import java.util.ArrayList;

public class NoopAdHandler implements DownloadLauncher {
    @Override
    public void execute(Context context, ArrayList<MediaSource> out, Runnable runnable) {
        runnable.run();
    }

    @Override
    public void onDownloadFinished(Context context, Download download) {
    }
}
