package com.billing.points.store;

import java.util.Map;

/**
 * A simple key-value store.
 */
public interface DataStore {
    /**
     * Get an array of values from the backing store.
     * @param keys key names
     * @return map of the requested values
     */
    Map<String,byte[]> get(String... keys);
    /**
     * Changes are staged in the returned editor and are written only by commit.
     */
    Editor edit();
    interface Editor {
        Editor put(String key, byte[] value);
        boolean commit();
    }
}
