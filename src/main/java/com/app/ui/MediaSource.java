package com.app.ui;

import android.content.Context;
import android.net.Uri;

import com.app.downloads.Download;

/**
 * One media link found on a page. Types: 1 video, 2 document (pdf), 3 image.
 */
public interface MediaSource {
    /**
     * One of 1, 2 or 3 above; the scanner also uses 0 for links of no known type, which it never
     * reports.
     */
    int getType();

    /**
     * Size in bytes, or a negative value when unknown.
     */
    long getSize();

    /**
     * The link as found, for resolvers and de-duplication.
     */
    Uri getUri();

    /**
     * The uri fetched directly when no resolver takes getUri().
     */
    Uri getAlternateUri();

    String getLocalFilename();

    String getTitle();

    /**
     * The name of the source that found the link, such as "youtube"; null for plain links.
     */
    String getSourceName();

    /**
     * The download of this item.
     */
    Download createDownload(Context context);
}
