/*
 * Download service notifier built on NotifierBase that fills in notification details and
 * post-processes finished downloads. notificationTupleForDownload picks completed or failed text
 * from the status and points the notification at DownloadActivity. For status 4,
 * notifyDownloadFinished tells the application's feature executor and asks the media scanner to
 * index the saved file. For the "Movies" category, it then adds the scanned video to a playlist
 * chosen by PlaylistUtil.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import app.playlist.util.LocalVideoManager;
import app.playlist.util.PlaylistUtil;

import com.app.downloads.Download;
import com.app.ui.downloads.NotifierBase;
import com.app.downloads.TaskExecutor;
import com.app.ui.res.AppResources;

import java.io.File;

public class DownloadNotifier extends NotifierBase {
    public static Intent intentToStartDownloadService(Context context) {
        Intent intent = new Intent();
        // Resolved through ClassLocator. DownloadActivity.onResume starts the service with this
        // intent.
        intent.setClass(context, ClassLocator.getServiceClass(DownloadNotifier.class));
        return intent;
    }

    @Override
    protected NotificationSpec notificationTupleForDownload(
            Download download, NotificationSpec spec) {
        // Status 4 gets the completed text, and any other status gets the failed text.
        int stringId = download.getStatus() == 4 ?
                AppResources.StringIds.dl_notification_completed :
                AppResources.StringIds.dl_notification_failed;
        spec.text = getResources().getString(stringId);
        spec.icon = AppResources.ChooserIds.icon;
        spec.tickerText = getResources().getText(AppResources.StringIds.dl_notification_ticker_text);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ClassLocator.getActivityClass(DownloadActivity.class));
        // With SINGLE_TOP, a DownloadActivity already on top receives the intent through
        // onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        spec.intent = intent;
        return spec;
    }

    @Override
    protected void notifyDownloadFinished(final Download download) {
        // The base notification runs first, before any status-4 processing.
        super.notifyDownloadFinished(download);

        if (download.getStatus() == 4) {
            ((ClipApplication)getApplication()).getFeatureExecutor().onDownloadFinished(this, download);
        }

        // The scan callback runs later, so download is captured as final and read inside it. A
        // "Movies" download reaches the playlist step only after the scan returns its content URI.
        if (download.getStatus() == 4) {
            File savedFile = download.getSavedFile();
            Log.d(TAG, "scan " + savedFile.getAbsolutePath() + " as " + download.getMimeType());
            MediaScannerConnection.scanFile(this,
                    new String[] { savedFile.getAbsolutePath() },
                    new String[] { download.getMimeType() },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "onScanCompleted: " + uri);
                            if ("Movies".equals(download.getCategory())) {
                                addVideoToPlaylist(download, uri);
                            }
                        }
                    });
        }
    }

    private void addVideoToPlaylist(Download download, Uri uri) {
        final Context context = getApplicationContext();
        final long playlistId = PlaylistUtil.getPlaylistToAddDownloads(context);
        // A playlist id of 0 stops here, so nothing is imported.
        if (playlistId == 0) {
            Log.d(TAG, "adding to playlist is disabled");
            return;
        }

        final LocalVideoManager videoManager = LocalVideoManager.getInstance();
        // The file is registered on the shared task executor. The new video id is added to the
        // playlist only when the import completes.
        videoManager.newVideo(download.getSavedFile(), download.getMimeType())
                .title(download.getDisplayName())
                .register(context, TaskExecutor.getInstance().getExecutor(),
                new LocalVideoManager.ImportCompletionHandler() {
                    @Override
                    public void onImportComplete(long videoId) {
                        PlaylistUtil.addVideos(context, playlistId, new long[] {videoId});
                        Log.d(TAG, "video #" + videoId + " is added to playlist #" +
                                playlistId);
                    }
                });
    }
}
