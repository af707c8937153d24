package com.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import app.playlist.util.PlaylistUtil;

import com.app.downloads.Download;
import com.app.downloads.DownloadIntentHandler;
import com.app.downloads.DownloadManager;
import com.app.downloads.DownloadServiceTest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadNotifierTest.ScannerShadow.class)
public class DownloadNotifierTest {
    /** The media scan answers at once with a content URI, as the platform's does later. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is reported, always with the same content URI.
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/video/media/1"));
        }
    }

    @Test
    public void finishedMovieDownloadJoinsTheDownloadPlaylist() throws Exception {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) { out.write(new byte[1000]); }
        });
        server.start();
        try {
            DownloadServiceTest.resetManager();
            // The application itself supplies the download settings.
            DownloadManager manager = new DownloadManager(app).setSettings(app).setScanOnComplete(false);
            DownloadServiceTest.load(manager);
            // The notifier service must be running to react to finished downloads.
            Robolectric.buildService(DownloadNotifier.class).create().startCommand(0, 1);
            List<Download> downloads = new ArrayList<>();
            manager.addStatusListener(downloads::add);
            new DownloadIntentHandler(manager, error -> { throw new AssertionError(error); }).handleIntent(
                    new Intent("DOWNLOAD", Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4"))
                            .putExtra("MODE", "direct").putExtra("TYPE", "Movies"));
            // Waits up to 5 s for the first status report, which carries the download.
            for (int i = 0; i < 500 && downloads.isEmpty(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            Download download = downloads.get(0);
            DownloadServiceTest.waitFor(download);
            assertEquals(4, download.getStatus());

            long playlistId = PlaylistUtil.getPlaylistToAddDownloads(app);
            Cursor videos = PlaylistUtil.openCursorForVideos(app, playlistId);
            // The playlist fills asynchronously. A cursor does not show rows added later, so it is
            // closed and reopened each round, up to 200 times.
            for (int i = 0; i < 200 && videos.getCount() == 0; i++) {
                videos.close();
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                videos = PlaylistUtil.openCursorForVideos(app, playlistId);
            }
            videos.moveToFirst();
            assertEquals(1, videos.getCount());
            assertEquals(download.getDisplayName(), videos.getString(videos.getColumnIndexOrThrow("title")));
            assertEquals(download.getSavedFile().getAbsolutePath(), videos.getString(videos.getColumnIndexOrThrow("path")));
            videos.close();
        } finally {
            server.stop(0);
        }
    }
}
