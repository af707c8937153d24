package com.app.ui.downloads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.downloads.Download;
import com.app.downloads.DownloadManager;
import com.app.downloads.DownloadSettings;
import com.app.downloads.DownloadStatusObserver;
import com.app.downloads.HistoryListener;

import java.util.Map;

/**
 * The download service: takes queued downloads from the DownloadManager one at a time, starts
 * them, and posts a notification when each one finishes.
 */
public class NotifierBase extends Service implements DownloadStatusObserver, HistoryListener {
    public static String TAG = "DownloadService";

    private static final String CHANNEL_ID = "downloads";

    /**
     * What the finished-download notification shows; subclasses fill it in.
     */
    public static class NotificationSpec {
        public CharSequence title;
        public CharSequence text;
        public CharSequence tickerText;
        public int icon = android.R.drawable.stat_sys_download_done;
        public Intent intent;
    }

    private DownloadManager manager;
    private Download current;
    /**
     * True while startNext runs, so a download finishing inside start() does not reenter it; the
     * loop moves on by itself.
     */
    private boolean starting;
    /**
     * Counts posted notifications; each gets a new id, so earlier ones are not replaced.
     */
    private int notificationId;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = DownloadManager.getInstance();
        if (manager != null) {
            manager.addStatusListener(this);
            // bit 1: a download was added to the queue
            manager.watchHistory(this, 1L);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startNext();
        // START_STICKY: after the system kills the service it restarts it, and the restart calls
        // startNext again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.removeStatusListener(this);
            manager.stopWatchingHistory(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void downloadHistoryDidChange(long event, Map<String, ?> data) {
        startNext();
    }

    @Override
    public void downloadDidChangeStatus(Download download) {
        if (download.isFinished()) {
            notifyDownloadFinished(download);
            if (!starting) {
                startNext();
            }
        }
    }

    /**
     * Starts the next queued download unless one is running. Downloads cancelled while waiting
     * are skipped.
     */
    private void startNext() {
        // One download at a time: nothing starts while the current one is unfinished.
        if (manager == null || (current != null && !current.isFinished())) {
            return;
        }
        current = null;
        starting = true;
        try {
            Download next;
            while ((next = manager.pollQueue()) != null) {
                // Downloads already finished, such as those cancelled while waiting, are dropped.
                if (next.isFinished()) {
                    continue;
                }
                Log.d(TAG, "start " + next.getResourceUri());
                current = next;
                next.start();
                // A download that finishes inside start() is cleared and the next one is polled.
                if (!next.isFinished()) {
                    return;
                }
                current = null;
            }
        } finally {
            starting = false;
        }
    }

    protected NotificationSpec notificationTupleForDownload(Download download, NotificationSpec spec) {
        return spec;
    }

    protected void notifyDownloadFinished(Download download) {
        DownloadSettings settings = manager.getSettings();
        // Null settings still post; only an explicit opt-out stops the notification.
        if (settings != null && !settings.postsDownloadDidFinishNotification()) {
            return;
        }
        NotificationSpec spec = new NotificationSpec();
        spec.title = download.getDisplayName();
        // Subclasses may fill in the rest of the spec or return another one.
        spec = notificationTupleForDownload(download, spec);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; created once, at low importance, named after the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(spec.icon)
                .setContentTitle(spec.title)
                .setContentText(spec.text)
                .setTicker(spec.tickerText)
                .setAutoCancel(true);
        if (spec.intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // Request code equals the id posted below, so each notification keeps its own intent;
            // e.g. after 3 notifications both are 4.
            builder.setContentIntent(PendingIntent.getActivity(this, notificationId + 1, spec.intent, flags));
        }
        nm.notify(TAG, ++notificationId, builder.build());
    }
}
