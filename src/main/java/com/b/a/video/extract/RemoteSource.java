package com.b.a.video.extract;

/**
 * Supplies the source of the signature function for a player script, or null.
 */
public interface RemoteSource {
    String decrypt(String playerJs);
}
