package com.app.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The download history: finished downloads kept in SQLite, oldest first.
 */
public class DownloadStore {

    /**
     * Called at the end of load(), on the thread that ran it, with the count left after trimming
     * to capacity.
     */
    public interface StoreListener {
        void onHistoryLoaded(DownloadStore store, int itemCount);
    }

    /**
     * One stored row, read by column name.
     */
    public static class Row {
        private final Cursor cursor;

        Row(Cursor cursor) {
            this.cursor = cursor;
        }

        private int index(String column) {
            return cursor.getColumnIndexOrThrow(column);
        }

        public long getLong(String column) {
            return cursor.getLong(index(column));
        }

        public double getDouble(String column) {
            return cursor.getDouble(index(column));
        }

        public int getInt(String column) {
            return cursor.getInt(index(column));
        }

        public String getString(String column) {
            int i = index(column);
            // A NULL column is checked for explicitly so it reads as null.
            return cursor.isNull(i) ? null : cursor.getString(i);
        }
    }

    private static final String TABLE = "downloads";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1. onUpgrade is empty, so raising the version leaves the existing
            // table as it is.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " created_at REAL, resource_uri TEXT, display_name TEXT, status INTEGER,"
                    + " length INTEGER, error_code INTEGER, saved_path TEXT, media_type TEXT,"
                    + " content_type TEXT, relitem_page_uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;
    private StoreListener listener;
    private int historyCapacity;
    private final List<Download> items = new ArrayList<Download>();

    private DownloadStore(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public static DownloadStore open(Context context) {
        return new DownloadStore(context);
    }

    public DownloadStore setListener(StoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 0 or less keeps every row.
     */
    public DownloadStore setHistoryCapacity(int capacity) {
        this.historyCapacity = capacity;
        return this;
    }

    /**
     * Reads the rows, drops the oldest beyond the capacity, and tells the listener.
     */
    public void load() {
        List<Download> loaded = new ArrayList<Download>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Oldest first, with id breaking ties of equal created_at. This order is what lets
        // trimming from index 0 drop the oldest rows.
        Cursor c = db.query(TABLE, null, null, null, null, null, "created_at ASC, id ASC");
        try {
            // One Row serves every record because it reads wherever the cursor points. fromCursor
            // must finish reading before moveToNext.
            Row row = new Row(c);
            while (c.moveToNext()) {
                loaded.add(Download.fromCursor(row));
            }
        } finally {
            c.close();
        }
        // Example: capacity 100 with 103 rows deletes the three oldest, both from the list and
        // from the table.
        while (historyCapacity > 0 && loaded.size() > historyCapacity) {
            Download old = loaded.remove(0);
            db.delete(TABLE, "id = ?", new String[] { String.valueOf(old.getId()) });
        }
        // The list is replaced under the lock, so getAll never sees it half filled.
        synchronized (items) {
            items.clear();
            items.addAll(loaded);
        }
        if (listener != null) {
            listener.onHistoryLoaded(this, loaded.size());
        }
    }

    public Collection<Download> getAll() {
        synchronized (items) {
            // A copy, so callers can iterate while save or delete change the list.
            return new ArrayList<Download>(items);
        }
    }

    /**
     * Inserts a finished download, or updates it once it has an id. Unfinished ones are not kept.
     */
    public void save(Download download) {
        ContentValues values = download.toContentValues();
        // A null result means the download is not finished. It is then neither written nor listed.
        if (values == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (download.getId() == null) {
            long id = db.insert(TABLE, null, values);
            // insert returns -1 on failure. The id then stays null, and the next save tries the
            // insert again.
            if (id != -1) {
                download.setId(id);
            }
        } else {
            db.update(TABLE, values, "id = ?", new String[] { String.valueOf(download.getId()) });
        }
        synchronized (items) {
            // The same download saved again is not listed twice.
            if (!items.contains(download)) {
                items.add(download);
            }
        }
    }

    public void delete(Download download) {
        // A download that was never inserted has no row, so it is only dropped from the list.
        if (download.getId() != null) {
            helper.getWritableDatabase().delete(TABLE, "id = ?",
                    new String[] { String.valueOf(download.getId()) });
        }
        synchronized (items) {
            items.remove(download);
        }
    }
}
