/*
 * Persists byte tokens in app-private files, one per key, and keeps a single user id string in the
 * "PointManager" shared preferences. Each key maps to its own file name, built from the package
 * name. A missing file reads as null, and a failed write returns false instead of throwing.
 */
package com.lanlefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drasator.core.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Storage utility: keeps the user id in shared preferences and data in private files.
 */
public class LocalDataStore implements KeyValueStore {
    protected static String TAG = "DefaultLocalDataStore";

    private Context context;

    @SuppressWarnings("unused")
    private LocalDataStore() {
    }

    public LocalDataStore(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("PointManager", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored "uid" value, or null if none was saved.
     */
    @Override
    public String getFileName() {
        return getPreferences().getString("uid", null);
    }

    /**
     * Stores uid as the value and returns whether the commit succeeded; it does not check for an
     * existing value.
     */
    @Override
    public boolean contains(String uid) {
        return getPreferences().edit().putString("uid", uid).commit();
    }

    /**
     * Returns null when the file does not exist; the stream is closed whether or not reading
     * succeeds.
     */
    @Override
    public byte[] read(String key) {
        String name = fileName(key);
        InputStream in = null;
        byte[] token;
        try {
            in = getContext().openFileInput(name);
        } catch (FileNotFoundException e) {
            Log.i(TAG, "inventory file does not exist at " + name);
            return null;
        }
        try {
            token = FileUtils.readAllBytes(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return token;
    }

    /**
     * MODE_PRIVATE replaces any existing file. Returns true only once all bytes are written;
     * errors from close are ignored.
     */
    @Override
    public boolean write(String key, byte[] token) {
        String name = fileName(key);
        boolean ok = false;
        FileOutputStream out = null;
        try {
            out = getContext().openFileOutput(name, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
            return false;
        }
        try {
            out.write(token, 0, token.length);
            ok = true;
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        return ok;
    }

    /**
     * Example: key "abc" in package p gives "p.PointManager.abc.dat".
     */
    protected String fileName(String userInfo) {
        return getContext().getPackageName() + ".PointManager." + userInfo + ".dat";
    }
}
