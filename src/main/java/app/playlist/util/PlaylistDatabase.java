package app.playlist.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The playlist store: playlists, the local videos known to them, and which video sits where in
 * which playlist.
 */
class PlaylistDatabase extends SQLiteOpenHelper {
    static final String PLAYLISTS = "playlists";
    static final String VIDEOS = "videos";
    static final String PLAYLIST_VIDEOS = "playlist_videos";
    private static PlaylistDatabase instance;
    private final Context context;

    /** One per application (a new application, as in each test, gets its own). */
    static synchronized PlaylistDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // A different application context, as a new test's application, replaces the helper.
        if (instance == null || instance.context != app) {
            instance = new PlaylistDatabase(app);
        }
        return instance;
    }

    private PlaylistDatabase(Context context) {
        // Version 1; onUpgrade is empty, so raising the version alone keeps the old tables.
        super(context, "playlist.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the key CursorAdapter needs; AUTOINCREMENT never reuses deleted ids.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, created INTEGER)");
        // path and uri are both nullable, as LocalVideoManager keys rows by one or the other;
        // duration is in seconds, the dates in milliseconds.
        db.execSQL("CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                + " uri TEXT, mime_type TEXT, title TEXT, author_name TEXT, filesize INTEGER,"
                + " width INTEGER, height INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER)");
        // Links by id only, with no foreign keys; position orders a playlist's videos, and one
        // video may sit in many playlists.
        db.execSQL("CREATE TABLE playlist_videos (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER NOT NULL, video_id INTEGER NOT NULL, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
