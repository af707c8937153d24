/*
 * Removes slideshow images whose reference count is zero. It queries the provider's image table
 * for rows with refcount=0, deletes those rows by id, and then deletes each row's file from the
 * image directory. One shared instance guards this work with a running flag, so a collection and a
 * caller between lock() and unlock() exclude each other. start runs a collection on a new thread,
 * while collect runs on the caller's thread and returns false only when waiting for the flag is
 * interrupted.
 */
package com.a.a.slideshow;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.slideshow.SlideShowContentProvider;

import java.io.File;
import java.util.Arrays;

/**
 * Slideshowのイメージの参照カウントが０のイメージをODB内から削除する
 *
 * ここでは次すべての処理を十分に同期された状態で排他的に実行する
 *
 * 1) ODBからイメージの参照カウント０を検索する
 * 2) ODBからイメージの参照カウントレコードを削除する
 * 3) ローカルのドライブからイメージファイルを削除する。
 * 参照カウントを操作する処理を引数：1),2)の処理はここのロック制御の中だというこを
 * 認識してイメージファイルを取りこぼしのないよう注意すること
 *
 */
public class GarbageCollector {

    private static GarbageCollector INSTANCE = new GarbageCollector();

    /**
     * True while a collection or a lock() holder owns the collector. It is read and written only
     * inside synchronized blocks on this instance.
     */
    private boolean running;

    /**
     * Only gates the debug output in log(). It has no effect on collection itself.
     */
    public boolean enabled = true;

    private GarbageCollector() {}

    public static GarbageCollector getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        // The thread started below keeps the application context rather than the context that was
        // passed in.
        context = context.getApplicationContext();
        runGcNow(context);
    }

    private void runGcNow(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                collectDefault(context);
            }
        }).start();
    }

    /**
     * Uses the same directory that ImageImporter writes imported files to.
     */
    public boolean collectDefault(Context context) {
        return collect(context, ImageImporter.getImageDir(context));
    }

    public boolean collect(Context context, File imageDir) {
        if (!acquire()) {
            return false;
        }
        try {
            removeGarbage(context, imageDir);
            return true;
        } finally {
            release();
        }
    }

    /**
     * lock() ignores the result of acquire(). If the wait is interrupted, the caller continues
     * without owning the flag.
     */
    public void lock() {
        acquire();
    }

    public void unlock() {
        release();
    }

    /**
     * Blocks on this monitor until running is false, then claims it. An interrupt while waiting
     * returns false without claiming the flag.
     */
    private boolean acquire() {
        synchronized (this) {
            for (;;) {
                while (running) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                        return false;
                    }
                }
                running = true;
                return true;
            }
        }
    }

    private void release() {
        synchronized (this) {
            running = false;
            // notify wakes a single waiter. It rechecks running in its loop before claiming the
            // flag.
            notify();
        }
    }

    private void removeGarbage(Context context, File imageDir) {
        log("run gc");
        final ContentResolver cr = context.getContentResolver();
        Uri uri = SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.Image.class);
        final Cursor cursor = cr.query(uri,
                new String [] { "_id", "filename" },
                "refcount=0",
                null, null);
        final int count = cursor.getCount();
        // With no garbage rows the method closes the cursor and returns, so no delete with an
        // empty IN () list is issued.
        if (count == 0) {
            cursor.close();
            log("finish gc: no garbage");
            return;
        }
        final String[] fileNames = new String[count];
        final String[] vals = new String[count];
        final String[] args = new String[count];
        // There is one "?" placeholder per row, matched by position with args. For example, three
        // rows with ids 4, 7 and 9 give "_id IN (?,?,?)" with args {"4","7","9"}.
        Arrays.fill(vals, "?");
        cursor.moveToFirst();
        for (int i = 0; i < count; ++i, cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndexOrThrow("_id");
            args[i] = String.valueOf(cursor.getLong(columnIndex));
            columnIndex = cursor.getColumnIndexOrThrow("filename");
            fileNames[i] = cursor.getString(columnIndex);
        }
        cursor.close();

        log("will remove " + TextUtils.join(", ", args));

        String where = "_id IN ("
                + TextUtils.join(",", vals) + ")";
        int deleted = cr.delete(uri, where, args);
        // Files are deleted only after the provider reports deleted rows. When nothing was
        // deleted, every file is left in place.
        if (deleted <= 0) {
            log("abort gc");
            return;
        }
        // Rows with a null filename are skipped. The result of each file delete is only logged,
        // and the final count is the number of rows found, not the number of files removed.
        for (String name : fileNames) {
            if (name != null) {
                File file = new File(imageDir, name);
                log("remove " + name + " -> " + file.delete());
            }
        }
        log("finish gc: removed " + count + " garbage images");
    }

    private void log(String message) {
        if (enabled) {
            Log.d("ImageGC", message);
        }
    }
}
