/*
 * Stores a map of string keys to byte arrays as one Java-serialized object in an app-private file.
 * Each get reads and deserializes the whole file. An editor buffers puts, and commit reloads the
 * current map, merges the buffered entries over it, and writes the result to a temporary file that
 * is then renamed onto the real one. File access runs under one static lock, and registered
 * listeners are called after each successful rename.
 */
package com.billing.points.store;

import android.content.Context;
import android.util.Log;

import com.drasator.core.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Saves data to a private file of the application.
 */
public class LocalDataStore implements DataStore {
    protected static String TAG = "DeviceLocalDataStore";
    /**
     * Static, so all instances in the process share one lock, even when they use different files.
     */
    public static final Object[] LOCK = new Object[0];
    private String fileName;
    private String tempFileName;
    private Context context;
    /**
     * A set, so a listener registered twice is still notified once per write.
     */
    private Set<ChangeListener> listeners;

    @Override
    public Editor edit() {
        return newEditor();
    }

    private LocalDataStore() {}

    /**
     * Create a new instance.
     * @param context android context
     * @param fileName name of the file to save the information to
     */
    public LocalDataStore(Context context, String fileName) {
        // Example: a file name of "ledger" uses ".tmp.ledger" as its temporary file.
        this(context, fileName, ".tmp." + fileName);
    }

    /**
     * Create a new instance.
     * @param context android context
     * @param fileName name of the file to save the information to
     * @param tempFileName name of the temporary file to use. A temporary
     *      file will be created, written to then renamed to the filename.
     */
    public LocalDataStore(Context context, String fileName, String tempFileName) {
        this.context = context;
        this.fileName = fileName;
        this.tempFileName = tempFileName;
        listeners = new HashSet<>();
    }

    protected Context getContext() {
        return context;
    }

    private Map<String,byte[]> loadMap() {
        return readMap();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private boolean writeMap(Map<String,byte[]> map) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            oos.flush();
        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        }
        return writeBytes(baos.toByteArray());
    }

    private byte[] readBytes() {
        synchronized (LOCK) {
            InputStream in;
            // Open the inventory file for reading using a private file stream.
            try {
                in = getContext().openFileInput(fileName);
            } catch (FileNotFoundException e) {
                // A missing file is not an error: null here makes get return an empty map.
                Log.i(TAG, "inventory file does not exist at " + fileName);
                return null;
            }

            // Read the contents.
            try {
                return FileUtils.readAllBytes(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private Map<String,byte[]> readMap() {
        byte[] bytes = readBytes();
        if (bytes == null) return null;
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Any failure to deserialize gives null, which callers treat the same as a missing
            // file.
            return (Map<String,byte[]>)ois.readObject();
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    private boolean writeBytes(byte[] bytes) {
        synchronized (LOCK) {
            FileOutputStream out;
            try {
                out = getContext().openFileOutput(tempFileName, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
                return false;
            }

            try {
                out.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                Log.w(TAG, e);
                return false;
            } finally {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }

            // The rename puts new content in place only after the temporary file is fully written.
            // If the rename fails, false is returned and listeners are not called.
            if (!getContext().getFileStreamPath(tempFileName).renameTo(getContext().getFileStreamPath(fileName))) {
                return false;
            }
        }
        // Listeners run after the lock has been released.
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
        return true;
    }

    /**
     * With no readable file the result is empty. Otherwise every requested key appears, mapped to
     * null when it is absent.
     */
    @Override
    public Map<String,byte[]> get(String... keys) {
        Map<String,byte[]> existing = loadMap();
        Map<String,byte[]> result = new HashMap<>();
        if (existing != null) {
            for (String key : keys) {
                result.put(key, existing.get(key));
            }
        }
        return result;
    }

    public EditorImpl newEditor() {
        return new EditorImpl(this);
    }

    /**
     * Holds the lock across load, merge and write so two commits cannot interleave; the nested
     * locks in readBytes and writeBytes are reentrant. Pending entries override existing ones with
     * the same key. If nothing could be read, only the pending entries are written.
     */
    private boolean mergeAndWrite(Map<String,byte[]> dirty) {
        synchronized (LOCK) {
            Map<String,byte[]> map = loadMap();
            if (map == null) {
                map = dirty;
            } else {
                map.putAll(dirty);
            }
            return writeMap(map);
        }
    }

    /**
     * Listener for inventory changes.
     */
    public interface ChangeListener {
        /**
         * Called when inventory has changed.
         */
        void onChanged();
    }

    private static class EditorImpl implements Editor {
        private Map<String,byte[]> pending = new HashMap<>();
        private LocalDataStore store;

        EditorImpl(LocalDataStore store) {
            this.store = store;
        }

        @Override
        public Editor put(String key, byte[] value) {
            pending.put(key, value);
            return this;
        }

        @Override
        public boolean commit() {
            if (!store.mergeAndWrite(pending)) {
                return false;
            }
            // Cleared only after a successful write, so a failed commit can be retried with the
            // same entries.
            pending.clear();
            return true;
        }
    }
}
