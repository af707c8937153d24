package app.playlist.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Registers local video files in the playlist database; a file registered again keeps its id and
 * gets the new details.
 */
public class LocalVideoManager {
    private static final LocalVideoManager INSTANCE = new LocalVideoManager();

    public interface ImportCompletionHandler {
        void onImportComplete(long videoId);
    }

    public static LocalVideoManager getInstance() {
        return INSTANCE;
    }

    /** file may be null when the video is known only by its media URI (see VideoSpec.mediaUri). */
    public VideoSpec newVideo(File file, String mimeType) {
        return new VideoSpec(file, mimeType);
    }

    public static class VideoSpec {
        private final ContentValues values = new ContentValues();
        private final File file;

        VideoSpec(File file, String mimeType) {
            this.file = file;
            values.put("mime_type", mimeType);
            // Without a file only mime_type and date_added are set; path, title and size come from
            // the setters.
            if (file != null) {
                values.put("path", file.getAbsolutePath());
                values.put("title", file.getName());
                // File.length() and lastModified() both give 0 for a missing file.
                values.put("filesize", file.length());
                values.put("date_modified", file.lastModified());
            }
            // Always set here, but save drops it on update, so a re-registered video keeps its
            // first date.
            values.put("date_added", System.currentTimeMillis());
        }

        public VideoSpec filesize(long filesize) {
            values.put("filesize", filesize);
            return this;
        }

        public VideoSpec title(String title) {
            // null keeps the file-name title.
            if (title != null) {
                values.put("title", title);
            }
            return this;
        }

        public VideoSpec authorName(String authorName) {
            values.put("author_name", authorName);
            return this;
        }

        public VideoSpec dimension(int width, int height) {
            values.put("width", width);
            values.put("height", height);
            return this;
        }

        /** In seconds. */
        public VideoSpec duration(int duration) {
            values.put("duration", duration);
            return this;
        }

        /** In milliseconds, as the two date setters below. */
        public VideoSpec dateAdded(long dateAdded) {
            values.put("date_added", dateAdded);
            return this;
        }

        public VideoSpec dateModified(long dateModified) {
            values.put("date_modified", dateModified);
            return this;
        }

        public VideoSpec mediaUri(Uri uri) {
            // null stores NULL in the uri column.
            values.put("uri", uri == null ? null : uri.toString());
            return this;
        }

        /**
         * Saves the video on the executor; the handler gets its id on the main thread.
         */
        public void register(Context context, Executor executor, final ImportCompletionHandler handler) {
            // The application context outlives the caller while the task waits on the executor.
            final Context appContext = context.getApplicationContext();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The database work runs on the executor thread; only the handler runs on the
                    // main looper.
                    final long videoId = save(PlaylistDatabase.get(appContext).getWritableDatabase());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 when the insert failed, as SQLiteDatabase.insert returns -1 on
                            // error.
                            handler.onImportComplete(videoId);
                        }
                    });
                }
            });
        }

        private long save(SQLiteDatabase db) {
            // Files are matched by path and uri-only videos by uri; that key decides whether a row
            // is reused.
            String column = file != null ? "path" : "uri";
            String key = values.getAsString(column);
            Cursor c = db.query(PlaylistDatabase.VIDEOS, new String[] { "_id" }, column + " = ?",
                    new String[] { String.valueOf(key) }, null, null, null);
            try {
                // Only the first matching row is updated.
                if (c.moveToFirst()) {
                    long id = c.getLong(0);
                    ContentValues changed = new ContentValues(values);
                    // A copy without date_added, so an update keeps the first registration date.
                    changed.remove("date_added");
                    db.update(PlaylistDatabase.VIDEOS, changed, "_id = ?",
                            new String[] { Long.toString(id) });
                    return id;
                }
            } finally {
                c.close();
            }
            // -1 on failure.
            return db.insert(PlaylistDatabase.VIDEOS, null, values);
        }
    }
}
