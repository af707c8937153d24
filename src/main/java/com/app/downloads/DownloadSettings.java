/*
 * Exposes download settings: media handler, user agent, history capacity, finish-notification
 * flag.
 */
package com.app.downloads;

import com.dalbetix.resolver.IntentHandler;

public interface DownloadSettings {
    IntentHandler getMediaHandler();

    String getUserAgent();

    int getHistoryCapacity();

    boolean postsDownloadDidFinishNotification();
}
