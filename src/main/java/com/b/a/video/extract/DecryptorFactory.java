package com.b.a.video.extract;

/**
 * Builds a Decryptor for the player script (its text) of one page.
 */
public interface DecryptorFactory {
    /**
     * playerJs is "" when the page names no player script.
     */
    Decryptor create(PlayerConfig config, String playerJs);
}
