package com.b.a.video.extract;

/**
 * Deciphers with the built-in rounds of UrlDecoder, without running the player script.
 */
public class LocalDecryptor implements Decryptor {
    private PlayerConfig config;
    private String playerJs;

    /**
     * config and playerJs are only held until release; decrypt never reads them.
     */
    public LocalDecryptor(PlayerConfig config, String playerJs) {
        this.config = config;
        this.playerJs = playerJs;
    }

    @Override
    public String decrypt(String signature) {
        // The result depends only on the signature, the same for every page.
        return UrlDecoder.decodeSignature(signature);
    }

    @Override
    public void release() {
        config = null;
        playerJs = null;
    }
}
