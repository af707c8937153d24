package com.app.downloads;

/**
 * Told when a download changes its status.
 */
public interface DownloadStatusObserver {
    void downloadDidChangeStatus(Download download);
}
