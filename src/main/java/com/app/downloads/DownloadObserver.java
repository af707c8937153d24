package com.app.downloads;

/**
 * Told about the progress of a download.
 */
public interface DownloadObserver {
    void onDownloadUpdated(Download download);
}
