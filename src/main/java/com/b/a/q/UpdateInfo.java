package com.b.a.q;

import android.net.Uri;

/**
 * <p>
 *     Models the possible values for the response attributes of a check response.
 * </p>
 */
public interface UpdateInfo {
    /**
     * <p>
     *     The text representation for the latest version.
     * </p>
     */
    String getVersionName();

    /**
     * <p>
     *     The numeric version code for the latest version.
     * </p>
     */
    int getVersionCode();

    /**
     * <p>
     *     A <b>not-null</b> uri that points to the details page
     *     for the latest version.
     * </p>
     */
    Uri getDetailUri();

    /**
     * <p>
     *     An optional uri for the latest version, may be null.
     * </p>
     */
    Uri getDownloadUri();

    /**
     * <p>
     *     The update message for request locale or locale's equivalent en.
     * </p>
     */
    String getMessage();

    /**
     * <p>
     *     TRUE if the fetched version is greater than current, otherwise FALSE.
     * </p>
     */
    boolean isUpdateAvailable();
}
