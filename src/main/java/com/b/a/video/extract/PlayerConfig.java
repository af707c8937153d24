package com.b.a.video.extract;

/**
 * How YouTubeExtractor deciphers signatures: the factory of per-page decryptors and the source of
 * the signature function they evaluate.
 */
public class PlayerConfig {
    private DecryptorFactory decryptorFactory;
    private RemoteSource functionSource;

    /**
     * Private, so instances come only from Builder.build.
     */
    private PlayerConfig() {
    }

    public DecryptorFactory getDecryptorFactory() {
        return decryptorFactory;
    }

    /** Null when no source is configured. */
    public RemoteSource getFunctionSource() {
        return functionSource;
    }

    public static class Builder {
        /**
         * This instance is never handed out; build copies it.
         */
        private final PlayerConfig config = new PlayerConfig();

        public Builder() {
        }

        /** Starts from a copy of base; a null base gives an empty config. */
        public Builder(PlayerConfig base) {
            if (base != null) {
                config.decryptorFactory = base.decryptorFactory;
                config.functionSource = base.functionSource;
            }
        }

        public Builder setDecryptorFactory(DecryptorFactory factory) {
            config.decryptorFactory = factory;
            return this;
        }

        /**
         * Sets the function source that getFunctionSource returns.
         */
        public Builder setDecryptor(RemoteSource source) {
            config.functionSource = source;
            return this;
        }

        /**
         * Returns a new instance on each call, so later setter calls on this builder leave configs
         * already built unchanged.
         */
        public PlayerConfig build() {
            PlayerConfig built = new PlayerConfig();
            built.decryptorFactory = config.decryptorFactory;
            built.functionSource = config.functionSource;
            return built;
        }
    }
}
