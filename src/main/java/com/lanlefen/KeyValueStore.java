/*
 * Stores bytes by string key and exposes a file name, which PointManagerImpl uses as the user id.
 */
package com.lanlefen;

public interface KeyValueStore {
    boolean contains(String key);

    boolean write(String key, byte[] data);

    byte[] read(String key);

    String getFileName();
}
