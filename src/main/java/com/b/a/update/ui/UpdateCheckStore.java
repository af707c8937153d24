/*
 * Persists the last check's time, status and app version code in SharedPreferences under keys
 * prefixed "lastCheckedStats." and decides when the next check is due. Each status maps to a wait:
 * one day after no update or a failed check, seven days after an update was found. A record
 * written under another version code, or with a status outside 1..3, is ignored, so after an
 * upgrade the app counts as never checked and is due at once.
 */
package com.b.a.update.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.b.a.util.PackageInfoUtils;

public class UpdateCheckStore {
    private static final int STATUS_NONE = 0;
    public static final int STATUS_NO_UPDATE = 1;
    public static final int STATUS_CHECK_FAILED = 2;
    public static final int STATUS_UPDATE_AVAILABLE = 3;
    private SharedPreferences prefs;
    private int versionCode;
    private String keyPrefix;

    /**
     * Intervals are held in seconds; intervalMillis converts them.
     */
    private SparseArray<Long> intervals = new SparseArray<Long>();

    private UpdateCheckStore() {
    }

    public UpdateCheckStore(int versionCode, SharedPreferences prefs, String prefKeyPrefix) {
        this.versionCode = versionCode;
        this.prefs = prefs;

        this.keyPrefix = prefKeyPrefix + "lastCheckedStats.";

        intervals.put(STATUS_NO_UPDATE, 24 * 60 * 60L);
        intervals.put(STATUS_CHECK_FAILED, 24 * 60 * 60L);
        intervals.put(STATUS_UPDATE_AVAILABLE, 7 * 24 * 60 * 60L);
    }

    public UpdateCheckStore(Context context) {
        this(PackageInfoUtils.getVersionCode(context), context.getSharedPreferences("UpdateCheckerImpl", Context.MODE_PRIVATE), "");
    }


    private void validateStatus(int status) {
        // Only the three real statuses may be saved; STATUS_NONE and anything else throw.
        if (status < STATUS_NO_UPDATE || status > STATUS_UPDATE_AVAILABLE) {
            throw new IllegalArgumentException();
        }
    }

    private String prefKey(String key) {
        return keyPrefix + key;
    }

    private long intervalMillis(int status) {
        // Unboxes the stored seconds, e.g. STATUS_UPDATE_AVAILABLE gives 1000 * 604800 =
        // 604,800,000 ms; a status with no entry would unbox null, which is why nextCheckTime maps
        // STATUS_NONE to STATUS_NO_UPDATE first.
        return 1000 * intervals.get(status);
    }

    public void saveStatus(int status) {
        saveStatusAt(System.currentTimeMillis(), status);
    }

    public void saveStatusAt(long time, int status) {
        validateStatus(status);
        // commit writes synchronously, so a following isCheckDue sees the new record.
        prefs.edit().putLong(prefKey("time"), time)
                .putInt(prefKey("status"), status)
                .putInt(prefKey("version"), getVersion())
                .commit();
    }

    public boolean isCheckDue() {
        return System.currentTimeMillis() >= nextCheckTime();
    }

    private long nextCheckTime() {
        int status = 0;
        long nextTime, t = System.currentTimeMillis();
        // With no valid record, Long.MIN_VALUE plus one day is still hugely negative, so the check
        // is due immediately.
        long time = Long.MIN_VALUE;
        CheckRecord record = loadRecord();
        if (record != null) {
            time = record.time;
            status = record.status;
        }
        // A saved time later than now resets the record; this call returns now plus one day, but
        // the stored STATUS_NONE fails loadRecord's range test, so the next call sees no record
        // and reports due.
        if (t < time) {
            // Sanity check
            prefs.edit().putInt(prefKey("status"), STATUS_NONE).putLong(prefKey("time"), t).commit();
            status = STATUS_NONE;
            nextTime = t;
        } else {
            nextTime = time;
        }
        if (status == STATUS_NONE) {
            status = STATUS_NO_UPDATE;
        }
        return nextTime + intervalMillis(status);
    }

    private int getVersion() {
        return versionCode;
    }

    private CheckRecord loadRecord() {
        // -1 marks "never saved", which no real version code is expected to equal.
        int version = prefs.getInt(prefKey("version"), -1);
        int status = prefs.getInt(prefKey("status"), STATUS_NONE);
        long time = prefs.getLong(prefKey("time"), 0);

        CheckRecord record = null;
        if (version == getVersion() && status >= STATUS_NO_UPDATE && status <= STATUS_UPDATE_AVAILABLE) {
            record = new CheckRecord();
            record.time = time;
            record.status = status;
        }
        return record;
    }

    private static class CheckRecord {
        long time;
        int status;
    }
}
