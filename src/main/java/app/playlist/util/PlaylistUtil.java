package app.playlist.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.playlist.entity.Playlist;

/**
 * Playlists and their videos in the playlist database; the default playlist and the switch for
 * adding finished downloads to it are the settings screen's preferences.
 */
public class PlaylistUtil {
    /**
     * Keys shared with the settings screen's preferences; renaming one leaves earlier stored
     * values unread.
     */
    static final String PREF_DEFAULT_PLAYLIST_ID = "playlist.defaultPlaylistId";
    static final String PREF_ADD_DOWNLOADS = "playlist.addDownloadsToPlaylist";

    private PlaylistUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 0 when none is set. The value is a string, as the settings screen's list stores it. */
    public static long getDefaultPlaylistId(Context context) {
        try {
            // A value that is not a number counts as 0, the same as no playlist set.
            return Long.parseLong(prefs(context).getString(PREF_DEFAULT_PLAYLIST_ID, "0"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static void setDefaultPlaylistId(Context context, long playlistId) {
        prefs(context).edit().putString(PREF_DEFAULT_PLAYLIST_ID, Long.toString(playlistId)).apply();
    }

    /** The default playlist, or 0 when adding downloads to a playlist is turned off. */
    public static long getPlaylistToAddDownloads(Context context) {
        // A missing switch counts as on, so downloads are added by default.
        if (!prefs(context).getBoolean(PREF_ADD_DOWNLOADS, true)) {
            return 0L;
        }
        return getDefaultPlaylistId(context);
    }

    public static long create(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Stored in seconds, e.g. 1234567 ms gives 1234.
        values.put("created", System.currentTimeMillis() / 1000L);
        // The new row id, or -1 when the insert fails.
        return PlaylistDatabase.get(context).getWritableDatabase()
                .insert(PlaylistDatabase.PLAYLISTS, null, values);
    }

    /** null when no playlist has this id. */
    public static Playlist getPlaylist(Context context, long playlistId) {
        Cursor c = PlaylistDatabase.get(context).getReadableDatabase().rawQuery(
                "SELECT _id, name FROM playlists WHERE _id = ?",
                new String[] { Long.toString(playlistId) });
        try {
            // The cursor is closed on every path, including when the row is missing.
            return c.moveToFirst() ? new Playlist(c.getLong(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    /** Columns _id and name, oldest playlist first. */
    public static Cursor openCursorForPlaylistIdentifiersAndTitles(Context context) {
        // The caller owns the cursor and must close it.
        return PlaylistDatabase.get(context).getReadableDatabase().rawQuery(
                "SELECT _id, name FROM playlists ORDER BY _id", null);
    }

    /**
     * The videos of a playlist in order: _id (the video id), path, uri, mime_type, title,
     * author_name, filesize, width, height, duration.
     */
    public static Cursor openCursorForVideos(Context context, long playlistId) {
        // The caller owns the cursor and must close it.
        return PlaylistDatabase.get(context).getReadableDatabase().rawQuery(
                "SELECT v._id, v.path, v.uri, v.mime_type, v.title, v.author_name, v.filesize,"
                        + " v.width, v.height, v.duration FROM playlist_videos p"
                        + " JOIN videos v ON v._id = p.video_id WHERE p.playlist_id = ?"
                        + " ORDER BY p.position",
                new String[] { Long.toString(playlistId) });
    }

    /** Appends the videos to the playlist; a video already in it is left where it is. */
    public static void addVideos(Context context, long playlistId, long[] videoIds) {
        SQLiteDatabase db = PlaylistDatabase.get(context).getWritableDatabase();
        String list = Long.toString(playlistId);
        // The position read and the inserts form one unit; anything thrown before
        // setTransactionSuccessful rolls back every insert.
        db.beginTransaction();
        try {
            // One past the highest position, 0 for an empty playlist: positions 0, 1 and 4 give 5.
            long position = DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MAX(position), -1) + 1 FROM playlist_videos WHERE playlist_id = ?",
                    new String[] { list });
            for (long videoId : videoIds) {
                // Inside the transaction this also sees rows inserted earlier in this loop, so a
                // duplicate id in videoIds is added once.
                if (DatabaseUtils.queryNumEntries(db, PlaylistDatabase.PLAYLIST_VIDEOS,
                        "playlist_id = ? AND video_id = ?",
                        new String[] { list, Long.toString(videoId) }) > 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("video_id", videoId);
                // A skipped video takes no position, so the appended videos are numbered without
                // gaps.
                values.put("position", position++);
                db.insert(PlaylistDatabase.PLAYLIST_VIDEOS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
