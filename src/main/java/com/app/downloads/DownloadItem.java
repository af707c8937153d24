package com.app.downloads;

/**
 * What a row of the download list shows about one download.
 */
public interface DownloadItem {
    String getDisplayName();

    int getStatus();

    boolean isFinished();

    long getDownloadedBytes();

    long getTotalBytes();
}
