/*
 * Resolves user-facing text from the app's own string resources by a prefixed name (default
 * "UpdateChecker_"), falling back to a default supplied by the caller when no such resource
 * exists.
 */
package com.b.a.update.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class StringLookup {
    private Context context;
    private String prefix;

    StringLookup(Context context) {
        this(context, "UpdateChecker_");
    }

    public StringLookup(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix;
    }

    private int lookupId(String key) {
        // getIdentifier returns 0 when nothing matches; getString(0) then throws
        // Resources.NotFoundException, which getStringOr turns into the default.
        return context.getResources().getIdentifier(prefixedName(key), "string", context.getPackageName());
    }

    private String prefixedName(String key) {
        return prefix + key;
    }

    /**
     * Any failure yields 0, the same value as "not found".
     */
    public int resourceId(String key) {
        int id = 0;
        try {
            id = lookupId(key);
        } catch (Exception e) {
        }
        return id;
    }

    public String getString(String resName) {
        // Without a resource the fallback is the prefixed name itself, e.g. "checking" gives
        // "UpdateChecker_checking".
        return getStringOr(resName, prefixedName(resName));
    }

    public String getStringOr(String resName, String defaultValue) {
        String message;
        try {
            int id = lookupId(resName);
            message = context.getString(id);
        } catch (Resources.NotFoundException e) {
            message = defaultValue;
        } catch (Exception e) {
            message = defaultValue;
            Log.w("UpdateCheckerImpl", e);
        }
        return message;
    }
}
