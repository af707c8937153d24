/*
 * Opens a download by handing its media intent to the hosting activity. Once the activity reports
 * that the intent has started, it records a "play_video" UI action if the download's category is
 * "Movies".
 */
package com.app.ui;

import android.content.Intent;

import com.app.downloads.Download;
import com.app.downloads.DownloadListFragment;

public class MediaOpenFragment extends DownloadListFragment {
    /**
     * The host activity must implement MediaIntentHandler or the cast throws ClassCastException.
     * onOpened runs only when the host calls the Runnable, while true is returned right after the
     * hand-off.
     */
    @Override
    protected boolean handleMediaIntent(final Download download, Intent mediaIntent) {
        ((MediaIntentHandler) getActivity()).handleIntentToOpenMedia(
                download,
                mediaIntent,
                new Runnable() {
                    @Override
                    public void run() {
                        onOpened(download);
                    }
                }
        );
        return true;
    }

    @Override
    protected void onOpened(Download download) {
        // Comparing from the constant side means a null category simply skips tracking.
        if ("Movies".equals(download.getCategory())) {
            UiActionTracker.getInstance().trackUiAction(getActivity(), "play_video");
        }
    }

    public interface MediaIntentHandler {
        void handleIntentToOpenMedia(Download download, Intent mediaIntent, Runnable onIntentStart);
    }
}
