package com.b.a.video.extract;

/**
 * Turns a stream's enciphered signature into the one the stream URL needs.
 */
public interface Decryptor {
    /** Returns the deciphered signature, or null when it could not be deciphered. */
    String decrypt(String signature);

    /**
     * YouTubeExtractor calls this after its last stream, even when extraction throws.
     */
    void release();
}
