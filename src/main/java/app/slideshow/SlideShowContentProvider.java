package app.slideshow;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Slide show lists and their images over SQLite. Tables are named by the nested classes: ImageList,
 * Image, Thumbnail, RawListImage (an image's place in a list) and the read-only ListItem (a list
 * place joined with its image's file name). Triggers keep Image.refcount, ImageList.image_count
 * and ImageList.thumbnail_image_id in step with RawListImage.
 */
public class SlideShowContentProvider extends ContentProvider {
    /**
     * Each class's simple name is both its table name and its uri path; renaming a class changes
     * both.
     */
    public static final class ImageList {}
    public static final class Image {}
    public static final class Thumbnail {}
    public static final class RawListImage {}
    public static final class ListItem {}

    /**
     * Table i matches code 2i for the whole table and 2i+1 for one row; the order here fixes every
     * code.
     */
    private static final String[] TABLES = { "ImageList", "Image", "Thumbnail", "RawListImage", "ListItem" };
    /**
     * The index of ListItem in TABLES; it must move with it.
     */
    private static final int READ_ONLY = 4;

    private DatabaseHelper helper;
    private UriMatcher matcher;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".slideshow";
    }

    public static Uri getContentUri(Context context, Class<?> table) {
        return Uri.parse("content://" + getAuthority(context) + "/" + table.getSimpleName());
    }

    /** Creates or opens the database at the start of the app. */
    public static void initialize(Context context) {
        // Any query makes the helper open the database, which runs DatabaseHelper.onCreate on
        // first use; the cursor is not needed.
        Cursor cursor = context.getContentResolver().query(getContentUri(context, ImageList.class),
                new String[] { "_id" }, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = getAuthority(getContext());
        for (int i = 0; i < TABLES.length; i++) {
            // E.g. Thumbnail, index 2, gets 4 and Thumbnail/7 gets 5.
            matcher.addURI(authority, TABLES[i], i * 2);
            matcher.addURI(authority, TABLES[i] + "/#", i * 2 + 1);
        }
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so any unmatched uri is rejected here.
        if (code < 0) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return code;
    }

    private int matchWritable(Uri uri) {
        int code = match(uri);
        // Rejects both ListItem codes, 8 and 9, since a view cannot be written.
        if (code / 2 == READ_ONLY) {
            throw new UnsupportedOperationException("read-only " + uri);
        }
        return code;
    }

    /** Adds "_id=?" for an item uri; the id is bound as a parameter. */
    private static String whereWithId(Uri uri, int code, String selection) {
        // An even code addresses the whole table; the selection is used as given.
        if (code % 2 == 0) {
            return selection;
        }
        // The parentheses keep an OR in the caller's selection from escaping the id condition:
        // "a=? OR b=?" becomes "(a=? OR b=?) AND _id=?".
        return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] argsWithId(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        // The id goes last to match the trailing "_id=?": args {"3"} on Image/7 become {"3", "7"}.
        args = Arrays.copyOf(args, args.length + 1);
        args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    private Uri getRootUri() {
        return Uri.parse("content://" + getAuthority(getContext()) + "/");
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLES[code / 2], projection,
                whereWithId(uri, code, selection), argsWithId(uri, code, selectionArgs), null, null, sortOrder);
        // Any change under the authority reloads the cursor: list rows derive from list places.
        cursor.setNotificationUri(getContext().getContentResolver(), getRootUri());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // E.g. vnd.android.cursor.dir/vnd.<package>.slideshow.Image for the whole table.
        return (code % 2 == 0 ? ContentResolver.CURSOR_DIR_BASE_TYPE : ContentResolver.CURSOR_ITEM_BASE_TYPE)
                + "/vnd." + getAuthority(getContext()) + "." + TABLES[code / 2];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = matchWritable(uri);
        long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
        // SQLiteDatabase.insert returns -1 on failure, e.g. a duplicate Image.digest.
        if (id < 0) {
            return null;
        }
        // Built from the table, so an insert through an item uri still yields Image/<new id> and
        // not Image/5/<new id>.
        Uri inserted = ContentUris.withAppendedId(getContentUri(code), id);
        notifyChange(inserted);
        return inserted;
    }

    private Uri getContentUri(int code) {
        return Uri.withAppendedPath(getRootUri(), TABLES[code / 2]);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matchWritable(uri);
        int count = helper.getWritableDatabase().delete(TABLES[code / 2],
                whereWithId(uri, code, selection), argsWithId(uri, code, selectionArgs));
        // Observers are told only when rows actually changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matchWritable(uri);
        int count = helper.getWritableDatabase().update(TABLES[code / 2], values,
                whereWithId(uri, code, selection), argsWithId(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1.
            super(context, "slideshow.db", null, 1);
        }

        /**
         * listId is a SQL expression spliced into the statement, NEW.list_id or OLD.list_id, not a
         * value. thumbnail_image_id is the list's first image by image_order, or 0 when the list
         * is empty.
         */
        private static String updateListStats(String listId) {
            return "UPDATE ImageList SET image_count = (SELECT COUNT(*) FROM RawListImage WHERE list_id = " + listId
                    + "), thumbnail_image_id = IFNULL((SELECT image_id FROM RawListImage WHERE list_id = " + listId
                    + " ORDER BY image_order LIMIT 1), 0) WHERE _id = " + listId + ";";
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ImageList (_id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER, name TEXT,"
                    + " image_count INTEGER NOT NULL DEFAULT 0, thumbnail_image_id INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Image (_id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER, filename TEXT,"
                    + " digest TEXT UNIQUE, filesize INTEGER, width INTEGER, height INTEGER, thumbnail TEXT,"
                    + " refcount INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Thumbnail (_id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER,"
                    + " image_id INTEGER UNIQUE, image_blob BLOB)");
            db.execSQL("CREATE TABLE RawListImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER NOT NULL,"
                    + " list_id INTEGER NOT NULL, image_order INTEGER)");
            // A join view cannot be written, hence READ_ONLY for ListItem.
            db.execSQL("CREATE VIEW ListItem AS SELECT r._id AS _id, r.image_id AS image_id, r.list_id AS list_id,"
                    + " r.image_order AS image_order, i.filename AS filename"
                    + " FROM RawListImage r JOIN Image i ON i._id = r.image_id");
            // refcount counts the places of an image across all lists.
            db.execSQL("CREATE TRIGGER list_place_added AFTER INSERT ON RawListImage BEGIN"
                    + " UPDATE Image SET refcount = refcount + 1 WHERE _id = NEW.image_id; "
                    + updateListStats("NEW.list_id") + " END");
            db.execSQL("CREATE TRIGGER list_place_removed AFTER DELETE ON RawListImage BEGIN"
                    + " UPDATE Image SET refcount = refcount - 1 WHERE _id = OLD.image_id; "
                    + updateListStats("OLD.list_id") + " END");
            // Both lists are recounted so that moving a place between lists updates each; within
            // one list it is simply counted twice.
            db.execSQL("CREATE TRIGGER list_place_changed AFTER UPDATE ON RawListImage BEGIN"
                    + " UPDATE Image SET refcount = refcount - 1 WHERE _id = OLD.image_id;"
                    + " UPDATE Image SET refcount = refcount + 1 WHERE _id = NEW.image_id; "
                    + updateListStats("OLD.list_id") + " " + updateListStats("NEW.list_id") + " END");
            // Deleting a list's places fires list_place_removed for each, which lowers the image
            // refcounts.
            db.execSQL("CREATE TRIGGER list_removed AFTER DELETE ON ImageList BEGIN"
                    + " DELETE FROM RawListImage WHERE list_id = OLD._id; END");
            // Deleting an image also deletes its stored thumbnail.
            db.execSQL("CREATE TRIGGER image_removed AFTER DELETE ON Image BEGIN"
                    + " DELETE FROM Thumbnail WHERE image_id = OLD._id; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
