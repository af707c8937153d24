/*
 * Reads playback capability flags from a MediaPlayer's metadata by reflection. fromPlayer returns
 * null when the call fails or yields nothing. hasKey and getFlag return false on any failure and
 * look up their methods again on every call.
 */
package com.media.playback;

import android.media.MediaPlayer;

import java.lang.reflect.Method;

public class MetadataWrapper {

    // MediaPlayer.getMetadata and android.media.Metadata are hidden APIs, so they are reached via reflection
    public static MetadataWrapper fromPlayer(MediaPlayer player, boolean updateOnly,
                                      boolean applyFilter) {
        try {
            Method method = MediaPlayer.class.getMethod("getMetadata", new Class<?>[]{Boolean.TYPE, Boolean.TYPE});
            Object metadata = method.invoke(player, updateOnly, applyFilter);
            // updateOnly and applyFilter are passed straight to getMetadata; PlayerControlImpl
            // passes false for both.
            return metadata != null ? new MetadataWrapper(metadata) : null;
        } catch (Exception e) {
        }
        return null;
    }

    private Object metadata;

    private MetadataWrapper(Object metadata) {
        this.metadata = metadata;
    }

    public boolean hasKey(int key) {
        Class<?> cls = getMetadataClass();
        if (cls != null) {
            try {
                Method method = cls.getMethod("has", Integer.TYPE);
                // A null result fails the Boolean unboxing and, like any reflection error, ends in
                // false.
                return (Boolean) method.invoke(metadata, key);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean getFlag(int key) {
        Class<?> cls = getMetadataClass();
        if (cls != null) {
            try {
                Method method = cls.getMethod("getBoolean", Integer.TYPE);
                return (Boolean) method.invoke(metadata, key);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public Class<?> getMetadataClass() {
        try {
            return Class.forName("android.media.Metadata");
        } catch (ClassNotFoundException e) {
            // A null here makes hasKey and getFlag return false, which
            // PlayerControlImpl.onPrepared reads as the capability being present.
            return null;
        }
    }
}
